/*
 * A mutable slot for one AudioPlayer; it stays null until something assigns it.
 */
package unnamed;

/**
 * Holds the player that AudioTrackCallback reports to.
 */
public final class PlayerHolder {
    public AudioPlayer player;
}
