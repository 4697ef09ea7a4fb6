/*
 * Plain holder of one device's reported identity and I/O counts, plus two static range checks on
 * device type numbers that the screens use to pick the controller kind.
 */
package app.comm;

/**
 * What the controller reports of one device in its Info frame. Counts of -1 mean "not reported"
 * (protocol below 2), so the screens fall back to the counts of the device type.
 */
public final class AlarmDeviceChecker {
    public int deviceModel;
    public String version;
    public String serialNbr;
    public int inputsCount = -1;
    public int outputsCount = -1;
    public int analogInputsCount = -1;
    public int moduleType;

    /** Types 1..6 are sprayer controllers; 7 is the speedometer. */
    public static boolean isSprayer(int deviceType) {
        return deviceType >= 1 && deviceType <= 6;
    }

    /**
     * Accepts the sprayer range plus type 7; zero, negative values and anything above 7 are
     * unsupported.
     */
    public static boolean isSupported(int deviceType) {
        return deviceType >= 1 && deviceType <= 7;
    }
}
