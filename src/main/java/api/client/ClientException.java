package api.client;

/**
 * Exception in case of a failed http call with a client error.
 */
public class ClientException extends RuntimeException {
    /**
     * Holds the failed call's response so callers can inspect it.
     */
    public final Response response;
    public final int statusCode;

    public ClientException(String message, int code, Response response) {
        super(message);
        this.response = response;
        this.statusCode = code;
    }
}
