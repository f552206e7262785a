/*
 * Reports whether any network whose type name is WIFI or MOBILE is currently connected, by walking
 * every NetworkInfo that the ConnectivityManager lists; other network types never count.
 */
package app.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	@SuppressWarnings({  "deprecation", "unused" })
	public static boolean isNetworkConnected(Context context) {
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworks = connectivityManager.getAllNetworkInfo();
        // The loop never stops early and names are compared case-insensitively, so a connected
        // "wifi" and a connected "Mobile" both count.
        for (NetworkInfo networkInfo : allNetworks) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected())
                    isWifiConnected = true;
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected())
                    isMobileConnected = true;
            }
        }
        // An empty network list leaves both flags false.
        return isWifiConnected || isMobileConnected;
    }
}
