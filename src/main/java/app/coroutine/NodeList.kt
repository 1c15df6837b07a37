package app.coroutine

/**
 * The head of a job's list of handler nodes.
 */
internal class NodeList : LinkedListNode()
