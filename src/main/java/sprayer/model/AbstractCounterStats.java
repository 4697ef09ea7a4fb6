/*
 * Holds one set of counter readings plus the working state, flow rate, error code and mode, and
 * turns them into display text. The instance initializer sets all three counters to -1, which
 * formatCounterValue shows as "-" until real readings are written.
 */
package sprayer.model;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

public abstract class AbstractCounterStats {

    public float counter2Value;
    public float counter1Value;
    public float totalValue;
    public int counterIndex;
    public ACS_Proto.ACSWorkingState workingState;
    public float flowRate;
    public int errorCode;
    public int mode;

    /**
     * Hours are not wrapped at 24, so 3725 gives "01:02:05" and 90000 gives "25:00:00".
     */
    public static String formatDuration(int aTimeSeconds) {
        int h = aTimeSeconds / 3600;
        int m = aTimeSeconds / 60 % 60;
        int s = aTimeSeconds % 60;

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public final String formatCounterValue(StatsType statsType) {
        float value = -1;
        switch (statsType) {
            case STATS_TYPE_COUNTER1:
                value = counter1Value;
                break;

            case STATS_TYPE_COUNTER2:
                value = counter2Value;
                break;

            case STATS_TYPE_TOTAL:
                value = totalValue;
                break;

            default:
                value = -1;

        }
        // Any negative value, including the -1 start value and an unmatched type, shows "-". Other
        // values get two decimals in the default locale, so 12.345f becomes "12.35" or "12,35".
        if (value < 0) {
            return "-";
        } else {
            return String.format("%.2f", value);
        }
    }

    {
        workingState = ACS_Proto.ACSWorkingState.State_STOP;
        errorCode = 0;
        counter1Value = -1;
        counter2Value = -1;
        totalValue = -1;
    }
}
