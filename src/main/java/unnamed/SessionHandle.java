/*
 * Immutable wrapper that gives listeners access to one SessionController.
 */
package unnamed;

public final class SessionHandle {
    public final SessionController controller;

    public SessionHandle(SessionController controller) {
        this.controller = controller;
    }
}
