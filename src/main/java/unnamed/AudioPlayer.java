/*
 * Collects audio events in arrival order: EventQueue.post appends each event to a synchronized
 * list, and readers take them from posted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the audio track's events; they are kept in order for the player to read.
 */
public final class AudioPlayer {
    /**
     * Each player owns exactly one queue, created with it and never replaced.
     */
    public final EventQueue events = new EventQueue();

    public static final class EventQueue {
        // Audio tracks call back on their own thread.
        public final List<AudioEvent> posted = Collections.synchronizedList(new ArrayList<>());

        public void post(int eventFlag, AudioEvent event) {
            posted.add(event);
        }
    }
}
