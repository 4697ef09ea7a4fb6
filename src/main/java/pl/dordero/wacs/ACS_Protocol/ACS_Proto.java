/*
 * Defines the message set of a framed binary protocol and one class per message that writes its
 * fields to, and reads them back from, a sequence of typed fields. ACSProto_Msg ties each numeric
 * message code to a frame class and a FRAME_TYPE (REQ, SET or IND), and each frame class maps a
 * FRAME_TYPE back to its code in fType2MsgType. To send, a frame's encode writes its fields in a
 * fixed order to an ACS_Coder.BuffParamAdder. To receive, decode reads fields from an
 * ACS_Decoder.BuffParamGetter, and notifyListener passes the filled frame to a non-null
 * ACS_DecoderObserver through receiveFrame. Which fields exist depends on the frame's fType, so
 * for a given message the reader must take fields in exactly the order the writer put them, or
 * every later field shifts.
 */
package pl.dordero.wacs.ACS_Protocol;

import android.content.SharedPreferences;
import android.content.res.Resources;

import logging.AppLog;
import app.util.Ipv4InputFilter;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver;
import pl.dordero.wacs.R;

import sprayer.model.ClampedValue;
import sprayer.model.NozzleBeam;
import sprayer.model.SprayerSettings;

public class ACS_Proto {
    /**
     * The six header positions below, 0 to 5, fill HEADER_SIZE exactly. HEADER_LEN_SIZE covers the
     * first four of them: the two length bytes and the two NEG_LEN bytes.
     */
    public static final int HEADER_SIZE = 6;
    public static final int HEADER_LEN_SIZE = 4;
    public static final int MAX_FRAME_SIZE = 300;

    /**
     * The length is stored most significant byte first, at positions 0 and 1, and its NEG_LEN form
     * at 2 and 3. The protocol version sits at 4 and a CRC8 byte at 5.
     */
    public static final int FRAME_LEN_MSB_POS = 0;
    public static final int FRAME_LEN_LSB_POS = 1;
    public static final int FRAME_NEG_LEN_MSB_POS = 2;
    public static final int FRAME_NEG_LEN_LSB_POS = 3;
    public static final int FRAME_VER_POS = 4;
    public static final int FRAME_CRC8_POS = 5;

    /**
     * ACS_Frame_Info writes this value into every REQ it encodes. Its decode changes the layout it
     * expects when the peer reports version 2 or 3, so this constant and those thresholds have to
     * be kept in step.
     */
    public final static int SUPPORT_PROTO_VER = 3;

    public static final int COUNTER_STATE_STOP = 0;
    public static final int COUNTER_STATE_START = 1;
    public static final int COUNTER_TYPE_SPEED = 0;
    public static final int COUNTER_TYPE_FLOW = 1;

    public static final int WIFI_MODE_STA = 1;
    public static final int WIFI_MODE_AP = 2;

    /**
     * Log tag for the debug lines that ACS_Frame_SpecialSettings writes for each address octet it
     * encodes.
     */
    public static final String TAG = "ACS_Proto";

    /**
     * Each message code in ACSProto_Msg carries exactly one of these three. The frame classes
     * switch on it to decide which fields, if any, their encode and decode handle, and
     * fType2MsgType turns it back into a code.
     */
    public static enum FRAME_TYPE {
        REQ,
        IND,
        SET
    }

    /**
     * I8 is the only signed integer form in this set. This file uses it for apRssi and
     * controlValveState, whose values can be negative, while counts, flags and measured values use
     * the unsigned forms.
     */
    public static enum FIELD_CODER_TYPE {
        UI8,
        UI16,
        UI32,
        I8,
        STR
    }

    /**
     * Table of every message: numeric code, the frame class that carries it, and its FRAME_TYPE.
     * Apart from ERROR_FRAME, codes come in REQ, SET, IND triplets that share one frame class,
     * e.g. 0x0A, 0x0B and 0x0C for ACS_Frame_Speed. Each frame class's fType2MsgType returns its
     * own triplet, so a new message needs both constants here and matching cases there.
     */
    public static enum ACSProto_Msg {
        ERROR_FRAME(0x00, ACS_Frame_ERROR.class, FRAME_TYPE.REQ),

        //AC-S FRAME
        ACSInfo_REQ(0x01, ACS_Frame_Info.class, FRAME_TYPE.REQ),
        ACSInfo_SET(0x02, ACS_Frame_Info.class, FRAME_TYPE.SET),
        ACSInfo_IND(0x03, ACS_Frame_Info.class, FRAME_TYPE.IND),

        ACSWorkingState_REQ(0x04, ACS_Frame_WorkingInfo.class, FRAME_TYPE.REQ),
        ACSWorkingInfo_SET(0x05, ACS_Frame_WorkingInfo.class, FRAME_TYPE.SET),
        ACSWorkingInfo_IND(0x06, ACS_Frame_WorkingInfo.class, FRAME_TYPE.IND),

        ACSSettings_REQ(0x07, ACS_Frame_ACSSettings.class, FRAME_TYPE.REQ),
        ACSSettings_SET(0x08, ACS_Frame_ACSSettings.class, FRAME_TYPE.SET),
        ACSSettings_IND(0x09, ACS_Frame_ACSSettings.class, FRAME_TYPE.IND),

        ACSSpeed_REQ(0x0A, ACS_Frame_Speed.class, FRAME_TYPE.REQ),
        ACSSpeed_SET(0x0B, ACS_Frame_Speed.class, FRAME_TYPE.SET),
        ACSSpeed_IND(0x0C, ACS_Frame_Speed.class, FRAME_TYPE.IND),

        ACSArea_REQ(0x0D, ACS_Frame_Area.class, FRAME_TYPE.REQ),
        ACSArea_SET(0x0E, ACS_Frame_Area.class, FRAME_TYPE.SET),
        ACSArea_IND(0x0F, ACS_Frame_Area.class, FRAME_TYPE.IND),

        ACSCounter_REQ(0x10, ACS_Frame_Counter.class, FRAME_TYPE.REQ),
        ACSCounter_SET(0x11, ACS_Frame_Counter.class, FRAME_TYPE.SET),
        ACSCounter_IND(0x12, ACS_Frame_Counter.class, FRAME_TYPE.IND),

        ACSDiagnostic_REQ(0x13, ACS_Frame_Diagnostic.class, FRAME_TYPE.REQ),
        ACSDiagnostic_SET(0x14, ACS_Frame_Diagnostic.class, FRAME_TYPE.SET),
        ACSDiagnostic_IND(0x15, ACS_Frame_Diagnostic.class, FRAME_TYPE.IND),

        ACSAlarm_REQ(0x16, ACS_Frame_Alarm.class, FRAME_TYPE.REQ),
        ACSAlarm_SET(0x17, ACS_Frame_Alarm.class, FRAME_TYPE.SET),
        ACSAlarm_IND(0x18, ACS_Frame_Alarm.class, FRAME_TYPE.IND),

        ACSInfoSlave_REQ(0x19, ACS_Frame_InfoSlave.class, FRAME_TYPE.REQ),
        ACSInfoSlave_SET(0x1A, ACS_Frame_InfoSlave.class, FRAME_TYPE.SET),
        ACSInfoSlave_IND(0x1B, ACS_Frame_InfoSlave.class, FRAME_TYPE.IND),

        ACSSpecialSettings_REQ(0x1C, ACS_Frame_SpecialSettings.class, FRAME_TYPE.REQ),
        ACSSpecialSettings_SET(0x1D, ACS_Frame_SpecialSettings.class, FRAME_TYPE.SET),
        ACSSpecialSettings_IND(0x1E, ACS_Frame_SpecialSettings.class, FRAME_TYPE.IND),

        ACSGPSInfo_REQ(0x1F, ACS_Frame_GPS_Info.class, FRAME_TYPE.REQ),
        ACSGPSInfo_SET(0x20, ACS_Frame_GPS_Info.class, FRAME_TYPE.SET),
        ACSGPSInfo_IND(0x21, ACS_Frame_GPS_Info.class, FRAME_TYPE.IND),

