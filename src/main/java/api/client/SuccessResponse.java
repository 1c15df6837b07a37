package api.client;

import java.util.List;
import java.util.Map;

/**
 * Typed payload, status code and headers; the headers map is kept by reference, not copied.
 */
public final class SuccessResponse<T> extends ApiResponse<T> {
    public final T data;
    public final int code;
    public final Map<String, List<String>> headers;

    @SuppressWarnings("unchecked")
    public SuccessResponse(T data, int code, Map<String, ? extends List<String>> headers) {
        super(ResponseType.Success);
        this.data = data;
        this.code = code;
        this.headers = (Map<String, List<String>>) (Map) headers;
    }
}
