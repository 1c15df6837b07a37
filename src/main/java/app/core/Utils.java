package app.core;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;

public final class Utils {
    private Utils() {
    }

    /**
     * Rethrows the exception when the value is a failed Result, as a resumed coroutine does.
     */
    public static void throwOnFailure(Object value) {
        ResultKt.throwOnFailure(value);
    }

    public static <T> List<T> toList(T[] array) {
        return ArraysKt.toList(array);
    }
}
