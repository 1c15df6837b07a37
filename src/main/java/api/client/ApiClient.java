/*
 * Wraps HTTP calls to the backend's app endpoints. Each public call builds a JSON request against
 * baseUrl and sends it synchronously through one OkHttpClient shared by all instances. The status
 * code is then mapped to a typed ApiResponse, and the call either returns the parsed data or
 * throws. Request and response JSON both go through Serializer's shared Moshi. The static helpers
 * turn file names into content types and query values into strings, using CollectionFormats and
 * ToStringMapper.
 */
package api.client;

import com.squareup.moshi.Moshi;

import io.supportvector.client.models.AppCustomerConnectionReq;
import io.supportvector.client.models.AppExpertConnectionReq;
import io.supportvector.client.models.ConnectionResp;
import io.supportvector.client.models.HomepageResp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ApiClient {
    /**
     * Built from clientBuilder on the first request made by any instance and reused after that, so
     * changes made to clientBuilder after that first request never reach it.
     */
    public static final Lazy<OkHttpClient> client;
    /**
     * Starts as a default builder; because it is public, callers can configure it, but only before
     * the first request builds the client.
     */
    public static final OkHttpClient.Builder clientBuilder;
    public final String baseUrl;

    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    static {
        client = LazyKt.lazy(ClientBuilderProvider.INSTANCE);
        clientBuilder = new OkHttpClient.Builder();
    }

    /**
     * The system property sv.api.url, when set, replaces the given base URL, e.g. to point the app
     * at a local backend.
     */
    public ApiClient(String baseUrl) {
        this.baseUrl = System.getProperty("sv.api.url", baseUrl);
    }

    public HomepageResp getHomepage() {
        // Passes a null body, so no RequestBody is created, as OkHttp requires for GET.
        return request("GET", "/app/homepage", null, HomepageResp.class);
    }

    public ConnectionResp customerConnection(AppCustomerConnectionReq request) {
        return request("POST", "/app/customer/connection", request, ConnectionResp.class);
    }

    public ConnectionResp expertConnection(AppExpertConnectionReq request) {
        return request("POST", "/app/expert/connection", request, ConnectionResp.class);
    }

    /**
     * Sends body as JSON (no body when null) and returns the parsed data of a 2xx reply; an empty
     * 2xx body gives null. 4xx and 5xx throw ClientException and ServerException holding the
     * typed response, and 1xx and 3xx replies are not supported. Transport failures surface as
     * UncheckedIOException.
     */
    @SuppressWarnings("unchecked")
    private <T> T request(String method, String path, Object body, Class<T> type) {
        Moshi moshi = Serializer.getMoshi();
        // Serialised through the Object adapter, which looks up the adapter for the body's runtime
        // class, so any model class can be sent here.
        RequestBody requestBody = body == null ? null
                : RequestBody.create(moshi.adapter(Object.class).toJson(body), JSON);
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .header("Accept", "application/json")
                .method(method, requestBody)
                .build();
        ApiResponse<T> result;
        String status;
        // execute blocks the calling thread until the reply arrives. try-with-resources closes the
        // reply, so the body must be read inside this block.
        try (okhttp3.Response response = client.getValue().newCall(request).execute()) {
            int code = response.code();
            Map<String, List<String>> headers = response.headers().toMultimap();
            ResponseBody responseBody = response.body();
            // string() consumes the whole body once; the text is kept for error replies as well as
            // for parsing.
            String text = responseBody == null ? null : responseBody.string();
            // Saved before the reply closes, for the exception messages below; code 404 with
            // message "Not Found" gives "404 Not Found".
            status = code + " " + response.message();
            // The checks go by hundreds. For example, 204 fails the first test, passes the second
            // and becomes a SuccessResponse with null data because its body is empty.
            if (code < 200) {
                result = new InformationalResponse<>(response.message(), code, headers);
            } else if (code < 300) {
                T data = text == null || text.isEmpty() ? null : moshi.adapter(type).fromJson(text);
                result = new SuccessResponse<>(data, code, headers);
            } else if (code < 400) {
                result = new RedirectionResponse<>(code, headers);
            } else if (code < 500) {
                // Error bodies are kept as raw text and never parsed, so data stays null.
                result = new ClientErrorResponse<>(text, null, code, headers);
            } else {
                result = new ServerErrorResponse<>(text, null, code, headers);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Dispatch happens outside the try, so the IOException handling covers only sending and
        // reading. A 503 with message "Service Unavailable" throws ServerException "Server error :
        // 503 Service Unavailable" with statusCode 503.
        switch (result.responseType) {
            case Success:
                return ((SuccessResponse<T>) result).data;
            case ClientError:
                throw new ClientException("Client error : " + status, ((ClientErrorResponse<T>) result).code, result);
            case ServerError:
                throw new ServerException("Server error : " + status, ((ServerErrorResponse<T>) result).code, result);
            default:
                // Informational and Redirection results end up here.
                throw new UnsupportedOperationException("Client does not support " + result.responseType + " responses (" + status + ")");
        }
    }

    /**
     * Looks only at the file name's extension through URLConnection's table; unknown names fall
     * back to application/octet-stream.
     */
    public static final String guessContentTypeFromFile(ApiClient apiClient, File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        return contentType == null ? "application/octet-stream" : contentType;
    }

    /**
     * Formats a query value. null gives "", arrays and Iterables join their items with commas
     * through ToStringMapper, date and time types go through Moshi, and anything else uses
     * toString.
     */
    public static final String parameterToString(ApiClient apiClient, Object value) {
        ToStringMapper mapper = ToStringMapper.INSTANCE;
        String result = "";
        if (value != null) {
            List<String> list;
            if (value instanceof Object[]) {
                list = CollectionFormats.formatCollection(ArraysKt.asIterable((Object[]) value), "csv", mapper);
            } else {
                if (!(value instanceof Iterable)) {
                    if (value instanceof OffsetDateTime || value instanceof OffsetTime || value instanceof LocalDateTime
                            || value instanceof LocalDate || value instanceof LocalTime || value instanceof Date) {
                        String json = Serializer.getMoshi().adapter(Object.class).toJson(value);
                        // Moshi writes these types as quoted JSON strings; removing every double
                        // quote leaves the bare text.
                        return StringsKt.replace(json, "\"", "", false);
                    }
                    return value.toString();
                }
                list = CollectionFormats.formatCollection((Iterable<?>) value, "csv", mapper);
            }
            // formatCollection returns a one-element list holding the joined text, and
            // List.toString wraps it in brackets, so the array {"a", "b"} becomes "[a,b]".
            result = list.toString();
        }
        return result;
    }
}
