/*
 * Immutable triple of long values. It sorts by primary only, while equality and hashing use all
 * three fields.
 */
package unnamed;

import java.util.Objects;

public final class TimestampTriple implements Comparable {
    public final long primary;
    public final long secondary;
    public final long tertiary;

    public TimestampTriple(long primary, long secondary, long tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public int compareTo(Object obj) {
        // Only primary is compared, so (5, 1, 1) and (5, 2, 2) compare as 0 even though equals
        // returns false. A non-TimestampTriple argument throws ClassCastException.
        return Long.compare(this.primary, ((TimestampTriple) obj).primary);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimestampTriple)) {
            return false;
        }
        TimestampTriple timestampTriple = (TimestampTriple) obj;
        if (this.primary == timestampTriple.primary && this.secondary == timestampTriple.secondary && this.tertiary == timestampTriple.tertiary) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals checks, so equal triples hash alike.
        return Objects.hash(this.primary, this.secondary, this.tertiary);
    }
}
