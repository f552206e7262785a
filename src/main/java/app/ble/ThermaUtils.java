/*
 * Static helpers for logging, bounded byte-to-string and string-to-byte conversion, byte
 * comparison and transport names.
 */
package app.ble;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ThermaUtils {

    public static String toStringOrNull( Object obj ) {
        return obj == null ? "<null>" : obj.toString();
    }

    public static String decodeRange( byte[] buffer, int offset, int length, Charset charset ) {
        // A null buffer, negative offset or non-positive length gives an empty string. offset +
        // length must still lie within buffer, or arraycopy throws.
        if ( buffer == null || offset < 0 || length <= 0 ) return "";
        byte[] temp = new byte[length];
        System.arraycopy( buffer, offset, temp, 0, length );
        return new String( temp, charset );
    }

    public static void logPair( @SuppressWarnings("SameParameterValue") String tag, String name, String value ) {
        Log.d( tag, name + ":" + value );
    }

    public static void logTiming( Thermometer device, String message ) {
        logPair( "TIMING", device.getUnitLabel(), message );
    }

    public static boolean isNonEmpty( String str ) {
        return str != null && str.length() > 0;
    }

    public static boolean regionMatches( byte[] a, int ai, byte[] b, int bi, int len ) {
        // Stops at the first mismatch or at the end of either array, so the result is true only if
        // all len bytes matched; len 0 gives true. Example: a = {1,2,3}, ai = 1, b = {2,3}, bi =
        // 0, len = 2 matches.
        int count = 0;
        while( count < len && ai < a.length && bi < b.length && a[ai++] == b[bi++] ) count++;
        return count == len;
    }

    public static byte[] writeStringBytes(String str, byte[] buffer, int offset, int length, Charset charset ) {
        // Drops one character at a time until the encoding fits in length bytes; for example,
        // "héllo" in UTF-8 is 6 bytes, and with length 4 it shrinks to "hél". The result may be a
        // new, grown array, so callers must use the returned buffer.
        byte[] temp = str.getBytes( charset );
        while( temp.length > length ) temp = (str = str.substring( 0, str.length() - 1 )).getBytes( charset );

        // if the encoded string is less than the required length, pad it with zeros
        if( temp.length < length ) temp = Arrays.copyOf( temp, length );

        // extend buffer if required
        int extentLen = offset + temp.length;
        if( buffer.length < extentLen ) buffer = Arrays.copyOf( buffer, extentLen );

        System.arraycopy( temp, 0, buffer, offset, temp.length );

        return buffer;
    }

    public static void logUnimplemented( Thermometer device, String message ) {
        Log.d( "UNIMPLEMENTED", String.format( "Call to method %s: unimplemented - %s",
                                               message, (device == null ? "No associated device" : "Device: " + device.getUnitLabel() ) ) );
    }

    /**
     * Codes match the transport types ThermalManager builds adapters for.
     */
    public static String transportName( int type ) {
        switch( type ) {
            case 128:
                return "Simulated";
            case 1:
                return "Bluetooth LE";
            case 2:
                return "Cloud Service";
            default:
                return "Unknown Transport";
        }
    }

}
