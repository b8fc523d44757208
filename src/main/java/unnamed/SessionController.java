/*
 * Plain state holder: setPhase and setCode overwrite their field without checks, and the last
 * value set wins.
 */
package unnamed;

/**
 * Keeps the phase and code that session events set, so they can be read.
 */
public final class SessionController {
    public int phase;
    public int code;

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
