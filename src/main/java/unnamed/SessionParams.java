/*
 * Empty parameter type passed with each session event; it carries no data.
 */
package unnamed;

public final class SessionParams {
}
