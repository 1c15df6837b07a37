/*
 * Base for coroutine dispatchers. It is installed as the context's ContinuationInterceptor and
 * wraps each intercepted continuation in a DispatchedContinuation, which sends resumption through
 * the subclass's dispatch. It answers context lookups for both the plain interceptor key and the
 * polymorphic Key below.
 */
package app.coroutine

import app.coroutine.internal.DispatchedContinuation
import runtime.debug.DebugStrings
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey

@OptIn(ExperimentalStdlibApi::class)
abstract class AbstractDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        // The cast assumes the continuation came from interceptContinuation. Disposing the parent
        // handle and then storing EmptyHandle detaches the reusable continuation from its parent.
        val reusable = (continuation as DispatchedContinuation<*>).reusableContinuation
        if (reusable != null) {
            (reusable._parentHandle as DisposableHandle?)?.dispose()
            reusable._parentHandle = EmptyHandle
        }
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // A plain key matches only ContinuationInterceptor itself.
        if (key !is AbstractCoroutineContextKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return if (ContinuationInterceptor === key) this as E else null
        }
        // A polymorphic key matches if it or its topmost key is this key and its cast accepts this.
        // The upcast drops the smart cast, whose star projections would hide E.
        return getPolymorphicElement(key as CoroutineContext.Key<E>)
    }

    /**
     * The interceptor key, or a polymorphic key that accepts this, leaves an empty context; any
     * other key leaves this element in place.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (key is AbstractCoroutineContextKey<*, *>) {
            minusPolymorphicKey(key)
        } else {
            if (ContinuationInterceptor === key) EmptyCoroutineContext else this
        }

    override fun toString(): String = "${javaClass.simpleName}@${DebugStrings.hexAddress(this)}"

    /**
     * The safe cast makes lookups by this key return null when the installed interceptor is not an
     * AbstractDispatcher.
     */
    companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, AbstractDispatcher>(
        ContinuationInterceptor, { it as? AbstractDispatcher }
    )
}
