/*
 * Marker interface that JobSupport implements; it declares no members.
 */
package app.coroutine

internal interface Job
