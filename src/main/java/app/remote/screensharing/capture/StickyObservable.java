/*
 * Keeps the latest capture value and pushes each new one to the registered frame consumers in list
 * order.
 */
package app.remote.screensharing.capture;

import java.util.ArrayList;
import java.util.List;

import app.core.screensharing.frames.FrameConsumer;

/**
 * Holds the last value set and hands each new value to every observer. Callers that add an
 * observer lock this object and pass it the current value themselves, so it sees the sticky value
 * first.
 */
public class StickyObservable {
    public final List<FrameConsumer> observers = new ArrayList<>();
    public Object value;

    /**
     * Locks this object, the same lock callers take while adding an observer, so setting a value
     * cannot interleave with an add.
     */
    public synchronized void setValue(Object value) {
        this.value = value;
        // A copy is walked so an observer may add or remove observers while being notified.
        for (FrameConsumer observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }
}
