/*
 * State a job holds before it completes: an activity flag and a handler list.
 */
package app.coroutine

internal interface IncompleteState {
    val isActive: Boolean

    // The list of handlers, or null while the job keeps at most one.
    val list: NodeList?
}
