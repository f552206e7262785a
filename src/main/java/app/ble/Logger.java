/*
 * Thin wrapper forwarding debug and error messages to android.util.Log.
 */
package app.ble;

import android.util.Log;

public class Logger
{
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

}
