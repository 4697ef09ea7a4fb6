/*
 * Runs the link to the sprayer controller as an Android service. TcpClient carries the connection,
 * ACS_Decoder turns incoming data into frames and calls the receiveFrame overloads here, and
 * ACS_Sender writes requests through the same TcpClient. Many handlers copy frame data into
 * machineState or the shared preferences, and every handler then passes the frame to each
 * registered Handler as a Message with what=1; setServiceState sends state changes with what=2.
 * onCreate wires the receiver, decoder, poll task and preference listener, and onDestroy tears
 * them down and closes the socket. The static preferences and resources are only set between
 * onCreate and onDestroy, so frame handlers test them for null.
 */
package pl.dordero.wacs;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import app.comm.AlarmDeviceChecker;
import app.comm.ConnState;
import app.comm.ConnectionListener;
import app.comm.ConnectionState;
import app.comm.ListenerThread;
import app.comm.PrefChangeListener;
import app.comm.ServiceBinder;
import app.comm.TcpClient;
import app.comm.WifiReceiver;

import app.compat.BackgroundTask;

import app.util.DelayedRunner;
import app.util.WifiConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ClipboardUtils;

import logging.AppLog;
import logging.CrashHandler;

import sprayer.model.ClampedValue;
import sprayer.model.NozzleBeam;
import sprayer.model.SprayerData;
import sprayer.model.SprayerSettings;

import pl.dordero.wacs.ACS_Protocol.ACS_Decoder;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto;
import pl.dordero.wacs.ACS_Protocol.ACS_Sender;
import pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver;

public class CommService extends IntentService implements ConnectionListener,ACS_DecoderObserver{
    /**
     * Static, so the value outlives a single service instance; onCreate replaces it with the
     * stored controller address when preferences are available.
     */
    public static String defaultAddress ="192.168.0.1";
    public static final byte discoveryRequest[] ={(byte)0x80,(byte)0x81,(byte)0x7F,(byte)0xCA,0x3,(byte)0xCA,(byte)0xCA,0x5,0x47};

    /**
     * Static so that isAogEnabled can read settings without a service reference; assigned in
     * onCreate and set back to null in onDestroy.
     */
    public static SharedPreferences preferences;
    public static Resources resources;

    /**
     * Created in onCreate on the thread running onCreate, and used to post and later cancel
     * pollRunnable.
     */
    public Handler handler;
    public WifiReceiver wifiStateReceiver;

    /**
     * Handed out unchanged by onBind to every client that binds.
     */
    public final ServiceBinder binder= new ServiceBinder(this);
    // Copy-on-write: the screens add and remove themselves on the main thread while frames are
    // handed on from the TCP thread.
    public final CopyOnWriteArrayList<Handler> listeners = new CopyOnWriteArrayList<Handler>();

    public ListenerThread passiveDiscovery;
    public ListenerThread activeDiscovery;
    /**
     * Final, so the object listeners read stays the same; handlers overwrite its fields instead of
     * replacing it.
     */
    public final SprayerData machineState =new SprayerData();
    /**
     * Grows by one on each setConnected(true) call made while TCP is in CONNECT, and that value is
     * sent in the test indication.
     */
    public int testCounter=0;
    public boolean connected=false;
    /**
     * Only changed through setServiceState, which also stamps connectTime and informs listeners.
     */
    public ConnState serviceState = ConnState.STOPED;
    public WifiConnector wifiConnector;
    /**
     * Milliseconds from System.currentTimeMillis() when ACS_CONNECT was entered; reset to 0 by any
     * other state set through setServiceState.
     */
    public long connectTime;

    public CommService() {
        // The name is passed to IntentService as the name of its worker thread.
        super("CommService");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        AppLog.debug("ACS_CommService","Service onBind "+intent.toString());
        return binder;
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        AppLog.debug("ACS_CommService","Service onHandleIntent "+ intent.toString());
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Installed as the default for the whole process, so it catches uncaught exceptions from
        // any thread without its own handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        wifiStateReceiver=new WifiReceiver(this);
        wifiConnector =  new WifiConnector(this);

        IntentFilter intentFilter = new IntentFilter();
        // The receiver hears network state changes, Wi-Fi scan results and broadcasts with the
        // plain action "bssid".
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("bssid");
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);

        // From here on, frames decoded by decoder are delivered to the receiveFrame methods of
        // this service.
        decoder.register(this);

