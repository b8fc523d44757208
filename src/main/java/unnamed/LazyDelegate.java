/*
 * Immutable record of an integer index, set once at construction.
 */
package unnamed;

/**
 * Lazily made value; index names which one.
 */
public final class LazyDelegate {
    public final int index;

    public LazyDelegate(int index) {
        this.index = index;
    }
}
