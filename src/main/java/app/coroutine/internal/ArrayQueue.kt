/*
 * Keeps the buffer and the head and tail indices of the event loop's task queue.
 */
package app.coroutine.internal

/**
 * Circular buffer state only; TaskEventLoop adds, removes and grows the elements itself.
 */
internal class ArrayQueue<T> {
    // The size stays a power of two, so an index wraps by masking with size - 1.
    var elements: Array<Any?> = arrayOfNulls(16)
    var head = 0
    var tail = 0
}
