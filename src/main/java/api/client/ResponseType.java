/*
 * Kinds of reply, chosen in ApiClient from the status code's hundreds range.
 */
package api.client;

public enum ResponseType {
    Success,
    Informational,
    Redirection,
    ClientError,
    ServerError
}
