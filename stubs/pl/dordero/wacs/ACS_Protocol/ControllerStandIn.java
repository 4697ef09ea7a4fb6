/*
 * A plain stand-in for the sprayer controller device (not its firmware), used by runs and tests on
 * one machine. It serves only the address it is given (default 127.0.0.1), never broadcasts:
 *  - TCP 12000, the ACS frame protocol: the app's own ACS_Decoder reads the requests and the app's
 *    frame classes build the answers, one ACS_Coder per frame; one client at a time;
 *  - HTTP 80, /upgrade_exec: takes the multipart firmware upload and says what it received;
 *  - UDP 8888: answers the discovery probe with its own address; announce() tells port 9999.
 * Its state is public: a test sets what the device reports and reads what the app sent.
 * Alone: java ... pl.dordero.wacs.ACS_Protocol.ControllerStandIn <device type> <version> (README).
 */
package pl.dordero.wacs.ACS_Protocol;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

import pl.dordero.wacs.ACS_Protocol.ACS_Proto.*;

import sprayer.model.ClampedValue;
import sprayer.model.SprayerSettings;

public class ControllerStandIn {
    public static final int TCP_PORT = 12000, HTTP_PORT = 80, UDP_PORT = 8888, ANNOUNCE_PORT = 9999;
    public static final byte[] PROBE = {(byte) 0x80, (byte) 0x81, 0x7F, (byte) 0xCA, 0x03, (byte) 0xCA, (byte) 0xCA, 0x05, 0x47};

    // What the device says about itself (set before start, or before the app asks).
    public final String address;
    public int tcpPort = TCP_PORT, httpPort = HTTP_PORT, udpPort = UDP_PORT;
    public int deviceType;                  // 1 sprayer, 7 speedometer
    public String version;                  // e.g. "1.15.000"
    public int serial = 100001, inputs = 10, outputs = 8, analogInputs = 2;
    public boolean verbose;                 // print what it receives (main turns it on)

    // Device state: the app's SETs land here; answers and the pushes every second are built from it.
    public final boolean[] sections = new boolean[256];       // by number: 1..48 sections, 51..89 functions, 101 main
    public final ClampedValue treatment = new ClampedValue(); // value dose l/ha, tankLevel tank l
    public volatile ACSWorkingState workingState = ACSWorkingState.State_STOP;
    public volatile int workingSeconds;     // counts while WORK
    public volatile int speed = 850;        // km/h x100, pushed unless speedSource is 1 (then simSpeed)
    public volatile int pulses100m = 1000, simSpeed = 600, speedSource;
    public volatile boolean autoChangeSrc2Navi;
    public volatile SprayerSettings machine = new SprayerSettings();
    public final int[] outputConfig = new int[129], inputConfig = new int[129];
    public final ACS_Frame_SpecialSettings special = new ACS_Frame_SpecialSettings(FRAME_TYPE.IND);
    public volatile double areaHa, stats1Ha, stats2Ha, totalHa;  // sent rounded to ha x100
    public volatile int actualDose, flowMlPerMin;                 // l/ha and ml/min; the tank is treatment.tankLevel
    public volatile int areaSaves;          // "save statistics" requests (Area SET with -1 everywhere)
    public volatile int valveState, sectionSource, pressureState = 1, pressureBarX100 = 300;
    public volatile int alarmDevice = 1, alarmType, alarmState;  // answered to Alarm REQ
    public volatile int resetReason = 1, wifiMode = ACS_Proto.WIFI_MODE_AP, apRssi = -60, gpsModule = 1;
    public volatile boolean naviConnected;
    public volatile int gpsValid = 1, gpsDopX100 = 120;  // the fix pushed every 5 s
    public volatile int counterType = -1, counterValue, counterStep = 7, counterRefreshMs = 1000;
    public volatile boolean counterRunning; // calibration counter: +counterStep pulses each refresh period

