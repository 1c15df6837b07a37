/*
 * Base of all typed replies; responseType tells callers which subclass to cast to.
 */
package api.client;

public abstract class ApiResponse<T> implements Response {
    public final ResponseType responseType;

    public ApiResponse(ResponseType responseType) {
        this.responseType = responseType;
    }
}
