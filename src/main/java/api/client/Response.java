/*
 * Marker type through which the exceptions expose the reply that was received.
 */
package api.client;

public interface Response {}
