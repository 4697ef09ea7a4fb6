package sprayer.model;

/**
 * The purpose of this file is to define the StatsType enumeration
 *
 */
public enum StatsType {
    /**
     * Picks which field formatCounterValue renders; each constant maps to one counter.
     */
    STATS_TYPE_COUNTER1,
    STATS_TYPE_COUNTER2,
    STATS_TYPE_TOTAL
}
