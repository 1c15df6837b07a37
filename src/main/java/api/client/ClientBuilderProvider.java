/*
 * Supplies ApiClient's lazy OkHttpClient by building it from the shared static builder on first
 * access. Builder changes made before the first request therefore apply.
 */
package api.client;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

public final class ClientBuilderProvider extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final ClientBuilderProvider INSTANCE = new ClientBuilderProvider();

    public ClientBuilderProvider() {
        super(0);
    }

    @Override
    public OkHttpClient invoke() {
        return ApiClient.clientBuilder.build();
    }
}