    // What the app sent, besides the state above.
    public final List<ACS_Frame> received = new CopyOnWriteArrayList<ACS_Frame>();
    public final List<String> consoleCommands = new CopyOnWriteArrayList<String>();
    public volatile int lastTestCounter = -1, probes;
    public volatile byte[] upload;          // last firmware file received over HTTP
    public final Map<String, String> uploadFields = new ConcurrentHashMap<String, String>();

    private ServerSocket server;
    private DatagramSocket udp;
    private HttpServer http;
    private ScheduledExecutorService timer;
    private ScheduledFuture<?> counterTask;
    private Thread tcpThread, udpThread;
    private volatile Socket client;
    private long startedAt, counterStartedAt;
    private int ticks;

    public ControllerStandIn(int deviceType, String version) {
        this(deviceType, version, "127.0.0.1");
    }

    public ControllerStandIn(int deviceType, String version, String address) {
        this.deviceType = deviceType;
        this.version = version;
        this.address = address;
        treatment.setValue(200);
        treatment.tankLevel = 800;
        treatment.automatic = true;
        for (int i = 0; i < 5; i++) machine.beam.nozzleCounts[i] = 4;
        machine.beam.nozzleSpacing = 500;
        machine.beam.sectionCount = 5;
        machine.beam.updateTotalWidth(); // 5 x 4 nozzles, 0.5 m apart: 10 m
        machine.flowPulsesPerLiter = 600;
        machine.sampleTimeMs = 1000;
        machine.pid.proportional = 50;
        machine.tankCapacity = 1000;
        machine.tankAlarm = 50;
        machine.doseChangeValue = 10;
        machine.minTreatmentSpeed = 1;
        for (int i = 1; i <= 5; i++) outputConfig[i] = i; // outputs 1..5 drive sections 1..5
        special.ssid = "WACS";
        special.password = "password";
        special.STAtimeout_sec = 30;
        special.dhcp_state = true;
        special.ipAddress = special.new _IpAddr("192.168.1.100");
        special.netmask = special.new _IpAddr("255.255.255.0");
        special.gateway = special.new _IpAddr("192.168.1.1");
    }

