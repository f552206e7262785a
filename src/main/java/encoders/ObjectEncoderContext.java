// Sink an ObjectEncoder writes the named fields of one JSON object to.
package encoders;

import java.io.IOException;

public interface ObjectEncoderContext {
    /** Adds field `name` with `value`, encoded by whatever encoder its type has. */
    ObjectEncoderContext add(String name, Object value) throws IOException;
}
