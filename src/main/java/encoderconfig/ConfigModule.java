// A bundle of encoder registrations applied to a registry in one call.
package encoderconfig;

public interface ConfigModule {
    void configure(EncoderRegistry<?> registry);
}
