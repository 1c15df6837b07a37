/*
 * Holds a 5xx reply: the raw body text, an untyped data slot that ApiClient leaves null, the code
 * and the headers. It travels inside the ServerException that ApiClient throws.
 */
package api.client;

import java.util.List;
import java.util.Map;

public final class ServerErrorResponse<T> extends ApiResponse<T> {
    public final String body;
    public final Object data;
    public final int code;
    public final Map<String, List<String>> headers;

    @SuppressWarnings("unchecked")
    public ServerErrorResponse(String body, Object data, int code, Map<String, ? extends List<String>> headers) {
        super(ResponseType.ServerError);
        this.body = body;
        this.data = data;
        this.code = code;
        this.headers = (Map<String, List<String>>) (Map) headers;
    }
}
