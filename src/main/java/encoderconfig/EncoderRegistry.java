// Something ObjectEncoders can be registered on; T is the registry type, returned for chaining.
package encoderconfig;

import encoders.ObjectEncoder;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerObjectEncoder(Class<U> type, ObjectEncoder<? super U> encoder);
}
