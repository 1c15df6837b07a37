/*
 * Thrown by ApiClient for 5xx replies; statusCode repeats the code and response holds the
 * ServerErrorResponse.
 */
package api.client;

public class ServerException extends RuntimeException {
    public final Response response;
    public final int statusCode;

    public ServerException(String message, int statusCode, Response response) {
        super(message);
        this.response = response;
        this.statusCode = statusCode;
    }
}
