/*
 * Event loop base that counts its users and keeps dispatched tasks in a growable circular buffer
 * with unsynchronized fields. enqueue adds at the tail, and runNextTask removes and runs one task
 * from the head.
 */
package app.coroutine

import app.coroutine.internal.ArrayQueue

internal abstract class TaskEventLoop : AbstractDispatcher() {

    private var queue: ArrayQueue<DispatchedTask<*>>? = null

    private var refCount = 0L
    private var shared = false

    /**
     * Unconfined uses add a much larger step, so both kinds share one Long and hasUnconfinedUsers
     * compares the total against one step.
     */
    private fun useCountDelta(unconfined: Boolean) =
        if (unconfined) 4294967296L else 1L

    fun incrementUseCount(unconfined: Boolean = false) {
        refCount += useCountDelta(unconfined)
        if (!unconfined) shared = true
    }

    /**
     * When the count drops to zero or below, the loop shuts down only if a regular use was ever
     * counted, because shared is never reset.
     */
    fun decrementUseCount(unconfined: Boolean = false) {
        refCount -= useCountDelta(unconfined)
        if (refCount > 0) return
        if (shared) shutdown()
    }

    val hasUnconfinedUsers: Boolean get() = refCount >= useCountDelta(true)

    open fun shutdown() {}

    /**
     * The index mask assumes a power-of-two length. Growing as soon as the buffer fills keeps head
     * == tail meaning empty.
     */
    fun enqueue(task: DispatchedTask<*>) {
        val queue: ArrayQueue<DispatchedTask<*>> = queue ?: ArrayQueue<DispatchedTask<*>>().also { this.queue = it }
        val elements = queue.elements
        val tail = queue.tail
        elements[tail] = task
        queue.tail = (tail + 1) and (elements.size - 1)
        val head = queue.head
        // the circular buffer is full: double it and unwrap the elements from the head
        if (queue.tail == head) {
            // Example: length 4 with head 2 full: slots 2..3 move to 0..1 and slots 0..1 move to
            // 2..3, then head is 0, tail 4, length 8.
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, startIndex = head)
            elements.copyInto(newElements, destinationOffset = elements.size - head, endIndex = head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    fun runNextTask(): Boolean {
        val queue = queue ?: return false
        val head = queue.head
        var task: DispatchedTask<*>? = null
        if (head != queue.tail) {
            val elements = queue.elements
            val element = elements[head]
            // Clearing the slot drops the array's reference to the task.
            elements[head] = null
            queue.head = (head + 1) and (elements.size - 1)
            task = element as DispatchedTask<*>
        }
        task?.run() ?: return false
        return true
    }

}
