// Encodes a value of type T as a single JSON primitive.
package encoders;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(T dst, ValueEncoderContext ctx) throws IOException;
}
