/*
 * Pairs a byte payload with a timestamp. Instances sort by timestamp alone in ascending order, so
 * equal timestamps compare as 0 whatever the payload.
 */
package unnamed;

public final class TimedPayload implements Comparable {
    public final byte[] payload;
    public final long timestamp;

    public TimedPayload(long timestamp, byte[] payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public int compareTo(Object obj) {
        return Long.compare(this.timestamp, ((TimedPayload) obj).timestamp);
    }
}
