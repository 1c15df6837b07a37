package app.coroutine

internal abstract class JobNode<out J : Job>(
    val job: J
) : LinkedListNode(), DisposableHandle, IncompleteState {
    override val isActive: Boolean get() = true

    override val list: NodeList? get() = null

    override fun dispose() {
        val job = job as JobSupport
        // Repeats only when the compare-and-set loses a race.
        while (true) { // lock-free loop on job.state
            val state = job.state
            if (state !is JobNode<*>) { // node removed
                // The job now keeps a list, so unlink this node from it.
                if (state is IncompleteState && state.list != null) remove()
                return
            }
            if (state !== this) return // a different node -- remove nothing
            // This node is the sole state, so it is swapped for emptyState.
            if (JobSupport.stateUpdater.compareAndSet(job, state, emptyState)) return // remove this node only
        }
    }
}
