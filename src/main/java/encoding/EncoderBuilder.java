package encoding;

import encoders.EncodingException;
import encoders.JsonSerializer;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;
import encoderconfig.ConfigModule;
import encoderconfig.EncoderRegistry;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registry of encoders used to write values as JSON to streams.
 */
public final class EncoderBuilder implements EncoderRegistry<EncoderBuilder> {
    /**
     * Default fallback: any type with no registered encoder fails, and the message names the
     * value's canonical class name.
     */
    public static final ObjectEncoder<Object> unsupportedEncoder = (dst, ctx) -> {
        throw new EncodingException(
                "Couldn't find encoder for type " + dst.getClass().getCanonicalName());
    };

    public static final ValueEncoder<String> stringEncoder = (dst, ctx) -> {
        ctx.addString(dst);
    };

    public static final ValueEncoder<Boolean> booleanEncoder = (dst, ctx) -> {
        ctx.addBoolean(dst);
    };

    public static final DateEncoder dateEncoder = new DateEncoder();

    public static final class DateEncoder implements ValueEncoder<Date> {
        /**
         * Pattern writes milliseconds and a literal 'Z'. Locale.US keeps the digits and separators
         * fixed whatever the device locale is. For example, epoch 0 becomes
         * "1970-01-01T00:00:00.000Z".
         */
        public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US);

        static {
            // The literal 'Z' suffix is only accurate because formatting happens in UTC. Without
            // this, the device's local wall time would be written with a 'Z' after it.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date dst, ValueEncoderContext ctx) throws IOException {
            ctx.addString(dateFormat.format(dst));
        }
    }

    /**
     * A class sits in at most one of these two maps. Both register methods remove it from the
     * other map to keep this so.
     */
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<Class<?>, ObjectEncoder<?>>();
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<Class<?>, ValueEncoder<?>>();

    public ObjectEncoder<Object> fallbackEncoder = unsupportedEncoder;
    public boolean ignoreNullValues = false;

    /**
     * These defaults can be overridden: registering another encoder for String, Boolean or Date
     * replaces them.
     */
    public EncoderBuilder() {
        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);
        registerValueEncoder(Date.class, dateEncoder);
    }

    /**
     * Creates a serializer that encodes objects with the encoders registered on this builder.
     */
    public JsonSerializer createSerializer() {
        return new JsonSerializer() {
            @Override
            public String encode(Object model) {
                StringWriter buffer = new StringWriter();
                try {
                    encodeTo(model, buffer);
                } catch (IOException e) {
                    // Never throws
                }
                return buffer.toString();
            }

            @Override
            public void encodeTo(Object model, Writer writer) throws IOException {
                // The fallback encoder and null flag are read on each call, not when the
                // serializer is created. Later changes on this builder therefore reach serializers
                // already handed out.
                JsonWriter jsonWriter = new JsonWriter(writer, objectEncoders, valueEncoders, fallbackEncoder,
                        ignoreNullValues);
                jsonWriter.add(model, false);
                jsonWriter.close();
            }
        };
    }

    /** Applies the given configuration module. */
    public EncoderBuilder configure(ConfigModule configModule) {
        configModule.configure(this);
        return this;
    }

    /** Sets whether null field values should be omitted. Default is `false`. */
    public EncoderBuilder setIgnoreNullValues(boolean flag) {
        ignoreNullValues = flag;
        return this;
    }

    /**
     * Registers an {@link ObjectEncoder} to be used for when the specified `Class` is encountered. Any previously assigned
     * {@link ObjectEncoder} and/or {@link ValueEncoder} will be replaced.
     */
    @Override
    public <T> EncoderBuilder registerObjectEncoder(Class<T> type, ObjectEncoder<? super T> encoder) {
        // Removing the type from the value map means a type never has both kinds of encoder.
        objectEncoders.put(type, encoder);
        valueEncoders.remove(type);

        return this;
    }

    /**
     * Registers a {@link ValueEncoder} to be used for when the specified `Class` is encountered. Any previously assigned
     * {@link ObjectEncoder} and/or {@link ValueEncoder} will be replaced.
     */
    public <T> EncoderBuilder registerValueEncoder(Class<T> type, ValueEncoder<? super T> encoder) {
        valueEncoders.put(type, encoder);
        objectEncoders.remove(type);
        return this;
    }

}
