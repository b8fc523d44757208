/*
 * Three string encoding kinds, each carrying a fixed integer code from 0 to 2.
 */
package unnamed;

public enum StringEncoding {
    PLATFORM_ENCODED(0),
    JSON_ENCODED(1),
    UNEXPECTED_STRING(2);

    public static final LazyDelegate ENCODING_LOOKUP = new LazyDelegate(24);
    public final int code;

    private StringEncoding(int code) {
        this.code = code;
    }
}
