package app

/**
 * Static entry points for Java callers to the stdlib functions of the same names.
 */
object KotlinHelpers {
    @JvmStatic
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    // The stdlib's own collectionSizeOrDefault is internal, so its one-line body is repeated here.
    @JvmStatic
    fun <T> collectionSizeOrDefault(items: Iterable<T>, default: Int): Int =
        if (items is Collection<*>) items.size else default

    @JvmStatic
    fun <T> listOf(element: T): List<T> = kotlin.collections.listOf(element)
}
