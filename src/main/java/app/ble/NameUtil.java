/*
 * Static helpers for a leading D on names and for in-place byte swaps within a buffer.
 */
package app.ble;

public final class NameUtil {

    public static String addDPrefix(String source) {
        if (!source.startsWith("D")) {
            source = "D" + source;
        }
        return source;
    }

    public static String stripDPrefix(String source) {
        if (source.startsWith("D")) {
            source = source.substring(1);
        }
        return source;
    }

    /**
     * Needs at least 8 bytes: it reverses the first four and swaps each following pair, so
     * {0,1,2,3,4,5,6,7} becomes {3,2,1,0,5,4,7,6}.
     */
    public static void swapByteGroups(byte[] valueBuffer) {
        swapBytes(valueBuffer, 0, 3);
        swapBytes(valueBuffer, 1, 2);
        swapBytes(valueBuffer, 4, 5);
        swapBytes(valueBuffer, 6, 7);
    }


    public static void swapBytes(byte[] bytes, int a, int b) {
        byte t = bytes[a];
        bytes[a] = bytes[b];
        bytes[b] = t;
    }
}
