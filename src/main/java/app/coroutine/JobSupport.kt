/*
 * Holds a job's state in one volatile field that starts at emptyState, an active state with no
 * handlers. The field is swapped atomically through a shared field updater.
 */
package app.coroutine

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * The state of a job that has no handlers: active, with no list.
 */
internal val emptyState: IncompleteState = object : IncompleteState {
    override val isActive: Boolean get() = true

    override val list: NodeList? get() = null
}

internal class JobSupport : Job {
    @Volatile
    private var _state: Any? = emptyState

    /**
     * Reads the volatile field, so any thread sees the latest state that was swapped in.
     */
    val state: Any? get() = _state

    companion object {
        // Changes _state only through compareAndSet, so concurrent updates are not lost.
        val stateUpdater: AtomicReferenceFieldUpdater<JobSupport, Any> =
            AtomicReferenceFieldUpdater.newUpdater(JobSupport::class.java, Any::class.java, "_state")
    }
}
