/*
 * Immutable event that carries only an integer type code, fixed at construction.
 */
package unnamed;

public final class AudioEvent {
    public final int type;

    public AudioEvent(int type) {
        this.type = type;
    }
}