        //SPRAY FRAME
        SPRAYSettTreatment_REQ(0x64, ACS_Frame_SprayTreatmentSett.class, FRAME_TYPE.REQ),
        SPRAYSettTreatment_SET(0x65, ACS_Frame_SprayTreatmentSett.class, FRAME_TYPE.SET),
        SPRAYSettTreatment_IND(0x66, ACS_Frame_SprayTreatmentSett.class, FRAME_TYPE.IND),

        SPRAYSectionOnOff_REQ(0x67, ACS_Frame_SpraySectionOnOff.class, FRAME_TYPE.REQ),
        SPRAYSectionOnOff_SET(0x68, ACS_Frame_SpraySectionOnOff.class, FRAME_TYPE.SET),
        SPRAYSectionOnOff_IND(0x69, ACS_Frame_SpraySectionOnOff.class, FRAME_TYPE.IND),

        SPRAYSettMachine_REQ(0x6A, ACS_Frame_SpraySettMachine.class, FRAME_TYPE.REQ),
        SPRAYSettMachine_SET(0x6B, ACS_Frame_SpraySettMachine.class, FRAME_TYPE.SET),
        SPRAYSettMachine_IND(0x6C, ACS_Frame_SpraySettMachine.class, FRAME_TYPE.IND),

        SPRAYTreatState_REQ(0x6D, ACS_Frame_SprayTreatmentState.class, FRAME_TYPE.REQ),
        SPRAYTreatState_SET(0x6E, ACS_Frame_SprayTreatmentState.class, FRAME_TYPE.SET),
        SPRAYTreatState_IND(0x6F, ACS_Frame_SprayTreatmentState.class, FRAME_TYPE.IND),

        SprayOutputConfig_REQ(0x70, ACS_Frame_SprayOutputConfig.class, FRAME_TYPE.REQ),
        SprayOutputConfig_SET(0x71, ACS_Frame_SprayOutputConfig.class, FRAME_TYPE.SET),
        SprayOutputConfig_IND(0x72, ACS_Frame_SprayOutputConfig.class, FRAME_TYPE.IND),

        SprayInputConfig_REQ(0x73, ACS_Frame_SprayInputConfig.class, FRAME_TYPE.REQ),
        SprayInputConfig_SET(0x74, ACS_Frame_SprayInputConfig.class, FRAME_TYPE.SET),
        SprayInputConfig_IND(0x75, ACS_Frame_SprayInputConfig.class, FRAME_TYPE.IND),

        //TEST
        ACSTest_REQ(0xC8, ACS_Frame_Test.class, FRAME_TYPE.REQ),
        ACSTest_SET(0xC9, ACS_Frame_Test.class, FRAME_TYPE.SET),
        ACSTest_IND(0xCA, ACS_Frame_Test.class, FRAME_TYPE.IND),

        //CONSOLE
        ACSConsole_REQ(0xCB, ACS_Frame_Console.class, FRAME_TYPE.REQ),
        ACSConsole_SET(0xCC, ACS_Frame_Console.class, FRAME_TYPE.SET),
        ACSConsole_IND(0xCD, ACS_Frame_Console.class, FRAME_TYPE.IND);

        /**
         * Lookup from code to constant, filled once by the static block below. A TreeMap keeps it
         * ordered by code. If two constants shared a code, the one declared later would replace
         * the earlier one; the codes listed above are all distinct.
         */
        private static java.util.Map<Integer, ACSProto_Msg> list = new java.util.TreeMap<Integer, ACSProto_Msg>();

        static {
            // Enum constants are constructed before a static block in the enum body runs, so every
            // constant, ERROR_FRAME included, is already available and ends up in the map.
            for (int i=0; i<ACSProto_Msg.values().length;i++) {
                list.put(ACSProto_Msg.values()[i].getValue(), ACSProto_Msg.values()[i]);
            }
        }

        private final int protoVal;
        /**
         * Frame class paired with this message. The enum only stores and returns it. Each class
         * named in the table declares a constructor taking an ACSProto_Msg, alongside one taking a
         * FRAME_TYPE.
         */
        private final Class myClass;
        private final FRAME_TYPE fType;

        private ACSProto_Msg(int value, Class mClass, FRAME_TYPE fType) {
            this.protoVal = value;
            this.myClass = mClass;
            this.fType = fType;
        }

        public int getValue() {
            return protoVal;
        }

        public Class getClassType() {
            return this.myClass;
        }

        public FRAME_TYPE getFrameType() {
            return fType;
        }

        /**
         * Resolves a received code. A code present in the table returns its constant, e.g. 0x0C
         * gives ACSSpeed_IND. An absent code such as 0x50 gives ERROR_FRAME instead of null, so
         * callers never get null back. Code 0x00 also yields ERROR_FRAME, through its own entry in
         * the map.
         */
        public static ACSProto_Msg getFromValue(int value) {

            ACSProto_Msg res = list.get(value);
            return (res!=null)?res:ACSProto_Msg.ERROR_FRAME;
        }
    };

    ///// FRAME DEFINITION /////
    public static class ACS_Frame_ERROR extends ACS_Frame {

        /**
         * Frame class paired with ERROR_FRAME, the constant getFromValue returns for unknown
         * codes. It carries no fields, so its encode and decode do nothing, and fType2MsgType
         * gives ERROR_FRAME whatever type it is asked about.
         */
        public ACS_Frame_ERROR(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_ERROR(ACSProto_Msg msg) {
            super(msg);
        }
        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {}

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {}

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            return ACSProto_Msg.ERROR_FRAME;
        }
    }

    /**
     * Keeps up to eight device records. devicesCount says how many are valid, and each indexed
     * getter below returns 0, or an empty string for the version, for an index at or past that
     * count instead of touching the array.
     */
    public static class ACS_Frame_Info extends ACS_Frame {
        int devicesCount;
        int protoVer;
        /**
         * Fixed capacity of eight. decode caps devicesCount at this length, and the getters never
         * read slots at or past devicesCount.
         */
        ValueHolder devices[] = new ValueHolder[8];

