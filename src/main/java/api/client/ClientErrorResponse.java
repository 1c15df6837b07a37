/*
 * Holds a 4xx reply: the raw body text, an untyped data slot, the status code and the headers.
 * ApiClient fills body and leaves data null, and the headers cast only changes the generic type of
 * the same map.
 */
package api.client;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class ClientErrorResponse<T> extends ApiResponse<T> {
    public final String body;
    public final Object data;
    public final int code;
    public final Map<String, List<String>> headers;

    /**
     * The no-argument form marks an unknown status with code -1 and uses empty headers.
     */
    public ClientErrorResponse() {
        this(null, null, -1, MapsKt.emptyMap());
    }

    @SuppressWarnings("unchecked")
    public ClientErrorResponse(String body, Object data, int code, Map<String, ? extends List<String>> headers) {
        super(ResponseType.ClientError);
        this.body = body;
        this.data = data;
        this.code = code;
        this.headers = (Map<String, List<String>>) (Map) headers;
    }
}
