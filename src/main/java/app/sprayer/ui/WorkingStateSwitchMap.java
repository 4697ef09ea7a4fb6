/*
 * Maps each ACS working state's ordinal to a case number, STOP 1, WORK 2, PAUSE 3, TEST 4 and
 * ERROR 5, leaving 0 for any ordinal not listed.
 */
package app.sprayer.ui;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

/**
 * Ordinal lookup table for switches over ACS working states.
 */
public abstract class WorkingStateSwitchMap {
    public static final int[] WORKING_STATE_CASES = new int[ACS_Proto.ACSWorkingState.values().length];

    static {
        // A separate catch per entry means a state absent at run time leaves its slot at 0 without
        // stopping the rest.
        try {
            WORKING_STATE_CASES[ACS_Proto.ACSWorkingState.State_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            WORKING_STATE_CASES[ACS_Proto.ACSWorkingState.State_WORK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            WORKING_STATE_CASES[ACS_Proto.ACSWorkingState.State_PAUSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            WORKING_STATE_CASES[ACS_Proto.ACSWorkingState.State_TEST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            WORKING_STATE_CASES[ACS_Proto.ACSWorkingState.State_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
