// Turns an object into JSON, as a String or onto a Writer.
package encoders;

import java.io.IOException;
import java.io.Writer;

public interface JsonSerializer {
    String encode(Object model);

    void encodeTo(Object model, Writer writer) throws IOException;
}
