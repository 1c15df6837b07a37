/*
 * Wraps a continuation so that resuming it goes through the dispatcher when the dispatcher asks
 * for that, and runs inline otherwise. It also carries the optional reusable continuation that the
 * dispatcher releases.
 */
package app.coroutine.internal

import app.coroutine.AbstractDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class DispatchedContinuation<T>(
    val dispatcher: AbstractDispatcher,
    val continuation: Continuation<T>
) : Continuation<T> {
    override val context: CoroutineContext get() = continuation.context

    /**
     * Null unless a reusable continuation is attached; AbstractDispatcher disposes its parent
     * handle on release.
     */
    var reusableContinuation: ReusableContinuation? = null

    override fun resumeWith(result: Result<T>) {
        val context = context
        if (dispatcher.isDispatchNeeded(context)) {
            // The result is captured in the Runnable, so the resume runs wherever and whenever the
            // dispatcher runs that block.
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }
}

/**
 * Holds the parent handle of a reusable continuation; it is a DisposableHandle or null.
 */
internal class ReusableContinuation {
    @Volatile
    var _parentHandle: Any? = null
}
