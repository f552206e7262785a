/*
 * Builds one static IntentFilter of broadcast actions when the class loads. It registers and
 * unregisters receivers with the app-local LocalBroadcastManager against that filter, so every
 * receiver registered here hears the same set of actions.
 */
package app.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ReceiverRegistry {
    /**
     * Shared by every registerReceiver call; its actions are added once, in the static
     * initialiser.
     */
    public static IntentFilter actionFilter;

    static {
        // Each action added here reaches every receiver registered through this class afterwards.
        actionFilter = new IntentFilter();
        actionFilter.addAction("uk.co.etiltd.thermalib.dnew");
        actionFilter.addAction("uk.co.etiltd.thermalib.ddel");
        actionFilter.addAction("uk.co.etiltd.thermalib.dscncmplt");
        actionFilter.addAction("uk.co.etiltd.thermalib.dcnxchng");
        actionFilter.addAction("uk.co.etiltd.thermalib.dmsg");
        actionFilter.addAction("uk.co.etiltd.thermalib.dupd");
        actionFilter.addAction("uk.co.etiltd.thermalib.drfrcmplt");
        actionFilter.addAction("uk.co.etiltd.thermalib.dnot");
        actionFilter.addAction("uk.co.etiltd.thermalib.drssi");
        actionFilter.addAction("uk.co.etiltd.thermalib.dbat");
        actionFilter.addAction("uk.co.etiltd.thermalib.drdy");
        actionFilter.addAction("uk.co.etiltd.thermalib.unxdscn");
        actionFilter.addAction("uk.co.etiltd.thermalib.svrqcmpl");
        actionFilter.addAction("uk.co.etiltd.thermalib.dvrqaccmpl");
        actionFilter.addAction("uk.co.etiltd.thermalib.dvrvaccmpl");
        actionFilter.addAction("uk.co.etiltd.thermalib.remotesc");
        actionFilter.addAction("uk.co.etiltd.thermalib.cacheup");
        actionFilter.addAction("uk.co.etiltd.thermalib.cachefull");
    }

    public static void unregisterReceiver(Context context, Object receiver) {
        // Takes any Object, so a null or non-BroadcastReceiver argument is ignored without error.
        if (receiver instanceof BroadcastReceiver) {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver((BroadcastReceiver) receiver);
        }
    }

    /**
     * The receiver goes straight to LocalBroadcastManager.registerReceiver, which only compiles
     * because EventReceiver is a BroadcastReceiver type.
     */
    public static void registerReceiver(Context context, EventReceiver receiver) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, actionFilter);
    }
}