        handler=new Handler();
        // Queues the first run of the poll task; onDestroy removes it again with removeCallbacks.
        handler.post(pollRunnable);

        AppLog.debug("ACS_CommService", "Service onCreate");
        setServiceState(ConnState.CREATED);

        resources=getResources();
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        // The controller address, preference listener and stored machine settings are all skipped
        // when no preferences are returned.
        if (preferences!=null){
            defaultAddress=preferences.getString(resources.getString(R.string.pref_key_controller_address),defaultAddress);
            preferences.registerOnSharedPreferenceChangeListener(prefListener);
            machineState.settings.load(preferences);
        }
    }

    @Override
    public final void onDestroy() {
        // Stops queued poll runs first, so the poll does not touch the socket while it is being
        // closed.
        handler.removeCallbacks(pollRunnable);
        this.setServiceState(ConnState.STOPED);

        //Close sockets
        if (tcpClient.socket!=null) {
            try {
                AppLog.debug("ACS_TCPCommClient", "Close the socket");
                tcpClient.socket.close();
                tcpClient.socket = null;
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }
        tcpClient.running=false;

        decoder.unregister(this);
        unregisterReceiver(wifiStateReceiver);

        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
        // Cleared after the listener is removed; later frame handlers then skip their preference
        // writes because of their null checks.
        preferences=null;
        resources=null;

        AppLog.debug("ACS_CommService", "Service onDestroy");
        super.onDestroy();
    }

    /**
     * Builds a new Message for each handler, because one Message cannot be queued twice; arg1
     * carries the numeric frame type and obj the frame.
     */
    public final void notifyListeners(ACS_Proto.ACSProto_Msg msgtype, Object msg) {
        //Send msg to all registered listeners (like GUI)
        Message message;
        for (Iterator<Handler> iterator=listeners.iterator(); iterator.hasNext();) {
            Handler handler=iterator.next();
            message = new Message();
            message.what=1;
            message.arg1=msgtype.getValue();
            message.obj=msg;
            handler.sendMessage(message);
        }
    }

    /**
     * Stores the flag; only when it is true and TCP reports CONNECT does it send a test
     * indication, e.g. counter 4 becomes 5 and 5 is sent.
     */
    public final void setConnected(boolean state) {
        connected=state;
        if (connected && tcpClient!=null && tcpClient.state == ConnectionState.CONNECT) {
            if (connected) {
                testCounter++;
                sender.sendTestIND(testCounter);
            }
        }
    }

    public final void setServiceState(ConnState state) {
        // Repeated states are dropped, except WIFI_DISABLED, LOCATION_DISABLED and
        // NO_LOCATION_PERMISSONS, which are sent again even when unchanged; e.g. CREATED twice
        // yields one message, WIFI_DISABLED twice yields two.
        if (state!= this.serviceState  || state== ConnState.WIFI_DISABLED  || state== ConnState.LOCATION_DISABLED  || state== ConnState.NO_LOCATION_PERMISSONS){
            this.serviceState =state;
            if (state==ConnState.ACS_CONNECT){
                connectTime =System.currentTimeMillis();
            }else{
                connectTime =0;
            }

            ConnState currentState = this.serviceState;//Zabezpiczenie przed zmiana wartosci w trakcie wysylania wielu komunikatow

            Message message;
            for (Iterator<Handler> iterator=listeners.iterator(); iterator.hasNext();) {
                Handler handler=iterator.next();
                message = new Message();
                // what=2 marks a state change, apart from frames sent with what=1.
                message.what=2;
                message.obj=currentState;
                handler.sendMessage(message);
            }
        }
    }

    public boolean scanRequested=false;

    /**
     * Builds a SET special-settings frame from the static preferences and resources only to read
     * its flag, so it relies on onCreate having set them.
     */
    public static boolean isAogEnabled() {
        ACS_Proto.ACS_Frame_SpecialSettings msg=new ACS_Proto.ACS_Frame_SpecialSettings(ACS_Proto.FRAME_TYPE.SET,preferences,resources);
        return msg.isAOGenabled;
    }

    /**
     * scanTimeoutSeconds starts at 5 and scanWaitSeconds at 0.
     */
    public int scanTimeoutSeconds=5,scanWaitSeconds;
    public boolean scanPending=false;
    // Written by TcpClient and the Info frame, read by the poll: ACS handshake done, seconds to
    // wait before the next TCP attempt, poll ticks since the TCP link came up.
    public boolean acsConnected=false;
    public int reconnectDelay=0,retryCount=0;

    /**
     * Posted on handler in onCreate and removed in onDestroy.
     */
    public final BackgroundTask pollRunnable =new BackgroundTask(10,this);

    public final ACS_Decoder decoder =new ACS_Decoder();
    public final TcpClient tcpClient =new TcpClient(this);
    /**
     * Must stay after tcpClient: field initialisers run top to bottom, so declaring it earlier
     * would pass null to ACS_Sender.
     */
    public final ACS_Sender sender=new ACS_Sender(tcpClient);

    public final DelayedRunner outputConfigRunner =new DelayedRunner(2);
    public final DelayedRunner inputConfigRunner =new DelayedRunner(2);
    public final DelayedRunner machineSettingsRunner =new DelayedRunner(1);
    /**
     * Registered in onCreate and removed in onDestroy; commit calls in this class notify it of
     * each changed key.
     */
    public final PrefChangeListener prefListener =new PrefChangeListener(this);

    // ACS_COMM HANDLER
    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Test msg) {
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Info msg) {
        switch(msg.getfType()){
            case IND : {
                AppLog.debug("ACS_CommService", "reciverFrame ACS_Frame_Info " + msg.toString()+" proto:"+msg.getProtoVer()+
                        " model:"+msg.getDeviceModel(0)+" ver: "+msg.getVersion(0)+ " serial:"+msg.getSerialNbr(0)+
                        " inp:"+msg.getInputsCount(0)+" outp:"+msg.getOutputsCount(0)+" ain:"+msg.getAnalogInputsCount(0));

                deviceInfo.deviceModel=msg.getDeviceModel(0);
                deviceInfo.version=new String(msg.getVersion(0));
                deviceInfo.serialNbr=Integer.toString(msg.getSerialNbr(0));
                deviceInfo.inputsCount=msg.getInputsCount(0);
                deviceInfo.outputsCount=msg.getOutputsCount(0);
                deviceInfo.analogInputsCount=msg.getAnalogInputsCount(0);
                // Set before the state change, so a listener reacting to ACS_CONNECT already sees
                // acsConnected true.
                acsConnected=true;

                setServiceState(ConnState.ACS_CONNECT);
            }break;
            case SET     : break;
            default      : break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    ////////Special Call
    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_SpecialSettings msg) {
        switch(msg.getfType()){
            case IND : {
                // Skipped once onDestroy has cleared the statics; the frame is still forwarded
                // below.
                if (preferences!=null && resources!=null){
                    msg.setDataToSharedPreference(preferences,resources);
                }
            }break;
            case SET     : break;
            default      : break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Speed msg) {
        switch(msg.getfType()){
            case IND     : {
                // Stored as received, with no scaling.
                machineState.speed=msg.getSpeedValue_kmh_x100();
            }break;
            case SET     : break;
            default      : break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    public final AlarmDeviceChecker deviceInfo =new AlarmDeviceChecker();
    /**
     * Holds the count the frame reports, even above 8; slots at that index or higher from an
     * earlier frame are left untouched.
     */
    public int slaveCount=0;
    public final AlarmDeviceChecker slaveDevices[] =new AlarmDeviceChecker[8];

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_InfoSlave msg) {
        switch (msg.getfType()){
            case IND:{
                slaveCount=msg.getDevicesCount();
                AppLog.debug("ACS_CommService","reciverFrameSlave "+msg.toString()+" proto:"+msg.getProtoVer()+ " devices count:"+slaveCount);
                // With a count of 10, slots 0 to 7 are filled and the loop stops at index 8, while
                // slaveCount stays 10.
                for (int i=0;i<slaveCount;i++){
                    if (i<8){
                        AppLog.debug("ACS_CommService","model:"+msg.getDeviceModel(i)+" ver: "+msg.getVersion(i)+ " serial:"+
                                msg.getSerialNbr(i)+" inputs:"+msg.getInputsCount(i)+ " outputs:"+msg.getOutputsCount(i));

                        // A new checker replaces the slot each time instead of updating the old
                        // object.
                        slaveDevices[i]=new AlarmDeviceChecker();
                        slaveDevices[i].deviceModel=msg.getDeviceModel(i);
                        slaveDevices[i].version=new String(msg.getVersion(i));
                        slaveDevices[i].serialNbr=Integer.toString(msg.getSerialNbr(i));
                        slaveDevices[i].inputsCount=msg.getInputsCount(i);
                        slaveDevices[i].outputsCount=msg.getOutputsCount(i);
                        slaveDevices[i].analogInputsCount=msg.getAnalogInputsCount(i);
                    }else break;
                }

            }break;
            case SET     : break;
            default      : break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_GPS_Info msg) {
        // Taken from every GPS info frame, whatever its type.
        deviceInfo.moduleType=msg.getModule_type();
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Diagnostic msg) {
        notifyListeners(msg.getMsgType(),msg);
    }

    public int lastSpeedSource=0;
    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_ACSSettings msg) {
        switch(msg.getfType()){
            case IND : {
                if (preferences!=null){
                    // Formatted to two decimals from the raw value so it is stored as a string
                    // preference.
                    String simulationSpeed= ClipboardUtils.formatDecimal(msg.getSimulationSpeed_kmh_x100(),2);
                    // speedSource is updated only when preferences exist, together with the
                    // preference writes.
                    machineState.speedSource=msg.getSpeedSource();
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString(resources.getString(R.string.pref_key_speed_pulses_100m),Integer.toString(msg.getPulses100m()));
                    editor.putString(resources.getString(R.string.pref_key_speed_source),Integer.toString(msg.getSpeedSource()));
                    editor.putString(resources.getString(R.string.pref_key_speed_simulation_value), simulationSpeed);
                    editor.putBoolean(resources.getString(R.string.pref_key_auto_change_speed_src2navi),msg.isAutoChangeSrc2Navi());
                    // commit writes synchronously and fires prefListener for each key whose value
                    // changed.
                    editor.commit();
                }
            }break;
            case SET : break;
            default:break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Alarm msg) {
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Console msg) {
        switch(msg.getfType()){
            case IND: break;
            case SET: break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Area msg) {
        switch (msg.getfType()){
            case IND :{
                // Current area plus the two counters and the total, all taken from the same frame.
                machineState.area=msg.getAreaCurrentHa();
                machineState.counter1Value=msg.getAreaStats1_ha();
                machineState.counter2Value=msg.getAreaStats2_ha();
                machineState.totalValue=msg.getAreaStatsTotal_ha();
            }break;
            case SET : break;
            default:break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_WorkingInfo msg) {
        switch (msg.getfType()){
            case IND :{
                machineState.workingState=msg.getWorkingState();
                machineState.workingTime=msg.getTimeSeconds();
            }break;
            case SET : break;
            default:break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_Counter msg) {
        switch (msg.getfType()){
            case IND : break;
            case SET : break;
            default:break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_ERROR msg) {
        switch (msg.getfType()){
            case IND : break;
            case SET : break;
            default:break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_SprayInputConfig msg) {
        switch (msg.getfType()){
            // Unlike the output config, inputs are saved on SET rather than IND; entries 1 to 128
            // are written, so the array needs at least 129 elements and index 0 is ignored.
            case SET: {
                int[] inConfig=msg.getArrayConfigInputs();
                if (preferences!=null && resources!=null){
                    SharedPreferences.Editor editor=preferences.edit();
                    for (int i=1;i<129;i++) editor.putString(resources.getString(R.string.pref_key_input_function_prefix) + i,Integer.toString(inConfig[i]));
                    editor.commit();
                } else {
                    AppLog.error("ACS_CommService", "saveMsgToPreference Zapis do sharedpreference nieudany!");
                }
            }break;
            default:break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_SprayOutputConfig msg) {
        switch (msg.getfType()){
            case IND: {
                // IND only refreshes section state; SET also writes the 128 output entries to
                // preferences.
                saveOutputConfig(msg.getArrayConfigOutputs(),false);
            }break;
            case SET: {
                saveOutputConfig(msg.getArrayConfigOutputs(),true);
            }break;
            default:break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    /**
     * Resets outputs 50 to 90 to mode 3, then every cfg entry strictly between 50 and 90 becomes
     * mode 2 and a section state request is sent. E.g. cfg[7]=52 marks 52 as mode 2 and requests
     * 52. Index 0 takes part here but is not saved. Nothing is reset or requested when preferences
     * or resources are null.
     */
    public final void saveOutputConfig(int[] cfg, boolean saveToMemory){
        if (preferences!=null && resources!=null){
            SharedPreferences.Editor editor = preferences.edit();
            if (saveToMemory){
                for (int i=1;i<129;i++) editor.putString(resources.getString(R.string.pref_key_output_function_prefix) + i,Integer.toString(cfg[i]));
                editor.commit();
            }
            //Refresh all section: outputs 50..90 are section valves, mode 3 marks them unassigned
            for (int i=50;i<=90;i++) machineState.setSectionMode(i,3);
            for (int i=0;i<129;i++){
                if (cfg[i]> 50 && cfg[i]< 90){
                    machineState.setSectionMode(cfg[i],2);
                    sender.sendSectionOnOff_REQ(cfg[i]);
                }
            }
        } else {
            AppLog.error("ACS_CommService", "saveMsgToPreference Zapis do sharedpreference nieudany!");
        }
    }

    @Override
    public void receiveFrame (ACS_Proto.ACS_Frame_SpraySectionOnOff msg) {
        switch (msg.getfType()){
            case IND: {
                int secNbr=msg.getSectionNbr();
                //Section mode 4 - on, 5 - off
                int mode=(msg.getOnOff())?4:5;
                machineState.setSectionMode(secNbr,mode);
            }break;
            case SET: break;
            default:break;
        }//Switch
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_SpraySettMachine msg) {
        switch (msg.getfType()) {
            case IND: {
                // IND applies the settings without saving them, then stores the total width
                // carried by the frame.
                saveMachineSettings(msg.getMachineSettings(),false);
                //Save aditional Info
                if (preferences!=null){
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString(resources.getString(R.string.pref_key_beam_total_width_m), Float.toString(msg.getMachineSettings().beam.totalWidth));
                    editor.commit();
                }
            }break;
            case SET: {
                saveMachineSettings(msg.getMachineSettings(),true);
            }break;
            default:break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    /**
     * Copies each field into the existing machineState.settings object, then updates section modes
     * for 1 to 48 and, when saveToMemory is set, writes the values to preferences.
     */
    public final void saveMachineSettings(SprayerSettings stt, boolean saveToMemory){
        //Save to memory and machine state
        SprayerSettings current=machineState.settings;
        //Beam setting
        for (int i=0;i<NozzleBeam.MAX_BEAM_SEGMENTS;i++) current.beam.nozzleCounts[i]=stt.beam.nozzleCounts[i];
        current.beam.nozzleSpacing=stt.beam.nozzleSpacing;
        current.beam.sectionCount=stt.beam.sectionCount;
        current.beam.sectionGroups=stt.beam.sectionGroups;

        //Tank
        current.tankCapacity=stt.tankCapacity;
        current.tankAlarm=stt.tankAlarm;

        //Flow meter and speed
        current.flowPulsesPerLiter=stt.flowPulsesPerLiter;
        current.sampleTimeMs=stt.sampleTimeMs;

        //Controll PID and valve
        current.springValves=stt.springValves;
        current.extSwitchMode=stt.extSwitchMode;
        current.pid.proportional=stt.pid.proportional;
        current.pid.integral=stt.pid.integral;
        current.pid.derivative=stt.pid.derivative;
        current.doseChangeValue=stt.doseChangeValue;

        //Master Switch
        current.mainAutoClose=stt.mainAutoClose;
        current.ctrlAllSections=stt.ctrlAllSections;
        current.mainSwitchMode=stt.mainSwitchMode;

        //Naviagtion
        current.beam.updateTotalWidth();
        current.autoChangeSrc2Navi=stt.autoChangeSrc2Navi;
        current.minTreatmentSpeed=stt.minTreatmentSpeed;

        //Optimalise spray state for new section count
        for (int i=1;i<49;i++){
           if(i<= current.beam.sectionCount){
               if(machineState.getSectionMode(i)==3) {
                    machineState.setSectionMode(i,2);
                    sender.sendSectionOnOff_REQ(i);
               }
           }else {
               machineState.setSectionMode(i,3);
           }
        }

        AppLog.debug("ACS_CommService",stt.toString());
        // The error is logged only when resources are null; with no preferences, nothing is saved
        // and nothing is logged.
        if (saveToMemory){
            if (preferences!=null){
                SharedPreferences.Editor editor=preferences.edit();
                if(resources!=null){
                    //Beam setting
                    for (int i=0;i< NozzleBeam.MAX_BEAM_SEGMENTS;i++) editor.putString(resources.getString(R.string.pref_key_beam_nozzle_count_)+Integer.toString(i+1),Integer.toString(current.beam.nozzleCounts[i]));
                    // Integer division: a spacing of 505 is saved as "50".
                    editor.putString(resources.getString(R.string.pref_key_beam_nozzle_space),Integer.toString(current.beam.nozzleSpacing/10));
                    editor.putString(resources.getString(R.string.pref_key_beam_sections_count),Integer.toString(current.beam.sectionCount));
                    editor.putString(resources.getString(R.string.pref_key_beam_total_width_m), Float.toString(current.beam.totalWidth));

                    editor.putString(resources.getString(R.string.pref_key_control_coefficient), Integer.toString(current.pid.proportional));
                    editor.putString(resources.getString(R.string.pref_key_control_valves_type), Integer.toString((current.springValves)?1:0));
                    editor.putString(resources.getString(R.string.pref_key_control_is_ext_switches),Integer.toString(current.extSwitchMode));
                    editor.putBoolean(resources.getString(R.string.pref_key_auto_change_section_src2navi), current.autoChangeSrc2Navi);

                    editor.putString(resources.getString(R.string.pref_key_flow_pulses_1_liter), Integer.toString(current.flowPulsesPerLiter));
                    editor.putString(resources.getString(R.string.pref_key_tank_alarm),Integer.toString(current.tankAlarm));
                    editor.putString(resources.getString(R.string.pref_key_tank_capacity),Integer.toString(current.tankCapacity));

                    editor.putString(resources.getString(R.string.pref_key_dose_change_value),Integer.toString(current.doseChangeValue));
                    editor.putBoolean(resources.getString(R.string.pref_key_main_auto_close_value),current.mainAutoClose);
                    editor.putBoolean(resources.getString(R.string.pref_key_main_ctrl_all_sections_value),current.ctrlAllSections);
                    editor.putString(resources.getString(R.string.pref_key_control_is_main_switch),Integer.toString(current.mainSwitchMode));

                    editor.putString(resources.getString(R.string.pref_key_beam_section_groups_count), Integer.toString(current.beam.sectionGroups));

                    // Stored as a string with one decimal.
                    editor.putString(resources.getString(R.string.pref_key_control_min_treatment_speed),ClipboardUtils.formatDecimal(current.minTreatmentSpeed,1));

                    editor.commit();
                } else {
                    AppLog.error("MachineSett", "Zapis do sharedpreference nieudany!");
                }
            }
        }
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentSett msg) {
        switch (msg.getfType()){
            case IND:{
                ClampedValue val=msg.getTreatmentSett();
                ClampedValue current=machineState.treatment;
                current.tankLevel=val.tankLevel;
                // Copied into the existing treatment object so references to
                // machineState.treatment stay current; the value goes through setValue.
                current.setValue(val.value);
                current.automatic=val.automatic;
            }break;
            default:break;
        }
        notifyListeners(msg.getMsgType(),msg);
    }

    @Override
    public void receiveFrame(ACS_Proto.ACS_Frame_SprayTreatmentState msg) {
        switch (msg.getfType()){
            case IND : {
                // With a set value of 200, a flow of 199 or 201 is shown as 200, while 198 stays
                // 198.
                int flowValue=msg.getFlow_l_ha();
                int setValue=machineState.treatment.value;
                //Porownwanie flowValue+-1 na stabilnosc
                if ((flowValue+1)==setValue || (flowValue-1)==setValue) flowValue=setValue;
                machineState.actualDose=flowValue;
                // The tank level from the state frame overwrites the one set by the treatment
                // settings frame.
                machineState.treatment.tankLevel=msg.getTank_l();

                machineState.valveState=msg.getControlValveState();
                machineState.mainAutoCloseActive=msg.getIsMainAutoCloseActive();
                machineState.flow=msg.getFlow_ml_min();

                machineState.sectionSource=msg.getSectionSrc();
                machineState.sensorState=msg.getPressureState();
                machineState.sensorValue=msg.getPressureBarx100();
            }break;
            case SET:break;
            default:break;
        }

        notifyListeners(msg.getMsgType(),msg);
    }

}
