package api.client;

import app.KotlinHelpers;

import java.io.File;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

public class ApiClient {
    /**
     * Built from clientBuilder on first access, so builder changes must happen before then.
     */
    public static final Lazy<OkHttpClient> client;
    public static final OkHttpClient.Builder clientBuilder;
    public final String baseUrl;

    static {
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        client = KotlinHelpers.lazy(ClientBuilderProvider.INSTANCE);
        clientBuilder = new OkHttpClient.Builder();
    }

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static final String guessContentTypeFromFile(ApiClient apiClient, File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        // Falls back to application/octet-stream when the file name gives no known type.
        return contentType == null ? "application/octet-stream" : contentType;
    }

    /**
     * Null gives an empty string. Arrays and iterables become a one-element list printed with
     * brackets, e.g. items 1 and 2 give "[1,2]".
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
                        // Date and time values go through the same Moshi adapters as JSON bodies,
                        // and the quotes are stripped from the result.
                        String json = Serializer.getMoshi().adapter(Object.class).toJson(value);
                        return StringsKt.replace(json, "\"", "", false);
                    }
                    return value.toString();
                }
                list = CollectionFormats.formatCollection((Iterable<?>) value, "csv", mapper);
            }
            result = list.toString();
        }
        return result;
    }
}
