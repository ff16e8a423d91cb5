// Stub shop server: an app-level failure of a native API command (stands in for the real server's error answers).
package stubserver;

/**
 * Thrown by a {@link Command}: answered as {@code {"error_code":code,"error_desc":desc}}.
 * Code 100 means "not logged in".
 */
public class ApiError extends Exception {
    public final int code;
    public final String desc;

    public ApiError(int code, String desc) {
        super(code + " " + desc);
        this.code = code;
        this.desc = desc;
    }
}
