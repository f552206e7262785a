// Writes one JSON document to a Writer, using the registered encoders for objects and values.
package encoding;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance writes one document. It is both the object and the value context handed to
 * encoders, so nested encoders write through the same Writer and share the same first flag.
 */
final class JsonWriter implements ObjectEncoderContext, ValueEncoderContext {
    private final Writer out;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;
    /**
     * Only affects named fields in add(name, value). A null array item or a null top-level value
     * is still written as null.
     */
    private final boolean ignoreNullValues;
    /** True until the first member of the innermost open object or array has been written. */
    private boolean first = true;

    JsonWriter(Writer out, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
            Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
            boolean ignoreNullValues) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Writes `value` as JSON. With `inline`, an object-encoded value's fields are written into the
     * object currently open instead of into a new `{...}`.
     */
    @SuppressWarnings("unchecked")
    JsonWriter add(Object value, boolean inline) throws IOException {
        if (value == null) {
            out.write("null");
            return this;
        }
        Class<?> type = value.getClass();
        // Lookup is by exact runtime class. A subclass of a registered type does not match that
        // type's encoder and falls through to the built-in cases or the fallback.
        ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(type);
        ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) objectEncoders.get(type);
        // If a class has both a value encoder and an object encoder, the value encoder wins.
        if (valueEncoder != null) {
            valueEncoder.encode(value, this);
        } else if (objectEncoder != null) {
            addObject(objectEncoder, value, inline);
        } else if (value instanceof Number) {
            // Going through double catches NaN and infinite Float and Double values. For example,
            // 1.0/0 throws instead of writing Infinity, which JSON can't hold.
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new EncodingException("JSON can't hold the number " + value);
            }
            out.write(value.toString());
        } else if (value instanceof String || value instanceof Character || value instanceof Enum) {
            // An enum is written by its constant name, and a Character as a one-letter string.
            addString(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        } else if (value instanceof Boolean) {
            addBoolean((Boolean) value);
        } else if (value instanceof Map) {
            boolean outer = open('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes the string "null". Null
                // values are dropped when ignoreNullValues is set.
                add(String.valueOf(e.getKey()), e.getValue());
            }
            close('}', outer);
        } else if (value instanceof Collection || type.isArray()) {
            boolean outer = open('[');
            // One loop serves both kinds. A collection walks its iterator and ignores i. An array
            // counts i up to its reflective length, so primitive arrays work too.
            Iterator<?> items = type.isArray() ? null : ((Collection<?>) value).iterator();
            int n = type.isArray() ? Array.getLength(value) : 0;
            for (int i = 0; items != null ? items.hasNext() : i < n; i++) {
                // Items have no name, so the comma between them is written here rather than in
                // add(name, value).
                if (!first) out.write(',');
                first = false;
                // Items are never inline, so each object-encoded item gets its own braces.
                add(items != null ? items.next() : Array.get(value, i), false);
            }
            close(']', outer);
        } else {
            addObject(fallbackEncoder, value, inline);
        }
        return this;
    }

    @Override
    public JsonWriter add(String name, Object value) throws IOException {
        // A skipped null writes nothing, not even a comma, so first keeps its value.
        if (value == null && ignoreNullValues) return this;
        // For fields a then b, a sees first as true and writes no comma. Then b writes ',' first,
        // giving {"a":1,"b":2}.
        if (!first) out.write(',');
        first = false;
        addString(name);
        out.write(':');
        return add(value, false);
    }

    @Override
    public JsonWriter addString(String value) throws IOException {
        out.write('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': out.write("\\\""); break;
                case '\\': out.write("\\\\"); break;
                case '\n': out.write("\\n"); break;
                case '\r': out.write("\\r"); break;
                case '\t': out.write("\\t"); break;
                default:
                    if (c < 0x20) out.write(String.format("\\u%04x", (int) c));
                    else out.write(c);
            }
        }
        out.write('"');
        return this;
    }

    @Override
    public JsonWriter addBoolean(boolean value) throws IOException {
        out.write(value ? "true" : "false");
        return this;
    }

    /** Flushes what was written; the Writer itself belongs to the caller and stays open. */
    void close() throws IOException {
        out.flush();
    }

    private void addObject(ObjectEncoder<Object> encoder, Object value, boolean inline)
            throws IOException {
        // Inline writes the fields straight into the caller's open object. The encoder's first
        // field sees the current first flag and gets a comma if one is needed.
        if (inline) {
            encoder.encode(value, this);
            return;
        }
        boolean outer = open('{');
        encoder.encode(value, this);
        close('}', outer);
    }

    /**
     * Returns the enclosing level's flag and starts the new level with nothing written. close
     * hands the flag back, so after the closing bracket the next sibling still gets its comma.
     */
    private boolean open(char bracket) throws IOException {
        out.write(bracket);
        boolean outer = first;
        first = true;
        return outer;
    }

    private void close(char bracket, boolean outer) throws IOException {
        out.write(bracket);
        first = outer;
    }
}
