/*
 * Gathers Android string resource IDs in one place: the first four are fixed integer literals,
 * while the three cloud messages come from the generated R class.
 */
package app.ble;

public final class ResourceIds {
    public static final int stringIdOne = 2131820607;
    public static final int stringIdTwo = 2131820608;
    public static final int stringIdThree = 2131821350;
    public static final int stringIdFour = 2131821466;
    public static final int noInternetMessage = com.daldadex.R.string.cloud_no_internet;
    public static final int httpTimeoutMessage = com.daldadex.R.string.cloud_http_timeout;
    public static final int httpErrorMessage = com.daldadex.R.string.cloud_http_error;
}
