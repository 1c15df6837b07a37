/*
 * Maps each collection item to text with String.valueOf, so a null item becomes "null";
 * parameterToString passes this mapper to formatCollection.
 */
package api.client;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ToStringMapper extends Lambda<String> implements Function1<Object, String> {
    public static final ToStringMapper INSTANCE = new ToStringMapper();

    public ToStringMapper() {
        super(1);
    }

    @Override
    public String invoke(Object o) {
        return String.valueOf(o);
    }
}
