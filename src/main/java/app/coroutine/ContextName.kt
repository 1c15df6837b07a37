/*
 * Context element with its own Key. Only subclasses can create one, and all instances compare
 * equal and share hash 0.
 */
package app.coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ContextName protected constructor() : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ContextName>

    override fun toString(): String = "CoroutineName(null)"

    override fun equals(other:Any?): Boolean = this === other ||
            other is ContextName

    override fun hashCode(): Int = 0
}
