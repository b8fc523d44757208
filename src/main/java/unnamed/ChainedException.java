package unnamed;

/**
 * Keeps the given message and cause for the caller.
 */
public final class ChainedException extends Exception {
    public ChainedException(String str, Throwable th) {
        super(str, th);
    }
}