    public void start() throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        startedAt = System.currentTimeMillis();
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(ip, tcpPort));
            udp = new DatagramSocket(new InetSocketAddress(ip, udpPort));
            http = HttpServer.create(new InetSocketAddress(ip, httpPort), 0);
            http.createContext("/upgrade_exec", this::upgrade);
            http.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stand-in timer"));
        timer.scheduleAtFixedRate(this::tick, 1000, 1000, TimeUnit.MILLISECONDS);
        final ServerSocket ss = server;
        final DatagramSocket us = udp;
        tcpThread = daemon(() -> acceptLoop(ss), "stand-in tcp");
        udpThread = daemon(() -> udpLoop(us), "stand-in udp");
        tcpThread.start();
        udpThread.start();
        say("controller type " + deviceType + " version " + version + " on " + address
                + ": TCP " + tcpPort + ", HTTP " + httpPort + ", UDP " + udpPort);
    }

    /** Closes every socket and thread, so start() can bind the same ports again. */
    public void stop() {
        if (timer != null) timer.shutdownNow();
        if (http != null) http.stop(0);
        close(server);
        close(client);
        if (udp != null) udp.close();
        for (Thread t : new Thread[]{tcpThread, udpThread}) {
            try {
                if (t != null) t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        timer = null;
        http = null;
        server = null;
        udp = null;
        tcpThread = udpThread = null;
    }

    public boolean isConnected() {
        return client != null;
    }

    /** Waits until the app has sent a frame of this type and returns the latest; null on timeout.
     *  Clear {@link #received} first to wait for a new one. */
    public ACS_Frame await(ACSProto_Msg msg, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; ; Thread.sleep(20)) {
            for (int i = received.size() - 1; i >= 0; i--)
                if (received.get(i).getMsgType() == msg) return received.get(i);
            if (System.currentTimeMillis() > end) return null;
        }
    }

    public synchronized void pushAlarm(int device, int type, int state) {
        alarmDevice = device;
        alarmType = type;
        alarmState = state;
        send(new ACS_Frame_Alarm(FRAME_TYPE.IND, alarmDevice, alarmType, alarmState));
    }

    public synchronized void pushDiagnostic() {
        send(diagnostic());
    }

    /** Sends the discovery reply, unasked, to the app's passive listener on port 9999. */
    public void announce() throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        byte[] reply = discoveryReply();
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(ip, 0))) {
            s.send(new DatagramPacket(reply, reply.length, ip, ANNOUNCE_PORT));
        }
    }

    // ------------------------------------------------------------------------------- TCP
    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                s.setTcpNoDelay(true);
                client = s;
                say("client " + s.getRemoteSocketAddress() + " connected");
                serve(s.getInputStream());
            } catch (IOException e) {
                // the client left, or stop() closed the sockets
            } finally {
                if (client != null) say("client left");
                client = null;
                cancelCounter();
            }
        }
    }

    /** Cuts the stream into packets (a length, its complement, sequence, CRC) so the SETs the
     *  app's classes decode only as IND can be read from their payload, then lets the decoder
     *  decode each one. */
    private void serve(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
        Requests decoder = new Requests();
        byte[] head = new byte[ACS_Proto.HEADER_SIZE];
        in.readFully(head);
        while (true) {
            if (((head[0] ^ head[2]) & 0xFF) == 0xFF && ((head[1] ^ head[3]) & 0xFF) == 0xFF) {
                int len = (head[0] & 0xFF) << 8 | (head[1] & 0xFF);
                byte[] packet = Arrays.copyOf(head, ACS_Proto.HEADER_SIZE + len);
                in.readFully(packet, ACS_Proto.HEADER_SIZE, len);
                decoder.payload = Arrays.copyOfRange(packet, ACS_Proto.HEADER_SIZE, packet.length);
                decoder.putData(packet, packet.length);
                in.readFully(head);
            } else { // not a header: move on one byte, as the app's decoder does
                System.arraycopy(head, 1, head, 0, 5);
                head[5] = in.readByte();
            }
        }
    }

    /** The app's decoder, with its one hook pointed at handle(). */
    private class Requests extends ACS_Decoder {
        byte[] payload;

        @Override
        public void notifyObservers(ACS_Frame frame) {
            handle(frame, this);
        }

        /** Speed, Area and Counter decode only their IND: read the SET's payload through it. */
        <F extends ACS_Frame> F readAs(F ind) {
            BuffParamGetter getter = new BuffParamGetter(payload, payload.length);
            getter.getMsgType();
            ind.decode(getter);
            return ind;
        }
    }

    /** Applies a SET to the state, then falls through to answer it like the matching REQ. */
    @SuppressWarnings("fallthrough")
    private synchronized void handle(ACS_Frame f, Requests in) {
        ACSProto_Msg msg = f.getMsgType();
        say("<- " + msg + describe(f));
        switch (msg) {
            case ACSInfo_REQ:
                send(info(false));
                send(gps()); // the app never asks for it; it keeps the module type
                break;
            case ACSInfoSlave_REQ:
                send(info(true));
                break;
            case ACSWorkingInfo_SET:
                ACS_Frame_WorkingInfo w = (ACS_Frame_WorkingInfo) f;
                workingState = w.getWorkingState();
                if (w.getTimeSeconds() >= 0) workingSeconds = w.getTimeSeconds();
            case ACSWorkingState_REQ:
                send(new ACS_Frame_WorkingInfo(FRAME_TYPE.IND, workingState, workingSeconds));
                break;
            case ACSSettings_SET:
                ACS_Frame_ACSSettings s = (ACS_Frame_ACSSettings) f;
                pulses100m = s.getPulses100m();
                simSpeed = s.getSimulationSpeed_kmh_x100();
                speedSource = s.getSpeedSource();
                autoChangeSrc2Navi = s.isAutoChangeSrc2Navi();
            case ACSSettings_REQ:
                send(new ACS_Frame_ACSSettings(FRAME_TYPE.IND, speedSource, pulses100m, simSpeed, autoChangeSrc2Navi));
                break;
            case ACSSpeed_SET:
                speed = in.readAs(new ACS_Frame_Speed(ACSProto_Msg.ACSSpeed_IND)).getSpeedValue_kmh_x100();
                say("   speed " + speed);
            case ACSSpeed_REQ:
                send(speedInd());
                break;
            case ACSArea_SET: // 0 clears a counter, -1 leaves it; -1 everywhere asks to save the statistics
                ACS_Frame_Area a = in.readAs(new ACS_Frame_Area(ACSProto_Msg.ACSArea_IND));
                float[] v = {a.getAreaCurrentHa(), a.getAreaStats1_ha(), a.getAreaStats2_ha(), a.getAreaStatsTotal_ha()};
                if (v[0] == 0) areaHa = 0;
                if (v[1] == 0) stats1Ha = 0;
                if (v[2] == 0) stats2Ha = 0;
                if (v[3] == 0) totalHa = 0;
                if (v[0] < 0 && v[1] < 0 && v[2] < 0 && v[3] < 0) areaSaves++;
            case ACSArea_REQ:
                send(areaInd());
                break;
            case ACSCounter_SET:
                ACS_Frame_Counter c = in.readAs(new ACS_Frame_Counter(ACSProto_Msg.ACSCounter_IND));
                say("   counter type " + c.getCounterType() + " state " + c.getState() + " refresh " + c.getRefreshTime_ms());
                if (c.getState() == ACS_Proto.COUNTER_STATE_START) {
                    startCounter(c.getCounterType(), c.getRefreshTime_ms());
                    break;
                }
                cancelCounter();
                counterType = c.getCounterType();
            case ACSCounter_REQ:
                send(counterInd());
                break;
            case ACSDiagnostic_REQ:
                send(diagnostic());
                break;
            case ACSAlarm_SET:
                ACS_Frame_Alarm al = (ACS_Frame_Alarm) f;
                alarmDevice = al.getDeviceType();
                alarmType = al.getAlarmType();
                alarmState = al.getAlarmState();
            case ACSAlarm_REQ:
                send(new ACS_Frame_Alarm(FRAME_TYPE.IND, alarmDevice, alarmType, alarmState));
                break;
            case ACSSpecialSettings_SET:
                ACS_Frame_SpecialSettings ss = (ACS_Frame_SpecialSettings) f;
                special.isAPdisabled = ss.isAPdisabled;
                special.STAtimeout_sec = ss.STAtimeout_sec;
                special.ssid = ss.ssid;
                special.password = ss.password;
                special.dhcp_state = ss.dhcp_state;
                special.ipAddress = ss.ipAddress;
                special.netmask = ss.netmask;
                special.gateway = ss.gateway;
                special.isAOGenabled = ss.isAOGenabled;
            case ACSSpecialSettings_REQ:
                send(special);
                break;
            case ACSGPSInfo_REQ:
                send(gps());
                break;
            case SPRAYSettTreatment_SET:
                ClampedValue t = ((ACS_Frame_SprayTreatmentSett) f).getTreatmentSett();
                treatment.setValue(t.value);
                treatment.tankLevel = t.tankLevel;
                treatment.automatic = t.automatic;
            case SPRAYSettTreatment_REQ:
                send(new ACS_Frame_SprayTreatmentSett(FRAME_TYPE.IND, treatment));
                break;
            case SPRAYSectionOnOff_SET:
            case SPRAYSectionOnOff_REQ:
                ACS_Frame_SpraySectionOnOff so = (ACS_Frame_SpraySectionOnOff) f;
                int nbr = so.getSectionNbr() & 0xFF;
                if (msg == ACSProto_Msg.SPRAYSectionOnOff_SET) sections[nbr] = so.getOnOff();
                send(new ACS_Frame_SpraySectionOnOff(FRAME_TYPE.IND, nbr, sections[nbr], 0));
                break;
            // The stored configuration (machine, outputs, inputs) is answered as a SET, which the
            // app keeps in its settings; a change the app sets is confirmed with an IND.
            case SPRAYSettMachine_SET:
                machine = ((ACS_Frame_SpraySettMachine) f).getMachineSettings();
                send(new ACS_Frame_SpraySettMachine(FRAME_TYPE.IND, machine));
                break;
            case SPRAYSettMachine_REQ:
                send(new ACS_Frame_SpraySettMachine(FRAME_TYPE.SET, machine));
                break;
            case SPRAYTreatState_REQ:
                send(treatmentState());
                break;
            case SprayOutputConfig_SET:
                System.arraycopy(((ACS_Frame_SprayOutputConfig) f).getArrayConfigOutputs(), 0, outputConfig, 0, 129);
                send(new ACS_Frame_SprayOutputConfig(FRAME_TYPE.IND, outputConfig));
                break;
            case SprayOutputConfig_REQ:
                send(new ACS_Frame_SprayOutputConfig(FRAME_TYPE.SET, outputConfig));
                break;
            case SprayInputConfig_SET:
                System.arraycopy(((ACS_Frame_SprayInputConfig) f).getArrayConfigInputs(), 0, inputConfig, 0, 129);
                send(new ACS_Frame_SprayInputConfig(FRAME_TYPE.IND, inputConfig));
                break;
            case SprayInputConfig_REQ:
                send(new ACS_Frame_SprayInputConfig(FRAME_TYPE.SET, inputConfig));
                break;
            case ACSTest_IND: // the app's keep-alive: echoed
                lastTestCounter = ((ACS_Frame_Test) f).getCounter();
            case ACSTest_REQ:
                send(new ACS_Frame_Test(FRAME_TYPE.IND, lastTestCounter));
                break;
            case ACSConsole_IND:
                console(((ACS_Frame_Console) f).getMessage());
                break;
            default:
                say("   (no answer)");
        }
        received.add(f); // after the state, so a test that sees the frame sees its effect
    }

    private static String describe(ACS_Frame f) {
        if (f instanceof ACS_Frame_Console) return " \"" + ((ACS_Frame_Console) f).getMessage() + "\"";
        if (f instanceof ACS_Frame_Test) return " counter " + ((ACS_Frame_Test) f).getCounter();
        if (f.getfType() != FRAME_TYPE.SET) return "";
        if (f instanceof ACS_Frame_WorkingInfo) return " " + ((ACS_Frame_WorkingInfo) f).getWorkingState();
        if (f instanceof ACS_Frame_SprayTreatmentSett) {
            ClampedValue t = ((ACS_Frame_SprayTreatmentSett) f).getTreatmentSett();
            return " dose " + t.value + " l/ha, tank " + t.tankLevel + " l, " + (t.automatic ? "automatic" : "manual");
        }
        String text = f.toString();
        return text.equals(f.getMsgType().toString()) ? "" : " " + text.replace('\n', ' ');
    }

    private void console(String cmd) {
        consoleCommands.add(cmd);
        send(new ACS_Frame_Console(FRAME_TYPE.IND, "> " + cmd));
        String[] word = cmd.trim().split("\\s+");
        String answer;
        switch (word[0]) {
            case "GetID":
                answer = "ID " + serial + ", type " + deviceType + ", version " + version;
                break;
            case "GetSpeedStats":
                answer = "Speed " + reportedSpeed() / 100.0 + " km/h, source " + speedSource + ", pulses/100 m " + pulses100m;
                break;
            case "FlowTest":
            case "SpeedStats":
            case "InTest":
            case "OutTest":
                answer = word[0] + (word.length > 1 && word[1].equals("1") ? " on" : " off");
                break;
            default:
                answer = "Unknown command: " + cmd;
        }
        send(new ACS_Frame_Console(FRAME_TYPE.IND, answer));
    }

    private void startCounter(int type, int refreshMs) {
        cancelCounter();
        counterType = type;
        counterValue = 0;
        counterRefreshMs = refreshMs > 0 ? refreshMs : 1000;
        counterStartedAt = System.currentTimeMillis();
        counterRunning = true;
        counterTask = timer.scheduleAtFixedRate(this::countPulses, counterRefreshMs, counterRefreshMs, TimeUnit.MILLISECONDS);
    }

    private synchronized void countPulses() {
        counterValue += counterStep;
        send(counterInd());
    }

    private synchronized void cancelCounter() {
        if (counterTask != null) counterTask.cancel(false);
        counterTask = null;
        counterRunning = false;
    }

    /** Every second: the working time while working, then the INDs the app never asks for again. */
    private synchronized void tick() {
        ticks++;
        if (workingState == ACSWorkingState.State_WORK) workingSeconds++;
        if (client == null) return;
        send(speedInd());
        send(treatmentState());
        send(areaInd());
        send(new ACS_Frame_WorkingInfo(FRAME_TYPE.IND, workingState, workingSeconds));
        if (ticks % 5 == 0) send(gps());
    }

    // ---------------------------------------------------------------------------- frames
    private int reportedSpeed() {
        return speedSource == 1 ? simSpeed : speed;
    }

    private ACS_Frame treatmentState() {
        return new ACS_Frame_SprayTreatmentState(FRAME_TYPE.IND, actualDose, treatment.tankLevel, valveState, false,
                flowMlPerMin, sectionSource, pressureState, pressureBarX100);
    }

    private ACS_Frame counterInd() {
        int progress = counterRunning ? (int) (System.currentTimeMillis() - counterStartedAt) : 0;
        return new ACS_Frame_Counter(FRAME_TYPE.IND, Math.max(counterType, 0), counterRunning ? ACS_Proto.COUNTER_STATE_START : ACS_Proto.COUNTER_STATE_STOP, counterValue, counterRefreshMs, progress);
    }

    private ACS_Frame diagnostic() {
        ACS_Frame_Diagnostic d = new ACS_Frame_Diagnostic(FRAME_TYPE.IND);
        d.resetReason = resetReason;
        d.uptime = (int) ((System.currentTimeMillis() - startedAt) / 1000);
        d.wifiMode = wifiMode;
        d.apRssi = apRssi;
        d.naviConnectionStatus = naviConnected;
        d.naviConnectionUptime = naviConnected ? d.uptime : 0;
        return d;
    }

    private ACS_Frame gps() {
        ACS_Frame_GPS_Info g = new ACS_Frame_GPS_Info(FRAME_TYPE.IND);
        g.valid = gpsValid;
        g.module_type = gpsModule;
        g.dop_h_x100 = gpsDopX100;
        return g;
    }

    /** Info and InfoSlave, Speed and Area frames encode nothing as IND: these write their payload. */
    private static ACS_Frame ind(final ACSProto_Msg msg, final Consumer<ACS_Coder.BuffParamAdder> payload) {
        return new ACS_Frame(msg) {
            public ACSProto_Msg fType2MsgType(FRAME_TYPE t) { return msg; }
            public void decode(ACS_Decoder.BuffParamGetter g) {}
            public void encode(ACS_Coder.BuffParamAdder a) { payload.accept(a); }
            public void notifyListener(pl.dordero.wacs.ACS_Protocol.Interfaces.ACS_DecoderObserver l) {}
        };
    }

    private ACS_Frame info(final boolean slaves) {
        return ind(slaves ? ACSProto_Msg.ACSInfoSlave_IND : ACSProto_Msg.ACSInfo_IND, a -> {
            a.addNextFieldInt(FIELD_CODER_TYPE.UI8, ACS_Proto.SUPPORT_PROTO_VER);
            a.addNextFieldInt(FIELD_CODER_TYPE.UI8, slaves ? 0 : 1);
            if (slaves) return;
            a.addNextFieldInt(FIELD_CODER_TYPE.UI8, deviceType);
            a.addNextFieldInt(FIELD_CODER_TYPE.UI32, serial);
            a.addNextFieldString(version);
            a.addNextFieldInt(FIELD_CODER_TYPE.UI8, inputs);
            a.addNextFieldInt(FIELD_CODER_TYPE.UI8, outputs);
            a.addNextFieldInt(FIELD_CODER_TYPE.UI8, analogInputs);
        });
    }

    private ACS_Frame speedInd() {
        final int kmh100 = reportedSpeed();
        return ind(ACSProto_Msg.ACSSpeed_IND, a -> a.addNextFieldInt(FIELD_CODER_TYPE.UI32, kmh100));
    }

    private ACS_Frame areaInd() {
        final double[] ha = {areaHa, stats1Ha, stats2Ha, totalHa};
        return ind(ACSProto_Msg.ACSArea_IND, a -> {
            for (double x : ha) a.addNextFieldInt(FIELD_CODER_TYPE.UI32, (int) Math.round(x * 100));
        });
    }

    /** One new ACS_Coder per frame (a reused one appends), and only the packet's bytes, no padding. */
    private synchronized boolean send(ACS_Frame frame) {
        Socket s = client;
        if (s == null) return false;
        ACS_Coder coder = new ACS_Coder();
        int len = coder.prepareFullPacketBuffer(frame);
        try {
            OutputStream out = s.getOutputStream();
            out.write(coder.getFullPacketBuffer(), 0, len);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------------ HTTP, UDP
    /** Reads the multipart body: form fields size and version, the file part afile. */
    private void upgrade(HttpExchange ex) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        byte[] file = null;
        if (boundary != null) {
            uploadFields.clear();
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(ex.getRequestBody())), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(disposition);
                    if (!name.find()) continue;
                    if (disposition.contains("filename=")) file = part.body().readByteArray();
                    else uploadFields.put(name.group(1), part.body().readUtf8());
                }
            }
        }
        String answer;
        int code = 200;
        if (file == null) {
            code = 400;
            answer = "Expected a multipart/form-data upload with a file part afile";
        } else {
            upload = file;
            String v = uploadFields.get("version");
            answer = "Received " + file.length + " bytes" + (v == null ? "" : ", version " + v);
        }
        say("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + answer + " " + uploadFields);
        byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private void udpLoop(DatagramSocket s) {
        byte[] buf = new byte[64];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                if (!Arrays.equals(p.getData(), 0, p.getLength(), PROBE, 0, PROBE.length)) continue;
                byte[] reply = discoveryReply();
                s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                probes++;
                say("UDP probe from " + p.getSocketAddress() + " answered");
            } catch (IOException e) {
                // stop() closed the socket
            }
        }
    }

    /** 80 81 7B CB 07, this controller's IPv4 address, 4 zero bytes. */
    private byte[] discoveryReply() throws IOException {
        byte[] ip = InetAddress.getByName(address).getAddress();
        return new byte[]{(byte) 0x80, (byte) 0x81, 0x7B, (byte) 0xCB, 0x07, ip[0], ip[1], ip[2], ip[3], 0, 0, 0, 0};
    }

    // ------------------------------------------------------------------------------ misc
    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void say(String s) {
        if (verbose) System.out.println("[controller] " + s);
    }

    /** Args: device type (1 sprayer, 7 speedometer), version. Runs until killed. */
    public static void main(String[] args) throws Exception {
        logging.AppLog.enabled = false; // AppLog calls android.util.Log, which a plain JVM cannot run
        ControllerStandIn c = new ControllerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 1,
                args.length > 1 ? args[1] : "1.15.000");
        c.verbose = true;
        c.start();
        Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
        Thread.currentThread().join();
    }
}
