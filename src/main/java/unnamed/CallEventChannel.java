package unnamed;

/**
 * Type of the push service's callEventChannel field, which nothing sets yet.
 */
public final class CallEventChannel {
}
