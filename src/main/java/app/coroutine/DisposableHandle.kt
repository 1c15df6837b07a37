/*
 * Handle to something a caller must release by calling dispose.
 */
package app.coroutine

internal interface DisposableHandle {
    fun dispose()
}