        public ACS_Frame_Info(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Info(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * Builds a one-device frame from local values and copies the version string. encode writes
         * only SUPPORT_PROTO_VER, and only for REQ, so the values set here are not written by this
         * class; they are read back through the getters.
         */
        public ACS_Frame_Info(FRAME_TYPE fType, int protoVer, int deviceType, String version, int serialNbr, int inputsCount, int outputsCount, int analogInputsCount) {
            super(fType);
            this.protoVer = protoVer;
            devicesCount = 1;
            devices[0] = new ValueHolder();
            devices[0].deviceType = deviceType;
            devices[0].serialNbr = serialNbr;
            devices[0].version = new String(version);
            devices[0].inputsCount = inputsCount;
            devices[0].outputsCount = outputsCount;
            devices[0].analogInputsCount = analogInputsCount;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            // A REQ carries a single UI8 holding SUPPORT_PROTO_VER. IND and SET frames of this
            // class encode no fields at all.
            switch (fType) {
                case REQ:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,SUPPORT_PROTO_VER);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    // The peer's protocol version comes first and decides the rest. From version 2
                    // a device count follows and is clamped to eight; a count of 10 becomes 8, and
                    // the records of the last two devices are left unread. Below version 2 there
                    // is no count, and exactly one record follows.
                    if ((protoVer = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)) >= 2) {
                        if ((devicesCount = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)) >= devices.length)
                            devicesCount = devices.length;
                    } else {
                        devicesCount = 1;
                    }

                    // Per record: type UI8, serial UI32 and version string always; inputs and
                    // outputs UI8 only from version 2; analog inputs UI8 only from version 3. A
                    // record therefore has three fields at version 1, five at version 2 and six at
                    // version 3.
                    for (int i = 0; i < devicesCount; i++) {
                        devices[i] = new ValueHolder();
                        devices[i].deviceType = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                        devices[i].serialNbr = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                        devices[i].version = getter.getNextFieldString();
                        // For protoVer below 2, getInputsCount and getOutputsCount therefore
                        // return -1 for a valid index, unlike the 0 they return for an index past
                        // devicesCount. In the same case getAnalogInputsCount returns 0.
                        devices[i].inputsCount = ((protoVer >= 2) ? getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) : -1);
                        devices[i].outputsCount = ((protoVer >= 2) ? getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) : -1);
                        devices[i].analogInputsCount = ((protoVer >= 3) ? getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) : 0);
                    }
                    break;
            }
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        public int getDevicesCount() {
            return devicesCount;
        }

        /**
         * i is 0-based. With devicesCount 2, indexes 0 and 1 return stored data, while 2 passes
         * the i+1 > devicesCount test and returns 0.
         */
        public int getDeviceModel(int i) {

            if (i+1 > devicesCount)
                return 0;

            return devices[i].deviceType;
        }
        public int getSerialNbr(int i) {

            if (i+1 > devicesCount)
                return 0;

            return devices[i].serialNbr;
        }
        /**
         * Returns the empty string rather than null for an index past devicesCount.
         */
        public String getVersion(int i) {

            if (i+1 > devicesCount)
                return "";

            return devices[i].version;
        }

        public int getInputsCount(int i) {

            if (i+1 > devicesCount)
                return 0;

            return devices[i].inputsCount;
        }

        public int getOutputsCount(int i) {

            if (i+1 > devicesCount)
                return 0;

            return devices[i].outputsCount;
        }

        public int getAnalogInputsCount(int i) {

            if (i+1 > devicesCount)
                return 0;

            return devices[i].analogInputsCount;
        }

        /**
         * Version the peer reported in the last decoded IND or SET. For a frame built with the
         * value constructor it is the number passed in.
         */
        public int getProtoVer() {
            return protoVer;
        }

        /**
         * Returns the ACSInfo triplet: 0x01 for REQ, 0x03 for IND and 0x02 for SET.
         */
        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSInfo_REQ;
                case IND:
                    return ACSProto_Msg.ACSInfo_IND;
                case SET:
                    return ACSProto_Msg.ACSInfo_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Uses the same payload layout and protocol-version handling as ACS_Frame_Info, inherited
     * unchanged; the overrides below only forward to the parent. Only the message codes differ,
     * 0x19 to 0x1B, as returned by fType2MsgType.
     */
    public static class ACS_Frame_InfoSlave extends ACS_Frame_Info {

        public ACS_Frame_InfoSlave(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_InfoSlave(ACSProto_Msg msg) {
            super(msg);
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            super.encode(adder);
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            super.decode(getter);
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSInfoSlave_REQ;
                case IND:
                    return ACSProto_Msg.ACSInfoSlave_IND;
                case SET:
                    return ACSProto_Msg.ACSInfoSlave_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Working state plus a time in seconds. The state travels as its ACSWorkingState protocol
     * value in a UI8, followed by the time as UI32, for both IND and SET. A REQ has no fields.
     */
    public static class ACS_Frame_WorkingInfo extends ACS_Frame {
        ACSWorkingState state;
        int timeSeconds;

        public ACS_Frame_WorkingInfo(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_WorkingInfo(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * When no time is given, timeSeconds is set to -1, and encode writes that -1 into the UI32
         * field as is.
         */
        public ACS_Frame_WorkingInfo(FRAME_TYPE fType, ACSWorkingState workingState) {
            super(fType);
            state = workingState;
            timeSeconds = -1;
        }

        public ACS_Frame_WorkingInfo(FRAME_TYPE fType, ACSWorkingState workingState, int timeSeconds) {
            super(fType);
            state = workingState;
            this.timeSeconds = timeSeconds;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    // state must be non-null here. A frame built with only a FRAME_TYPE or an
                    // ACSProto_Msg has no state, and encoding it as IND or SET would throw
                    // NullPointerException on getProtoVal.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,getWorkingState().getProtoVal());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,getTimeSeconds());
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    // The state byte comes first, then the UI32 time, matching encode. An unknown
                    // state byte such as 9 maps to State_ERROR, and the time is still read so the
                    // position stays aligned.
                    state = ACSWorkingState.fromProtoVal(getter.getNextFieldInt(FIELD_CODER_TYPE.UI8));
                    timeSeconds = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    break;
            }
        }

        public int getTimeSeconds() {
            return timeSeconds;
        }

        public ACSWorkingState getWorkingState() {
            return state;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSWorkingState_REQ;
                case IND:
                    return ACSProto_Msg.ACSWorkingInfo_IND;
                case SET:
                    return ACSProto_Msg.ACSWorkingInfo_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Carries four settings, which go on the wire as pulses100m (UI16), simulationSpeed_kmh_x100
     * (UI32), speedSource (UI8) and the isAutoChangeSrc2Navi flag (UI8), for both IND and SET. A
     * REQ has no fields.
     */
    public static class ACS_Frame_ACSSettings extends ACS_Frame {
        int pulses100m;
        int simulationSpeed_kmh_x100;
        int speedSource;
        boolean isAutoChangeSrc2Navi;

        public ACS_Frame_ACSSettings(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_ACSSettings(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * The parameter order differs from the wire order: speedSource is the first argument here
         * but the third field encoded.
         */
        public ACS_Frame_ACSSettings(FRAME_TYPE fType, int speedSource, int pulses100m, int simulationSpeed_kmh_x100, boolean isAutoChangeSrc2Navi) {
            super(fType);
            this.pulses100m = pulses100m;
            this.speedSource = speedSource;
            this.simulationSpeed_kmh_x100 = simulationSpeed_kmh_x100;
            this.isAutoChangeSrc2Navi = isAutoChangeSrc2Navi;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,this.pulses100m);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,this.simulationSpeed_kmh_x100);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.speedSource);
                    // The flag is sent as 1 or 0. decode treats any nonzero byte as true, so 2
                    // also reads back as true.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(isAutoChangeSrc2Navi ? 1 : 0));
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    pulses100m = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    simulationSpeed_kmh_x100 = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    speedSource = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    isAutoChangeSrc2Navi = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)!=0;
                    break;
            }
        }

        public int getPulses100m() {
            return pulses100m;
        }

        public int getSimulationSpeed_kmh_x100() {
            return simulationSpeed_kmh_x100;
        }

        public int getSpeedSource() {
            return speedSource;
        }

        public boolean isAutoChangeSrc2Navi() {
            return isAutoChangeSrc2Navi;
        }

        public void setAutoChangeSrc2Navi(boolean autoChangeSrc2Navi) {
            isAutoChangeSrc2Navi = autoChangeSrc2Navi;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSSettings_REQ;
                case IND:
                    return ACSProto_Msg.ACSSettings_IND;
                case SET:
                    return ACSProto_Msg.ACSSettings_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * The two directions differ for this class. encode writes the speed only for SET, and decode
     * reads it only for IND, so encoding an IND and decoding a SET both leave the payload empty.
     */
    public static class ACS_Frame_Speed extends ACS_Frame {
        int speedValue_kmh_x100;

        public ACS_Frame_Speed(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Speed(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * The speed is stored exactly as given, with no scaling; the caller supplies it in the
         * units its field name states.
         */
        public ACS_Frame_Speed(FRAME_TYPE fType, int speed) {
            super(fType);
            this.speedValue_kmh_x100 = speed;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,this.speedValue_kmh_x100);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                    speedValue_kmh_x100 = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    break;
            }
        }

        public int getSpeedValue_kmh_x100() {
            return speedValue_kmh_x100;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSSpeed_REQ;
                case IND:
                    return ACSProto_Msg.ACSSpeed_IND;
                case SET:
                    return ACSProto_Msg.ACSSpeed_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Area values held as floats, with -1.0f as the marker the code maps to and from -1. On the
     * wire each value is a UI32 integer 100 times larger: encode multiplies by 100, and decode
     * divides by 100.
     */
    public static class ACS_Frame_Area extends ACS_Frame {
        float areaCurrent_ha;
        /**
         * The three statistics start at -1.0f, so a SET built without calling their setters sends
         * -1 for each rather than 0. areaCurrent_ha has no initialiser and starts at 0.
         */
        float areaStats1_ha = -1.0f;
        float areaStats2_ha = -1.0f;
        float areaStatsTotal_ha = -1.0f;

        public ACS_Frame_Area(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Area(ACSProto_Msg msg) {
            super(msg);
        }

        public ACS_Frame_Area(FRAME_TYPE fType, float area) {
            super(fType);
            areaCurrent_ha = area;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case SET:
                    // A SET always sends -1 in the first slot, whatever areaCurrent_ha holds; the
                    // three slots after it carry the statistics.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32, -1);
                    // Scaling example: 12.345f times 100.0 is about 1234.5, and the int cast drops
                    // the fraction, giving 1234. Any negative value, not only -1.0f, is sent as
                    // -1.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32, ((areaStats1_ha >= 0) ? (int)(areaStats1_ha * 100.0) : -1));
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32, ((areaStats2_ha >= 0) ? (int)(areaStats2_ha * 100.0) : -1));
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32, ((areaStatsTotal_ha >= 0) ? (int)(areaStatsTotal_ha * 100.0) : -1));
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                    // The raw integer is converted to float and then divided, so raw 1234 gives
                    // 12.34f, while a raw -1 keeps the -1.0f marker. The same steps repeat for
                    // each of the three statistics below, in wire order.
                    areaCurrent_ha = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    if (areaCurrent_ha != -1)
                        areaCurrent_ha /= 100.0f;
                    else
                        areaCurrent_ha = -1.0f;

                    areaStats1_ha = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    if (areaStats1_ha != -1)
                        areaStats1_ha /= 100.0f;
                    else
                        areaStats1_ha = -1.0f;

                    areaStats2_ha = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    if (areaStats2_ha != -1)
                        areaStats2_ha /= 100.0f;
                    else
                        areaStats2_ha = -1.0f;

                    areaStatsTotal_ha = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    if (areaStatsTotal_ha != -1)
                        areaStatsTotal_ha /= 100.0f;
                    else
                        areaStatsTotal_ha = -1.0f;
                    break;
            }
        }

        public float getAreaCurrentHa() {
            return areaCurrent_ha;
        }

        public float getAreaStats1_ha() {
            return areaStats1_ha;
        }

        public float getAreaStats2_ha() {
            return areaStats2_ha;
        }

        public float getAreaStatsTotal_ha() {
            return areaStatsTotal_ha;
        }

        /**
         * Only the two partial statistics have setters. The total is set only by decode, and the
         * current area only by decode or the constructor.
         */
        public void setAreaStats1_ha(float areaStats1_ha) {
            this.areaStats1_ha = areaStats1_ha;
        }

        public void setAreaStats2_ha(float areaStats2_ha) {
            this.areaStats2_ha = areaStats2_ha;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSArea_REQ;
                case IND:
                    return ACSProto_Msg.ACSArea_IND;
                case SET:
                    return ACSProto_Msg.ACSArea_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * A REQ carries only counterType. IND and SET carry type, state, value, refresh time and
     * progress time, in that order. Only IND is decoded, so calling decode on a SET or REQ frame
     * leaves every field unchanged.
     */
    public static class ACS_Frame_Counter extends ACS_Frame {
        int counterType;
        int state;
        int value;

        public ACS_Frame_Counter(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Counter(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * The argument order, refresh time before progress time, matches the wire order of those
         * two fields, though the body assigns them in the other order.
         */
        public ACS_Frame_Counter(FRAME_TYPE fType, int counterType, int state, int value, int refreshTime_ms, int progressTime_ms) {
            super(fType);
            this.progressTime_ms = progressTime_ms;
            this.refreshTime_ms = refreshTime_ms;
            this.state = state;
            this.counterType = counterType;
            this.value = value;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case REQ:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.counterType);
                    break;
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,getCounterType());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,getState());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,getValue());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,getRefreshTime_ms());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,getProgressTime_ms());
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                    counterType = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    state = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    value = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    refreshTime_ms = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    progressTime_ms = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    break;
            }
        }

        public int getCounterType() {
            return counterType;
        }

        public int getProgressTime_ms() {
            return progressTime_ms;
        }

        public int getRefreshTime_ms() {
            return refreshTime_ms;
        }

        public int getState() {
            return state;
        }

        public int getValue() {
            return value;
        }

        /**
         * These fields are declared after the getters that read them. Java does not care about
         * field order here because neither field has an initialiser, so they behave like the
         * fields above.
         */
        int progressTime_ms;
        int refreshTime_ms;

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSCounter_REQ;
                case IND:
                    return ACSProto_Msg.ACSCounter_IND;
                case SET:
                    return ACSProto_Msg.ACSCounter_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Wire order for IND and SET: resetReason UI8, uptime UI32, wifiMode UI8, apRssi I8,
     * naviConnectionStatus UI8 and naviConnectionUptime UI32. apRssi uses the signed form, so a
     * reading such as -70 survives the round trip.
     */
    public static class ACS_Frame_Diagnostic extends ACS_Frame {
        int wifiMode;
        int resetReason;
        int uptime;
        int apRssi;
        boolean naviConnectionStatus;
        int naviConnectionUptime;

        public ACS_Frame_Diagnostic(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Diagnostic(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * Only resetReason, apRssi and uptime are set here. wifiMode, naviConnectionStatus and
         * naviConnectionUptime keep their defaults of 0, false and 0, and are encoded with those
         * values.
         */
        public ACS_Frame_Diagnostic(FRAME_TYPE fType, int resetReason, int apRssi, int uptime) {
            super(fType);
            this.resetReason = resetReason;
            this.apRssi = apRssi;
            this.uptime = uptime;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.resetReason);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,this.uptime);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.wifiMode);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.I8,this.apRssi);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(naviConnectionStatus ? 1 : 0));
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,this.naviConnectionUptime);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    resetReason = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    uptime = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    wifiMode = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    apRssi = getter.getNextFieldInt(FIELD_CODER_TYPE.I8);
                    // Any status value above 0 sets the connected flag.
                    naviConnectionStatus = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)>0;
                    naviConnectionUptime = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    break;
            }
        }

        public int getApRssi() {
            return apRssi;
        }

        public int getNaviConnectionUptime() {
            return naviConnectionUptime;
        }

        public int getResetReason() {
            return resetReason;
        }

        public int getUptime() {
            return uptime;
        }

        public int getWifiMode() {
            return wifiMode;
        }

        public boolean isNaviConnectionStatus() {
            return naviConnectionStatus;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSDiagnostic_REQ;
                case IND:
                    return ACSProto_Msg.ACSDiagnostic_IND;
                case SET:
                    return ACSProto_Msg.ACSDiagnostic_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Three UI8 fields, deviceType, alarmType and alarmState, in that order for both IND and SET;
     * a REQ has no fields.
     */
    public static class ACS_Frame_Alarm extends ACS_Frame {
        int deviceType;
        int alarmType;
        int alarmState;

        public ACS_Frame_Alarm(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Alarm(FRAME_TYPE fType, int deviceType, int alarmType, int alarmState) {
            super(fType);
            this.deviceType = deviceType;
            this.alarmType = alarmType;
            this.alarmState = alarmState;
        }

        public ACS_Frame_Alarm(ACSProto_Msg msg) {
            super(msg);
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.deviceType);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.alarmType);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,this.alarmState);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    deviceType = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    alarmType = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    alarmState = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    break;
            }
        }

        public int getAlarmState() {
            return alarmState;
        }

        public int getAlarmType() {
            return alarmType;
        }

        public int getDeviceType() {
            return deviceType;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSAlarm_REQ;
                case IND:
                    return ACSProto_Msg.ACSAlarm_IND;
                case SET:
                    return ACSProto_Msg.ACSAlarm_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Network and AOG settings that are exchanged with the device and mirrored in
     * SharedPreferences. setDataFromSharedPreference fills the fields from stored values or
     * resource defaults, encode sends them, decode replaces them from a received frame, and
     * setDataToSharedPreference stores them back.
     */
    public static class ACS_Frame_SpecialSettings extends ACS_Frame {
        public boolean dhcp_state;
        public _IpAddr ipAddress;
        public _IpAddr netmask;
        public _IpAddr gateway;
        public boolean isAPdisabled;
        public int STAtimeout_sec;
        public String ssid;
        public String password;
        public boolean isAOGenabled;

        public ACS_Frame_SpecialSettings(FRAME_TYPE fType) {
            super(fType);
        }

        /**
         * Loads every field from the preferences at construction, so the frame can be encoded
         * straight away. With null Resources the load is skipped and the three address fields stay
         * null.
         */
        public ACS_Frame_SpecialSettings(FRAME_TYPE fType, SharedPreferences sharedPref, Resources res) {
            super(fType);
            setDataFromSharedPreference(sharedPref,res);
        }

        public ACS_Frame_SpecialSettings(ACSProto_Msg msg) {
            super(msg);
        }

        public void setDataFromSharedPreference(SharedPreferences sharedPref, Resources res) {
            // Without Resources no key or default can be looked up, so the method returns and
            // leaves every field as it was.
            if (res==null)
                return;

            {
                // Boolean defaults are kept as string resources and parsed with
                // Boolean.parseBoolean, which returns true only for the text true in any letter
                // case; any other text gives false.
                isAPdisabled = sharedPref.getBoolean(res.getString(R.string.pref_key_special_settings_wifi_cfg_disable_AP),
                        Boolean.parseBoolean(res.getString(R.string.pref_default_value_special_settings_wifi_cfg_disable_AP)));
                ssid = sharedPref.getString(res.getString(R.string.pref_key_special_settings_wifi_cfg_ssid),
                        res.getString(R.string.pref_default_value_special_settings_wifi_cfg_ssid));
                password = sharedPref.getString(res.getString(R.string.pref_key_special_settings_wifi_cfg_password),
                        res.getString(R.string.pref_default_value_special_settings_wifi_cfg_password));
                // The timeout is kept as a string preference and parsed here. Text that is not a
                // whole number makes Integer.parseInt throw NumberFormatException, which aborts
                // the rest of the load.
                STAtimeout_sec = Integer.parseInt(sharedPref.getString(res.getString(R.string.pref_key_special_settings_wifi_cfg_STA_timeout),
                        res.getString(R.string.pref_default_value_special_settings_wifi_cfg_STA_timeout)));
                // Each address string is split into octets at once by the _IpAddr constructor. A
                // stored address with a non-numeric part therefore throws NumberFormatException
                // here, during the load.
                ipAddress = new _IpAddr(sharedPref.getString(res.getString(R.string.pref_key_special_settings_wifi_cfg_ip_address),
                        res.getString(R.string.pref_default_value_special_settings_wifi_cfg_ip_address)));
                netmask = new _IpAddr(sharedPref.getString(res.getString(R.string.pref_key_special_settings_wifi_cfg_netmask),
                        res.getString(R.string.pref_default_value_special_settings_wifi_cfg_netmask)));
                gateway = new _IpAddr(sharedPref.getString(res.getString(R.string.pref_key_special_settings_wifi_cfg_gateway),
                        res.getString(R.string.pref_default_value_special_settings_wifi_cfg_gateway)));
                dhcp_state = sharedPref.getBoolean(res.getString(R.string.pref_key_special_settings_wifi_cfg_dhcp_state),
                        Boolean.parseBoolean(res.getString(R.string.pref_default_value_special_settings_wifi_cfg_dhcp_state)));
                isAOGenabled = sharedPref.getBoolean(res.getString(R.string.pref_key_special_settings_AOG_enable),
                        Boolean.parseBoolean(res.getString(R.string.pref_default_value_special_settings_AOG_enable)));
            }
        }

        /**
         * Writes every field back under the keys used for loading. The three address fields must
         * be non-null, so call this only after a load or a decode. An address string that
         * Ipv4InputFilter.isValidIpv4 rejects is replaced by its resource default instead of being
         * stored.
         */
        public void setDataToSharedPreference(SharedPreferences sharedPref, Resources res) {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putBoolean(res.getString(R.string.pref_key_special_settings_wifi_cfg_disable_AP),
                    isAPdisabled);
            sharedPrefEditor.putString(res.getString(R.string.pref_key_special_settings_wifi_cfg_ssid),
                    ssid);
            sharedPrefEditor.putString(res.getString(R.string.pref_key_special_settings_wifi_cfg_password),
                    password);
            sharedPrefEditor.putString(res.getString(R.string.pref_key_special_settings_wifi_cfg_STA_timeout),
                    Integer.toString(STAtimeout_sec));
            sharedPrefEditor.putString(res.getString(R.string.pref_key_special_settings_wifi_cfg_ip_address),
                    Ipv4InputFilter.isValidIpv4(ipAddress.str)?ipAddress.str:res.getString(R.string.pref_default_value_special_settings_wifi_cfg_ip_address));
            sharedPrefEditor.putString(res.getString(R.string.pref_key_special_settings_wifi_cfg_netmask),
                    Ipv4InputFilter.isValidIpv4(netmask.str)?netmask.str:res.getString(R.string.pref_default_value_special_settings_wifi_cfg_netmask));
            sharedPrefEditor.putString(res.getString(R.string.pref_key_special_settings_wifi_cfg_gateway),
                    Ipv4InputFilter.isValidIpv4(gateway.str)?gateway.str:res.getString(R.string.pref_default_value_special_settings_wifi_cfg_gateway));
            sharedPrefEditor.putBoolean(res.getString(R.string.pref_key_special_settings_wifi_cfg_dhcp_state),
                    dhcp_state);
            sharedPrefEditor.putBoolean(res.getString(R.string.pref_key_special_settings_AOG_enable),
                    isAOGenabled);

            // commit writes the changes synchronously, so they are stored before this method
            // returns.
            sharedPrefEditor.commit();
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    // The AP flag is sent as 1 when disabled and as 2 otherwise. decode treats
                    // only 1 as disabled, so a received 0 or 2 both mean enabled.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, isAPdisabled ? 1 : 2);
                    // After the AP flag come the timeout (UI16), ssid, password, the DHCP flag,
                    // four UI8 octets each for address, netmask and gateway, and the AOG flag
                    // last. decode reads the same sequence.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16, STAtimeout_sec);
                    adder.addNextFieldString(ssid);
                    adder.addNextFieldString(password);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, dhcp_state ? 1 : 0);
                    // Each octet is also written to the debug log under TAG as it is added. The
                    // loops rely on bytes holding exactly four entries, which both _IpAddr
                    // constructors ensure.
                    for (int i = 0; i < 4; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, ipAddress.bytes[i]);
                        AppLog.debug(TAG, " " + ipAddress.bytes[i]);
                    }

                    for (int i = 0; i < 4; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, netmask.bytes[i]);
                        AppLog.debug(TAG, " " + netmask.bytes[i]);
                    }

                    for (int i = 0; i < 4; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, gateway.bytes[i]);
                        AppLog.debug(TAG, " " + gateway.bytes[i]);
                    }
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(isAOGenabled?1:0));
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    // One scratch array serves all three addresses. _IpAddr(int[]) copies it with
                    // Arrays.copyOf, so refilling it for the netmask and gateway leaves the
                    // earlier address unchanged.
                    int octets[] = new int[4];

                    isAPdisabled = (getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) == 1);
                    STAtimeout_sec = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    ssid = getter.getNextFieldString();
                    password = getter.getNextFieldString();
                    dhcp_state = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) > 0;

                    for (int i = 0; i < 4; i++) {
                        octets[i] = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    }
                    // Building the address from octets also rebuilds its dotted string, so str and
                    // bytes agree after decode, as setDataToSharedPreference needs.
                    ipAddress = new _IpAddr(octets);

                    for (int i = 0; i < 4; i++) {
                        octets[i] = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    }
                    netmask = new _IpAddr(octets);

                    for (int i = 0; i < 4; i++) {
                        octets[i] = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    }
                    gateway = new _IpAddr(octets);

                    isAOGenabled = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) > 0;
                    break;
            }
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        /**
         * The default branch returns null rather than ERROR_FRAME. The three FRAME_TYPE values are
         * all covered by cases, and a null argument throws NullPointerException from the switch
         * itself.
         */
        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSSpecialSettings_REQ;
                case IND:
                    return ACSProto_Msg.ACSSpecialSettings_IND;
                case SET:
                    return ACSProto_Msg.ACSSpecialSettings_SET;
                default:
                    return null;
            }
        }

        /**
         * Holds one IPv4 address both as four octets and as dotted text; each constructor brings
         * the two forms into agreement. The public fields can be changed directly, and they stay
         * out of step until one of the conversion methods is called. As a non-static inner class
         * it needs an enclosing ACS_Frame_SpecialSettings, which the frame's own methods supply.
         */
        public class _IpAddr {
            public int bytes[] = new int[4];
            public String str;

            public _IpAddr(String str) {
                this.str = str;
                ipAddressStrTo32();
            }

            /**
             * Arrays.copyOf always yields four entries: a shorter array is padded with zeros, a
             * longer one is cut at four, and the caller's array is not shared.
             */
            public _IpAddr(int[] bytes) {
                this.bytes = Arrays.copyOf(bytes, 4);
                ipAddress32ToStr();
            }

            /**
             * Joins the octets with dots, e.g. {10, 0, 0, 1} gives 10.0.0.1. Octet values are
             * written as they are, with no range check.
             */
            public void ipAddress32ToStr() {
                this.str = "";
                for (int i=0; i<4; i++) {
                    this.str = this.str.concat(Integer.toString(this.bytes[i]));
                    if (i<3)
                        this.str = this.str.concat(".");
                }
            }

            /**
             * bytes is zeroed first, so an address with fewer than four parts leaves the missing
             * octets at 0; 10.0.1 gives {10, 0, 1, 0}. Each part is masked to its low eight bits,
             * so 300 becomes 44. A fifth part would index past bytes and throw, and a non-numeric
             * part makes parseInt throw.
             */
            public void ipAddressStrTo32() {
                Arrays.fill(this.bytes, 0);
                String[] parts = this.str.split("\\."); // String array, each element is text between dots
                for (int i=0; i<parts.length; i++) {
                    this.bytes[i] = (Integer.parseInt(parts[i]) & 0xFF);
                }
            }
        }

        /**
         * Lists each setting on its own line. A null address prints as empty text instead of
         * throwing.
         */
        @Override
        public String toString() {
            return "isAPdisabled: " + isAPdisabled + '\n' +
                    "dhcp_state: " + dhcp_state + '\n' +
                    "ssid: " + ssid + '\n' +
                    "password: " + password + '\n' +
                    "ipAddress: " + ((ipAddress!=null)?ipAddress.str:"") + '\n' +
                    "netmask: " + ((netmask!=null)?netmask.str:"") + '\n' +
                    "gateway:  " + ((gateway!=null)?gateway.str:"") + '\n' +
                    "STAtimeout_sec: " + STAtimeout_sec + '\n' +
                    "is AOG:" + isAOGenabled
                    ;
        }
    }

    /**
     * Seven fields, read and written in the same order for IND and SET. All are UI8 except
     * dop_h_x100, which is UI32. A REQ has no fields.
     */
    public static class ACS_Frame_GPS_Info extends ACS_Frame {
        int valid;
        int module_type;
        int dop_h_x100;
        int fix;
        int fix_mode;
        int sats_in_use;
        int sats_in_view;

        public ACS_Frame_GPS_Info(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_GPS_Info(ACSProto_Msg msg) {
            super(msg);
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    valid = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    module_type = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    dop_h_x100 = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    fix = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    fix_mode = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    sats_in_use = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    sats_in_view = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    break;
            }
        }


        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,valid);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,module_type);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,dop_h_x100);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,fix);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,fix_mode);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,sats_in_use);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,sats_in_view);
                    break;
            }
        }

        public int getValid() {
            return valid;
        }

        public int getModule_type() {
            return module_type;
        }

        public int getDop_h_x100() {
            return dop_h_x100;
        }

        public int getFix() {
            return fix;
        }

        public int getFix_mode() {
            return fix_mode;
        }

        public int getSats_in_use() {
            return sats_in_use;
        }

        public int getSats_in_view() {
            return sats_in_view;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSGPSInfo_REQ;
                case IND:
                    return ACSProto_Msg.ACSGPSInfo_IND;
                case SET:
                    return ACSProto_Msg.ACSGPSInfo_SET;
                default:
                    return null;
            }
        }
    }

    /**
     * Treatment setting held in a ClampedValue. On the wire it is value (UI16), tankLevel (UI16)
     * and the automatic flag (UI8), in that order, for IND and SET.
     */
    public static class ACS_Frame_SprayTreatmentSett extends ACS_Frame {
        ClampedValue treat = new ClampedValue();

        public ACS_Frame_SprayTreatmentSett(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_SprayTreatmentSett(ACSProto_Msg msg) {
            super(msg);
        }

        public ACS_Frame_SprayTreatmentSett(FRAME_TYPE fType, int value, int tankLevel, boolean automatic) {
            // The automatic flag is set before setValue and tankLevel, the same order decode uses
            // below.
            super(fType);
            treat.automatic = automatic;
            treat.setValue(value);
            // The tank level is stored directly and does not go through setValue.
            treat.tankLevel = tankLevel;
        }

        /**
         * The fields are copied into this frame's own ClampedValue, so later changes to the
         * caller's object do not alter the frame. The value goes through setValue, while tankLevel
         * is assigned directly.
         */
        public ACS_Frame_SprayTreatmentSett(FRAME_TYPE fType, ClampedValue treat) {
            super(fType);
            this.treat.automatic = treat.automatic;
            this.treat.setValue(treat.value);
            this.treat.tankLevel = treat.tankLevel;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,this.treat.value);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,this.treat.tankLevel);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(treat.automatic ? 1 : 0));
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    // All three fields are read into locals before treat is touched. This lets the
                    // wire order, value first, differ from the order in which the values are
                    // applied to the ClampedValue.
                    int value,tankLevel;
                    boolean automatic;

                    value = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    tankLevel = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    automatic = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) > 0;

                    treat.automatic = automatic;
                    treat.setValue(value);
                    treat.tankLevel = tankLevel;
                    break;
            }
        }

        /**
         * Returns the frame's own ClampedValue rather than a copy, so changes made through it
         * alter what a later encode sends.
         */
        public ClampedValue getTreatmentSett() {
            return treat;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.SPRAYSettTreatment_REQ;
                case IND:
                    return ACSProto_Msg.SPRAYSettTreatment_IND;
                case SET:
                    return ACSProto_Msg.SPRAYSettTreatment_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * A REQ carries only sectionNbr. IND and SET add the on/off flag and a time byte, all three as
     * UI8.
     */
    public static class ACS_Frame_SpraySectionOnOff extends ACS_Frame {
        boolean onOff;
        int sectionNbr;
        int timeMsX100;

        public ACS_Frame_SpraySectionOnOff(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_SpraySectionOnOff(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * Sets only sectionNbr, the one field a REQ encodes; onOff stays false and timeMsX100
         * stays 0.
         */
        public ACS_Frame_SpraySectionOnOff(FRAME_TYPE fType, int sectionNbr) {
            super(fType);
            this.sectionNbr = sectionNbr;
        }

        public ACS_Frame_SpraySectionOnOff(FRAME_TYPE fType, int sectionNbr, boolean onOff, int timeMs) {
            super(fType);
            this.sectionNbr = sectionNbr;
            this.onOff = onOff;
            // timeMs is stored without scaling and later encoded as a single UI8.
            this.timeMsX100 = timeMs;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case REQ:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,sectionNbr);
                    break;
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,sectionNbr);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(onOff ? 1 :0));
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,timeMsX100);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                // Unlike most frames in this file, a REQ of this class is also decoded; it reads
                // only the section number.
                case REQ:
                    sectionNbr = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    break;
                case IND:
                case SET:
                    sectionNbr = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    onOff = (getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) > 0);
                    timeMsX100 = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    break;
            }
        }

        public boolean getOnOff() {
            return onOff;
        }

        public int getSectionNbr() {
            return sectionNbr;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.SPRAYSectionOnOff_REQ;
                case IND:
                    return ACSProto_Msg.SPRAYSectionOnOff_IND;
                case SET:
                    return ACSProto_Msg.SPRAYSectionOnOff_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }

        @Override
        public String toString() {
            return "ACS_Frame_SpraySectionOnOff{" +
                    " sectionNbr=" + getSectionNbr() +
                    " onOff=" + getOnOff() +
                    "}";
        }
    }

    /**
     * Sprayer machine settings held in a SprayerSettings object. The wire layout puts the first 16
     * nozzle counts at the start, and the counts from index 16 up to NozzleBeam.MAX_BEAM_SEGMENTS
     * near the end, just before minTreatmentSpeed. The beam, flow, valve, PID, tank and switch
     * settings sit between the two blocks.
     */
    public static class ACS_Frame_SpraySettMachine extends ACS_Frame {
        SprayerSettings settings;

        public ACS_Frame_SpraySettMachine(FRAME_TYPE fType) {
            super(fType);
            settings = new SprayerSettings();
        }

        /**
         * Keeps the caller's SprayerSettings by reference, not as a copy. encode therefore sends
         * that object's state as it is when encode runs, and decode on this frame overwrites the
         * caller's object.
         */
        public ACS_Frame_SpraySettMachine(FRAME_TYPE fType, SprayerSettings settings) {
            super(fType);
            this.settings = settings;
        }

        public ACS_Frame_SpraySettMachine(ACSProto_Msg msg) {
            super(msg);
            settings = new SprayerSettings();
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    // nozzle counts beyond the 48 stored slots are sent as -1
                    for (int i=0; i<16; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(i < NozzleBeam.MAX_BEAM_SEGMENTS) ? settings.beam.nozzleCounts[i] : -1);
                    }

                    // When MAX_BEAM_SEGMENTS is at least 16, the 16 leading counts are followed by
                    // 19 fields up to autoChangeSrc2Navi, then the remaining counts and
                    // minTreatmentSpeed, making MAX_BEAM_SEGMENTS plus 20 fields in all. decode
                    // reads the identical sequence, so a new field must be added at the same place
                    // in both.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,settings.beam.nozzleSpacing);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.beam.sectionCount);

                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,settings.flowPulsesPerLiter);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,settings.sampleTimeMs);

                    // Booleans are sent as 1 or 0; decode maps any value above 0 back to true.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.springValves?1:0);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.extSwitchMode);

                    // The three PID gains are sent as UI16 integers with no scaling in this frame.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,settings.pid.proportional);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,settings.pid.integral);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,settings.pid.derivative);

                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,settings.tankCapacity);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,settings.tankAlarm);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.doseChangeValue);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.beam.sectionGroups);
                    // unused fields, sent as zero
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,0);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,0);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.mainAutoClose?1:0);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.ctrlAllSections?1:0);

                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.mainSwitchMode);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.autoChangeSrc2Navi?1:0);

                    // Second block of nozzle counts, for indexes 16 up to MAX_BEAM_SEGMENTS minus
                    // 1. The loop bound keeps every index within the stored slots.
                    for (int i=16; i<NozzleBeam.MAX_BEAM_SEGMENTS; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,(i < NozzleBeam.MAX_BEAM_SEGMENTS) ? settings.beam.nozzleCounts[i] : -1);
                    }

                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,settings.minTreatmentSpeed);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    for (int i=0; i<16; i++) {
                        // Each received count is passed to setNozzleCount together with its index,
                        // 0 to 15 in this loop.
                        settings.beam.setNozzleCount(i,getter.getNextFieldInt(FIELD_CODER_TYPE.UI8));
                    }

                    settings.beam.nozzleSpacing = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    // updateTotalWidth is called after nozzleSpacing and again after sectionCount,
                    // so the beam recomputes once each of these two inputs holds its received
                    // value.
                    settings.beam.updateTotalWidth();
                    settings.beam.sectionCount = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    settings.beam.updateTotalWidth();
                    settings.flowPulsesPerLiter = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    settings.sampleTimeMs = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);

                    settings.springValves = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)>0;
                    settings.extSwitchMode = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);

                    settings.pid.proportional = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    settings.pid.integral = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    settings.pid.derivative = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);

                    settings.tankCapacity = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    settings.tankAlarm = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    settings.doseChangeValue = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);

                    settings.beam.sectionGroups = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    // unused fields, skipped
                    getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    // The two spare reads above must stay even though their values are discarded.
                    // Removing them would shift mainAutoClose and every later field onto the wrong
                    // position.
                    settings.mainAutoClose = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)>0;
                    settings.ctrlAllSections = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)>0;

                    settings.mainSwitchMode = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    settings.autoChangeSrc2Navi = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8)>0;

                    for (int i=16; i<NozzleBeam.MAX_BEAM_SEGMENTS; i++) {
                        settings.beam.setNozzleCount(i,getter.getNextFieldInt(FIELD_CODER_TYPE.UI8));
                    }

                    settings.minTreatmentSpeed = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    break;
            }
        }

        public SprayerSettings getMachineSettings() {
            return settings;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.SPRAYSettMachine_REQ;
                case IND:
                    return ACSProto_Msg.SPRAYSettMachine_IND;
                case SET:
                    return ACSProto_Msg.SPRAYSettMachine_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }

        @Override
        public String toString() {
            return settings.toString();
        }
    }

    /**
     * Treatment readings sent in this wire order for IND and SET: flow_l_ha, tank_l, a signed
     * controlValveState, the main auto-close flag, flow_ml_min, sectionSrc, pressureState and
     * pressureBarx100. A REQ has no fields.
     */
    public static class ACS_Frame_SprayTreatmentState extends ACS_Frame {
        int flow_l_ha;
        int tank_l;
        int controlValveState;
        boolean isMainAutoCloseActive;
        int flow_ml_min;
        int sectionSrc;
        int pressureState;
        int pressureBarx100;

        public final static int AN_SENSOR_RET_FUN_DISABLED = 0;
        public final static int AN_SENSOR_RET_OK = 1;
        public final static int AN_SENSOR_RET_ERR = 2;

        public ACS_Frame_SprayTreatmentState(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_SprayTreatmentState(ACSProto_Msg msg) {
            super(msg);
        }

        /**
         * The first argument, dose_l_ha, is stored in flow_l_ha, which encode sends as the first
         * field.
         */
        public ACS_Frame_SprayTreatmentState(FRAME_TYPE fType, int dose_l_ha, int tank_l, int ctrlValveState, boolean isMainAutoCloseActive, int flow_ml_min, int sectionSrc, int pressureState, int pressureBarx100) {
            super(fType);
            this.flow_l_ha = dose_l_ha;
            this.tank_l = tank_l;
            this.controlValveState = ctrlValveState;
            this.isMainAutoCloseActive = isMainAutoCloseActive;
            this.flow_ml_min = flow_ml_min;
            this.sectionSrc = sectionSrc;
            this.pressureState = pressureState;
            this.pressureBarx100 = pressureBarx100;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,getFlow_l_ha());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,getTank_l());
                    // controlValveState is the one signed field in this frame, sent as I8, so
                    // negative values such as -1 can be sent.
                    adder.addNextFieldInt(FIELD_CODER_TYPE.I8,getControlValveState());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,getIsMainAutoCloseActive()?1:0);
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,getFlow_ml_min());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,getSectionSrc());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI8,getPressureState());
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI16,getPressureBarx100());
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    flow_l_ha = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    tank_l = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    controlValveState = getter.getNextFieldInt(FIELD_CODER_TYPE.I8);
                    isMainAutoCloseActive = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8) != 0;
                    flow_ml_min = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    sectionSrc = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    pressureState = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    pressureBarx100 = getter.getNextFieldInt(FIELD_CODER_TYPE.UI16);
                    break;
            }
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        public int getPressureState() {
            return pressureState;
        }

        public int getPressureBarx100() {
            return pressureBarx100;
        }

        public int getFlow_l_ha() {
            return flow_l_ha;
        }

        public int getTank_l() {
            return tank_l;
        }

        public int getControlValveState() {
            return controlValveState;
        }

        public boolean getIsMainAutoCloseActive() {
            return isMainAutoCloseActive;
        }

        public int getFlow_ml_min() {
            return flow_ml_min;
        }

        public int getSectionSrc() {
            return sectionSrc;
        }

        /**
         * The two pressure fields are the only ones with setters, so they alone can be changed
         * after construction or decode, before the frame is encoded or passed on.
         */
        public void setPressureBarx100(int pressure_bar) {
            this.pressureBarx100 = pressure_bar;
        }

        public void setPressureState(int pressureState) {
            this.pressureState = pressureState;
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.SPRAYTreatState_REQ;
                case IND:
                    return ACSProto_Msg.SPRAYTreatState_IND;
                case SET:
                    return ACSProto_Msg.SPRAYTreatState_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }
    }

    /**
     * Input configuration as a fixed table of 129 UI8 entries, sent and read in index order for
     * IND and SET. A REQ has no fields. Both plain constructors allocate the table, so encode and
     * decode never meet a null array.
     */
    public static class ACS_Frame_SprayInputConfig extends ACS_Frame {
        protected int arrayConfigInputs[];

        public ACS_Frame_SprayInputConfig(FRAME_TYPE fType) {
            super(fType);
            arrayConfigInputs = new int[129];
        }

        public ACS_Frame_SprayInputConfig(ACSProto_Msg msg) {
            super(msg);
            arrayConfigInputs = new int[129];
        }

        /**
         * Copies exactly 129 entries. A shorter source array makes System.arraycopy throw
         * IndexOutOfBoundsException, a null one throws NullPointerException, and entries past
         * index 128 in a longer one are ignored.
         */
        public ACS_Frame_SprayInputConfig(FRAME_TYPE fType, int arrayConfigInputs[]) {
            super(fType);
            this.arrayConfigInputs = new int[129];

            System.arraycopy(arrayConfigInputs,0,this.arrayConfigInputs,0,this.arrayConfigInputs.length);
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    for (int i=0; i<129; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, arrayConfigInputs[i]);
                    }

                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    for (int i=0; i<129; i++) {
                        arrayConfigInputs[i] = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    }

                    break;
            }
        }

        /**
         * Returns the internal array, so writes through it change what the next encode sends.
         */
        public int[] getArrayConfigInputs() {
            return this.arrayConfigInputs;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.SprayInputConfig_REQ;
                case IND:
                    return ACSProto_Msg.SprayInputConfig_IND;
                case SET:
                    return ACSProto_Msg.SprayInputConfig_SET;
                default:
                    return null;
            }
        }
    }

    /**
     * Uses the same 129-entry UI8 layout as ACS_Frame_SprayInputConfig, but for the output table
     * and under its own codes, 0x70 to 0x72.
     */
    public static class ACS_Frame_SprayOutputConfig extends ACS_Frame {
        int arrayConfigOutputs[];

        public ACS_Frame_SprayOutputConfig(FRAME_TYPE fType) {
            super(fType);
            arrayConfigOutputs = new int[129];
        }

        public ACS_Frame_SprayOutputConfig(ACSProto_Msg msg) {
            super(msg);
            arrayConfigOutputs = new int[129];
        }

        /**
         * Same copying rule as the input table: the source must hold at least 129 entries, and any
         * beyond that are ignored.
         */
        public ACS_Frame_SprayOutputConfig(FRAME_TYPE fType, int arrayConfigOutputs[]) {
            super(fType);
            this.arrayConfigOutputs = new int[129];

            System.arraycopy(arrayConfigOutputs,0,this.arrayConfigOutputs,0,this.arrayConfigOutputs.length);
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    for (int i=0; i<129; i++) {
                        adder.addNextFieldInt(FIELD_CODER_TYPE.UI8, arrayConfigOutputs[i]);
                    }

                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    for (int i=0; i<129; i++) {
                        arrayConfigOutputs[i] = getter.getNextFieldInt(FIELD_CODER_TYPE.UI8);
                    }

                    break;
            }
        }

        public int[] getArrayConfigOutputs() {
            return this.arrayConfigOutputs;
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.SprayOutputConfig_REQ;
                case IND:
                    return ACSProto_Msg.SprayOutputConfig_IND;
                case SET:
                    return ACSProto_Msg.SprayOutputConfig_SET;
                default:
                    return null;
            }
        }

        /**
         * Prints all 129 entries in Arrays.toString form, a bracketed list separated by commas.
         */
        @Override
        public String toString() {
            return Arrays.toString(arrayConfigOutputs);
        }
    }

    /**
     * Test frame carrying a single UI32 counter for IND and SET; a REQ has no fields.
     */
    public static class ACS_Frame_Test extends ACS_Frame {
        int counter;

        public ACS_Frame_Test(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Test(ACSProto_Msg msg) {
            super(msg);
        }

        public ACS_Frame_Test(FRAME_TYPE fType, int counter) {
            super(fType);
            this.counter = counter;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                case SET:
                    adder.addNextFieldInt(FIELD_CODER_TYPE.UI32,this.counter);
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                case SET:
                    counter = getter.getNextFieldInt(FIELD_CODER_TYPE.UI32);
                    break;
            }
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSTest_REQ;
                case IND:
                    return ACSProto_Msg.ACSTest_IND;
                case SET:
                    return ACSProto_Msg.ACSTest_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }

        public int getCounter() {
            return counter;
        }
    }

    /**
     * Only IND frames carry the message string, in both encode and decode; SET and REQ frames of
     * this class have no fields.
     */
    public static class ACS_Frame_Console extends ACS_Frame {
        String message;

        public ACS_Frame_Console(FRAME_TYPE fType) {
            super(fType);
        }

        public ACS_Frame_Console(ACSProto_Msg msg) {
            super(msg);
        }

        public ACS_Frame_Console(FRAME_TYPE fType, String msg) {
            super(fType);
            this.message = msg;
        }

        @Override
        public void encode(ACS_Coder.BuffParamAdder adder) {
            switch (fType) {
                case IND:
                    adder.addNextFieldString(this.getMessage());
                    break;
            }
        }

        @Override
        public void decode(ACS_Decoder.BuffParamGetter getter) {
            switch (fType) {
                case IND:
                    message = getter.getNextFieldString();
                    break;
            }
        }

        @Override
        public void notifyListener(ACS_DecoderObserver listener) {
            if (listener!=null)
                listener.receiveFrame(this);
        }

        @Override
        public ACSProto_Msg fType2MsgType(FRAME_TYPE tmpType) {
            switch(tmpType) {
                case REQ:
                    return ACSProto_Msg.ACSConsole_REQ;
                case IND:
                    return ACSProto_Msg.ACSConsole_IND;
                case SET:
                    return ACSProto_Msg.ACSConsole_SET;
                default:
                    return ACSProto_Msg.ERROR_FRAME;
            }
        }


        public String getMessage() {
            return message;
        }
    }

    /**
     * Working states with protocol values 0 to 4. fromProtoVal maps a received value back through
     * a map filled in the static block, and getStringId picks the display string resource for each
     * state.
     */
    public static enum  ACSWorkingState {
        State_STOP(0x00),
        State_WORK(0x01),
        State_PAUSE(0x02),
        State_TEST(0x03),
        State_ERROR(0x04);

        private static java.util.Map<Integer, ACSWorkingState> list = new java.util.TreeMap<Integer, ACSWorkingState>();

        static {
            for (int i=0; i<ACSWorkingState.values().length;i++) {
                list.put(ACSWorkingState.values()[i].getProtoVal(), ACSWorkingState.values()[i]);
            }
        }

        private final int protoVal;

        private ACSWorkingState(int val) {
            protoVal = val;
        }

        public int getProtoVal() {
            return protoVal;
        }

        /**
         * State_ERROR shares the default branch, so any constant without a case of its own would
         * show the error text.
         */
        public int getStringId() {
            switch (this) {
                case State_STOP:
                    return R.string.work_state_STOP;
                case State_WORK:
                    return R.string.work_state_WORK;
                case State_PAUSE:
                    return R.string.work_state_PAUSE;
                case State_TEST:
                    return R.string.work_state_TEST;
                case State_ERROR:
                default:
                    return R.string.work_state_ERROR;
            }
        }

        /**
         * An unknown value such as 5 or 255 falls back to State_ERROR instead of null. The method
         * therefore never returns null, which ACS_Frame_WorkingInfo.encode needs when it later
         * calls getProtoVal on the state.
         */
        public static ACSWorkingState fromProtoVal(int val) {
            ACSWorkingState res;
            res = list.get(val);
            return (res!=null)?res:ACSWorkingState.State_ERROR;
        }
    }

}
