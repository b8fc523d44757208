/*
 * Callback that receives the session handle and its parameters for each session event.
 */
package unnamed;

public interface SessionListener {
    void onSessionEvent(SessionHandle sessionHandle, SessionParams sessionParams);
}
