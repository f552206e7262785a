/*
 * Forces the given activity to portrait orientation.
 */
package app.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationUtils {
	public static void lockPortrait(final Activity activity){
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
