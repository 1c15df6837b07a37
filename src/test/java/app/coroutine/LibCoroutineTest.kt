/*
 * Unit tests for the coroutine runtime: dispatched resumes, continuation release, context keys,
 * the task queue, use counts and node disposal. Loop keeps dispatched blocks instead of running
 * them and counts shutdowns, so each test decides by hand when code runs.
 */
package app.coroutine

import app.coroutine.internal.DispatchedContinuation
import app.coroutine.internal.ReusableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@OptIn(ExperimentalStdlibApi::class)
class LibCoroutineTest {
    private class Loop : TaskEventLoop() {
        val blocks = ArrayList<Runnable>()
        var shutdowns = 0
        override fun dispatch(context: CoroutineContext, block: Runnable) { blocks += block }
        override fun shutdown() { shutdowns++ }
    }

    /**
     * Records its id when run, so the list of ids shows the queue's order.
     */
    private class Task(val id: Int, val ran: MutableList<Int>) : DispatchedTask<Unit>() {
        override fun run() { ran += id }
    }

    private class Node(job: JobSupport) : JobNode<JobSupport>(job)

    @Test
    fun coroutineResumesThroughDispatchAndDeliversItsResult() {
        val d = Loop()
        var result: Result<Int>? = null
        /**
         * Continuation(d) makes d the whole context, so d intercepts the start and the resume is
         * dispatched into blocks.
         */
        suspend { 42 }.startCoroutine(Continuation(d) { result = it })
        /**
         * Nothing has run yet, because dispatch only stored the block.
         */
        assertNull(result)
        d.blocks.single().run()
        assertEquals(42, result!!.getOrThrow())
    }

    @Test
    fun releaseDisposesTheParentHandleOnce() {
        val d = Loop()
        var disposed = 0
        val c = d.interceptContinuation(Continuation<Unit>(EmptyCoroutineContext) {}) as DispatchedContinuation<Unit>
        c.reusableContinuation = ReusableContinuation().apply {
            _parentHandle = object : DisposableHandle { override fun dispose() { disposed++ } }
        }
        d.releaseInterceptedContinuation(c)
        d.releaseInterceptedContinuation(c)
        // The second release finds EmptyHandle where the first handle was, so the counter stays at
        // 1.
        assertEquals(1, disposed)
        assertSame(EmptyHandle, c.reusableContinuation!!._parentHandle)
    }

    @Test
    fun getAndMinusKeyMatchOnlyInterceptorKeys() {
        val d = Loop()
        // The loop answers to the standard interceptor key and to AbstractDispatcher's key, but
        // not to the kotlinx dispatcher key or SchedulerElement.
        assertSame(d, d[ContinuationInterceptor])
        assertSame(d, d[AbstractDispatcher])
        assertNull(d[CoroutineDispatcher])
        assertNull(d[SchedulerElement])
        // Removing either of its own keys leaves the empty context; removing any other key returns
        // the loop unchanged.
        assertSame(EmptyCoroutineContext, d.minusKey(ContinuationInterceptor))
        assertSame(EmptyCoroutineContext, d.minusKey(AbstractDispatcher))
        assertSame(d, d.minusKey(CoroutineDispatcher))
        assertSame(d, d.minusKey(SchedulerElement))
    }

    @Test
    fun queueKeepsFifoOrderWhileGrowing() {
        val loop = Loop()
        val ran = ArrayList<Int>()
        assertFalse(loop.runNextTask())
        (0 until 5).forEach { loop.enqueue(Task(it, ran)) }
        repeat(3) { assertTrue(loop.runNextTask()) }
        (5 until 40).forEach { loop.enqueue(Task(it, ran)) }
        while (loop.runNextTask()) Unit
        assertEquals((0 until 40).toList(), ran)
    }

    @Test
    fun useCountsShutDownOnlyASharedLoopWithNoUsersLeft() {
        val loop = Loop()
        loop.incrementUseCount(unconfined = true)
        assertTrue(loop.hasUnconfinedUsers)
        // Dropping the only use, an unconfined one, does not shut the loop down.
        loop.decrementUseCount(unconfined = true)
        assertEquals(0, loop.shutdowns)
        loop.incrementUseCount()
        assertFalse(loop.hasUnconfinedUsers)
        loop.incrementUseCount(unconfined = true)
        loop.decrementUseCount(unconfined = true)
        assertEquals(0, loop.shutdowns)
        loop.decrementUseCount()
        // Shutdown is called once, and only when the last ordinary use goes away.
        assertEquals(1, loop.shutdowns)
    }

    @Test
    fun disposeRemovesOnlyThisNode() {
        val job = JobSupport()
        val node = Node(job)
        // The job's state is set to the single node, the case with no list.
        JobSupport.stateUpdater.set(job, node)
        Node(job).dispose()
        assertSame(node, job.state)
        node.dispose()
        // Disposing the node that is the state puts emptyState back; disposing a different node
        // left the state alone.
        assertSame(emptyState, job.state)

        val head = NodeList()
        val next = LinkedListNode::class.java.getDeclaredField("next").apply { isAccessible = true }
        val prev = LinkedListNode::class.java.getDeclaredField("prev").apply { isAccessible = true }
        // The links are private, so reflection joins head and node into a ring of two.
        listOf(next, prev).forEach { it.set(head, node); it.set(node, head) }
        JobSupport.stateUpdater.set(job, object : IncompleteState {
            override val isActive = true
            override val list = head
        })
        // With a list in the state, dispose unlinks the node and leaves head linked to itself.
        node.dispose()
        assertSame(head, next.get(head))
        assertSame(head, prev.get(head))
    }
}
