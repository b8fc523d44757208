/*
 * On any session event, ignores the handle and params and sets the owner's session controller to
 * phase 2, then code 22.
 */
package unnamed;

public final class SessionStateListener implements SessionListener {
    public final SessionOwner owner;

    public SessionStateListener(SessionOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onSessionEvent(SessionHandle sessionHandle, SessionParams sessionParams) {
        SessionController sessionController = this.owner.session.controller;
        sessionController.setPhase(2);
        sessionController.setCode(22);
    }
}
