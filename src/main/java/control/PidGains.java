/*
 * Holder of three mutable integer gains, linked to the SprayerSettings given to its constructor.
 */
package control;

import sprayer.model.SprayerSettings;

/** The dose regulator's three gains, sent to the controller as UI16 values. */
public final class PidGains {
    public final SprayerSettings owner;
    public int proportional;
    public int integral;
    public int derivative;

    public PidGains(SprayerSettings owner) {
        this.owner = owner;
    }
}
