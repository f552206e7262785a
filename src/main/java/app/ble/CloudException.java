/*
 * Checked exception that pairs an integer code with either a cause or a message, read back through
 * getCode or the public code field.
 */
package app.ble;

public class CloudException extends Exception {
    public final int code;

    public CloudException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public CloudException(int code, String message) {
        super(message);
        this.code = code;
    }
}
