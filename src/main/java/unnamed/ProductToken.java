/*
 * Immutable name and version pair; both are set once, and neither is checked for null.
 */
package unnamed;

/**
 * One "name/version" entry of a user agent.
 */
public final class ProductToken {
    public final String name;
    public final String version;

    public ProductToken(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
