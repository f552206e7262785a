/*
 * Holds a shared zero-length byte array constant.
 */
package app.ble;

public class Constants {
    public static final byte[] EMPTY_BYTES = new byte[0];


}
