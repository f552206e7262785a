// Encodes a value of type T as a JSON object, one named field at a time.
package encoders;

import java.io.IOException;

public interface ObjectEncoder<T> {
    void encode(T dst, ObjectEncoderContext ctx) throws IOException;
}
