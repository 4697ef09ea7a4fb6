package app.comm;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

public abstract class SwitchMaps {
    /**
     * Maps each FRAME_TYPE ordinal to a fixed case number 1 to 3. The NoSuchFieldError guards let
     * the class load even if a constant is absent.
     */
    public static final int[] $SwitchMap$pl$dordero$wacs$ACS_Protocol$ACS_Proto$FRAME_TYPE = new int[ACS_Proto.FRAME_TYPE.values().length];
    public static final int[] $SwitchMap$comm$ConnectionState;

    static {
        try {
            $SwitchMap$pl$dordero$wacs$ACS_Protocol$ACS_Proto$FRAME_TYPE[ACS_Proto.FRAME_TYPE.IND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$pl$dordero$wacs$ACS_Protocol$ACS_Proto$FRAME_TYPE[ACS_Proto.FRAME_TYPE.REQ.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$pl$dordero$wacs$ACS_Protocol$ACS_Proto$FRAME_TYPE[ACS_Proto.FRAME_TYPE.SET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$comm$ConnectionState = new int[ConnectionState.values().length];
        try {
            // Indexed by position, not by name, so reordering the first three ConnectionState
            // constants changes the mapping.
            $SwitchMap$comm$ConnectionState[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$comm$ConnectionState[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$comm$ConnectionState[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
