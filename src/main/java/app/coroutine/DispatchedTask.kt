/*
 * Base type for a task that the event loop runs as a Runnable.
 */
package app.coroutine

internal abstract class DispatchedTask<T> : Runnable
