package unnamed;

public final class TimedPayload implements Comparable {
    public final byte[] payload;
    public final long timestamp;

    public TimedPayload(long j, byte[] bArr) {
        this.timestamp = j;
        this.payload = bArr;
    }

    @Override
    public int compareTo(Object obj) {
        // Orders by timestamp alone. The payload bytes never affect the order.
        return Long.compare(this.timestamp, ((TimedPayload) obj).timestamp);
    }
}
