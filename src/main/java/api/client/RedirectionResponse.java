/*
 * Records a 3xx reply with only its code and headers, no body. ApiClient creates it and then
 * rejects it as unsupported.
 */
package api.client;

import java.util.List;
import java.util.Map;

public final class RedirectionResponse<T> extends ApiResponse<T> {
    public final int code;
    public final Map<String, List<String>> headers;

    @SuppressWarnings("unchecked")
    public RedirectionResponse(int code, Map<String, ? extends List<String>> headers) {
        super(ResponseType.Redirection);
        this.code = code;
        this.headers = (Map<String, List<String>>) (Map) headers;
    }
}
