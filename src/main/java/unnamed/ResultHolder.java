/*
 * A plain mutable slot, written only after a fetch has succeeded.
 */
package unnamed;

/**
 * Receives the value that CoroutineRepository's suspending call fetched.
 */
public final class ResultHolder {
    public Object value;
}
