/*
 * Live sprayer state. It combines the inherited counters, a treatment setpoint, the loaded
 * settings and a mode for each section. classifyFunction sorts function codes into constant
 * switches and momentary buttons.
 */
package sprayer.model;

public final class SprayerData extends AbstractCounterStats {

    public final ClampedValue treatment = new ClampedValue();
    public final SprayerSettings settings = new SprayerSettings();

    public int tankLevel;
    public int sectionSource;

    public int sectionCount;
    public final int[] sectionModes;

    public int pulseCounter;
    public int lastPulseTime;
    public boolean mainAutoCloseActive;
    public int errorState;

    // Live values as CommService writes them from the controller's indications.
    public int speed;           // km/h x 100
    public int speedSource;     // 3 = GPS
    public float area;          // ha
    public int workingTime;     // s
    public int actualDose;      // l/ha
    public int flow;            // ml/min
    public int valveState;     // control valve state, signed
    public int sensorState;     // pressure sensor: 0 off, 1 ok, 2 error
    public int sensorValue;     // bar x 100

    public SprayerData() {
        // With 129 slots, sections 1 to 128 index the array directly. Slot 0 keeps 0, and sections
        // start at mode 3.
        sectionModes = new int [129]; //mode section

        for (int i = 1; i <= 128; i++)
            sectionModes[i] = 3; //default mode

        pulseCounter = 0;
        lastPulseTime = 0;
        mainAutoCloseActive = false;
        errorState = 0;
    }

    public static FunctionType classifyFunction(int code) {
        // Codes 1 to 48 and the listed codes count as constant switches; every other code is
        // momentary. For example, 0x33 is a switch and 0x50 is a button.
        boolean isSection = (code <= NozzleBeam.MAX_BEAM_SEGMENTS) && (code > 0);
        if (isSection) {
            return FunctionType.FUNCTION_SWITCH_CONST;
        }
        switch (code) {
            case 0x00:
            case 0x33:
            case 0x34:
            case 0x35:
            case 0x49:
            case 0x4a:
            case 0x4b:
            case 0x4c:
            case 0x4d:
            case 0x4e:
            case 0x4f:
            case 0x65:
            case 0x46:
            case 0x47:
            case 0x54:
            case 0x55:
                return FunctionType.FUNCTION_SWITCH_CONST;
            default:
                return FunctionType.FUNCTION_BUTTON_MOMENTARY;
        }
    }

    public final int getSectionMode(int section) {
        // Section 0 and sections above 128 report the default mode 3 instead of reading the array.
        if(section == 0 || section > 128)
            return 3;

        return sectionModes[section];
    }

    public final void setSectionMode(int section, int value) {
        // Only sections above 128 are skipped. Section 0 writes slot 0, which getSectionMode never
        // reads.
        if (section > 128) {
            return;
        }
        sectionModes[section] = value;
    }
}
