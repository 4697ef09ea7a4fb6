/*
 * Lookup tables that turn FRAME_TYPE and ConnectionState ordinals into case numbers 1 to 3 so code
 * can switch on an int. Constants not listed keep 0.
 */
package app.comm;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

public abstract class SwitchMaps {
    public static final int[] FRAME_TYPE_CASES = new int[ACS_Proto.FRAME_TYPE.values().length];
    public static final int[] CONNECTION_STATE_CASES;

    static {
        // Each entry has its own guard, so a constant missing at run time leaves only its slot at
        // 0 instead of failing class initialisation.
        try {
            FRAME_TYPE_CASES[ACS_Proto.FRAME_TYPE.IND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FRAME_TYPE_CASES[ACS_Proto.FRAME_TYPE.REQ.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            FRAME_TYPE_CASES[ACS_Proto.FRAME_TYPE.SET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CONNECTION_STATE_CASES = new int[ConnectionState.values().length];
        try {
            CONNECTION_STATE_CASES[ConnectionState.DISCONNECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CONNECTION_STATE_CASES[ConnectionState.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CONNECTION_STATE_CASES[ConnectionState.CONNECT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
