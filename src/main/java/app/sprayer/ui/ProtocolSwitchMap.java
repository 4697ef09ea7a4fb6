/*
 * Holds two static tables that turn an enum constant's ordinal into a small case number: working
 * states map to 1 through 5 and frame types to 1 through 3, while any ordinal not listed keeps 0.
 */
package app.sprayer.ui;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

/**
 * Ordinal lookup tables for switches over ACS working states and frame types.
 */
public abstract class ProtocolSwitchMap {
    public static final int[] WORKING_STATE_CASES = new int[ACS_Proto.ACSWorkingState.values().length];
    public static final int[] FRAME_TYPE_CASES;

    static {
        // Each assignment has its own catch so that a constant missing from the enum at run time
        // leaves its slot at 0 and the remaining entries are still filled.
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
        FRAME_TYPE_CASES = new int[ACS_Proto.FRAME_TYPE.values().length];
        try {
            FRAME_TYPE_CASES[ACS_Proto.FRAME_TYPE.REQ.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FRAME_TYPE_CASES[ACS_Proto.FRAME_TYPE.IND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            FRAME_TYPE_CASES[ACS_Proto.FRAME_TYPE.SET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
