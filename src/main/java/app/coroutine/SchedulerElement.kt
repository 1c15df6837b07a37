/*
 * Marker context element that can be looked up under its own Key.
 */
package app.coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class SchedulerElement : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<SchedulerElement>
}
