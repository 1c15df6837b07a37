/*
 * Holds the Moshi setup used for request bodies, parsed replies and date or time query values. The
 * builder is assembled once in the static initializer and built only on the first getMoshi call.
 * Adapters added to moshiBuilder after that call are ignored, because the built instance is
 * cached.
 */
package api.client;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import io.supportvector.client.infrastructure.ByteArrayAdapter;
import io.supportvector.client.infrastructure.LocalDateAdapter;
import io.supportvector.client.infrastructure.LocalDateTimeAdapter;
import io.supportvector.client.infrastructure.LocalTimeAdapter;
import io.supportvector.client.infrastructure.OffsetDateTimeAdapter;
import io.supportvector.client.infrastructure.OffsetTimeAdapter;
import io.supportvector.client.infrastructure.UUIDAdapter;

import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class Serializer {
    public static final Serializer INSTANCE = new Serializer();
    public static final Moshi.Builder moshiBuilder;
    public static final Lazy<Moshi> moshiLazy;

    static {
        // Date gets the RFC 3339 adapter wrapped as null-safe. The reflective Kotlin factory is
        // added last, so Moshi consults the type-specific adapters before it for their types.
        moshiBuilder = new Moshi.Builder()
                .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                .add(new OffsetDateTimeAdapter())
                .add(new LocalDateTimeAdapter())
                .add(new LocalDateAdapter())
                .add(new LocalTimeAdapter())
                .add(new OffsetTimeAdapter())
                .add(new UUIDAdapter())
                .add(new ByteArrayAdapter())
                .add(new KotlinJsonAdapterFactory());
        moshiLazy = LazyKt.lazy(MoshiProvider.INSTANCE);
    }

    /**
     * Every caller shares this one instance; the first call triggers MoshiProvider.
     */
    public static final Moshi getMoshi() {
        return moshiLazy.getValue();
    }
}
