/*
 * A no-op handle for places that need a disposable but have nothing to release.
 */
package app.coroutine

/**
 * A handle with nothing to release, so dispose may be called any number of times.
 */
internal object EmptyHandle : DisposableHandle {
    override fun dispose() {}
}
