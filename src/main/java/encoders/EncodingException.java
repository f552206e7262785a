// Unchecked error raised when a value can't be encoded (e.g. no encoder for its type).
package encoders;

public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
