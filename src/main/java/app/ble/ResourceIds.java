package app.ble;

/**
 * These are compile-time constants that get inlined into callers, so changing a value requires
 * recompiling those callers.
 */
public final class ResourceIds {
    public static final int stringIdOne = 2131820607;
    public static final int stringIdTwo = 2131820608;
    public static final int stringIdThree = 2131821350;
    public static final int stringIdFour = 2131821466;
}
