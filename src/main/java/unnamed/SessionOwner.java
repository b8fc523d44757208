/*
 * Immutable holder of one SessionHandle, fixed at construction.
 */
package unnamed;

public final class SessionOwner {
    public final SessionHandle session;

    public SessionOwner(SessionHandle session) {
        this.session = session;
    }
}
