/*
 * Gives handler nodes a circular list they can unlink from in constant time.
 */
package app.coroutine

/**
 * A node of a circular doubly linked list; a node that is in no list links to itself.
 */
internal open class LinkedListNode {
    private var next: LinkedListNode = this
    private var prev: LinkedListNode = this

    fun remove() {
        prev.next = next
        next.prev = prev
        next = this
        prev = this
    }
}
