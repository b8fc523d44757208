/*
 * A plain mutable holder for an enabled flag, a listener and a priority.
 */
package unnamed;

public final class MutableHolder {
    public boolean enabled;

    public Listener listener;
    public int priority;
}
