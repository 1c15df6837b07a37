/*
 * Builds the shared Moshi from Serializer's static builder the first time Serializer.getMoshi is
 * called; the Lazy then caches the result.
 */
package api.client;

import com.squareup.moshi.Moshi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MoshiProvider extends Lambda<Moshi> implements Function0<Moshi> {
    public static final MoshiProvider INSTANCE = new MoshiProvider();

    public MoshiProvider() {
        super(0);
    }

    @Override
    public Moshi invoke() {
        return Serializer.moshiBuilder.build();
    }
}
