/*
 * Holds a key UUID and a secret UUID, both null until assigned; isComplete is true only when both
 * are set.
 */
package app.ble;

import android.util.Log;

import java.util.UUID;

public class CloudKey {
    public UUID keyId = null;
    public UUID secretId = null;

    public CloudKey() {
        Log.d("CloudKey", "Cloud Key Created");
    }

    public boolean isComplete() {
        return keyId != null && secretId != null;
    }
}
