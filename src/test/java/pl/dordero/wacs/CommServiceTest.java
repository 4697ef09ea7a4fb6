package pl.dordero.wacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.robolectric.shadows.ShadowScanResult;

import app.comm.BroadcastListener;
import app.comm.ConnState;
import app.comm.ListenerThread;
import pl.dordero.wacs.ACS_Protocol.ACS_Coder;
import pl.dordero.wacs.ACS_Protocol.ACS_Proto;

@RunWith(RobolectricTestRunner.class)
public class CommServiceTest extends AppTestBase {

    /** Every state the service reports to its listeners, in order. */
    private List<ConnState> recordStates() {
        // Filled by the handler on the main looper, so the list only grows while runUntil or
        // runFor steps the looper.
        final List<ConnState> states = new ArrayList<ConnState>();
        service.listeners.add(new Handler(Looper.getMainLooper(), msg -> {
            // Only messages with what == 2 are recorded, their obj cast to ConnState; every
            // message is reported as handled.
            if (msg.what == 2) states.add((ConnState) msg.obj);
            return true;
        }));
        return states;
    }

    @Test
    public void connectsToTheControllerAndReconnectsAfterItWasGone() throws Exception {
        startController(1, "1.15.000");
        startService();
        // Recording starts before the Wi-Fi broadcast, so the earliest connecting states are
        // captured.
        List<ConnState> states = recordStates();
        joinControllerWifi();
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 10000);
        int connecting = states.indexOf(ConnState.TCP_CONNECTING);
        int tcp = states.indexOf(ConnState.TCP_CONNECT);
        // Uses the first TCP_CONNECTING and TCP_CONNECT but the last ACS_CONNECT, so repeated
        // states do not break the order check; on failure the message shows the whole list.
        assertTrue(states.toString(), connecting >= 0 && tcp > connecting && states.lastIndexOf(ConnState.ACS_CONNECT) > tcp);
        // keep-alive: a rising Test counter every second
        int counter = controller.lastTestCounter;
        // Two more counter increments after connecting show that at least two keep-alive frames
        // came in.
        runUntil(() -> controller.lastTestCounter >= counter + 2, 5000);

        controller.stop();
        // Stopping the controller must bring the service to TCP_NOCONNECT within 5 s, and
        // restarting it must bring back ACS_CONNECT with no new Wi-Fi broadcast.
        runUntil(() -> service.serviceState == ConnState.TCP_NOCONNECT, 5000);
        controller.start();
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 15000);
    }

    @Test
    public void scansAndJoinsTheControllerNetwork() {
        startService();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi broadcast is sent, so the service has to ask for a scan on its own within 1.1 s
        // of real time.
        runFor(1100);
        assertTrue("a scan was asked for", service.scanPending);
        // A scan result carrying the same SSID that joinControllerWifi uses; the shadow
        // WifiManager returns it once set.
        ScanResult wacs = ShadowScanResult.newInstance("WACS123456", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412);
        shadowOf(wifi).setScanResults(Collections.singletonList(wacs));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        runFor(200);
        // After the results broadcast, wifiConnector must be joining, with its network callback
        // aimed at that SSID.
        assertTrue(service.wifiConnector.connecting);
        assertEquals("WACS123456", service.wifiConnector.networkCallback.ssid);
    }

    @Test
    public void givesUpWhenTheControllerDoesNotAnswer() throws Exception {
        try (ServerSocket silent = new ServerSocket(12000, 1, InetAddress.getByName("127.0.0.1"))) {
            startService();
            List<ConnState> states = recordStates();
            joinControllerWifi();
            // The kernel completes the connection; nothing ever answers.
            runUntil(() -> service.serviceState == ConnState.ACS_NOCONNECT, 20000);
            // Requires that an ACS handshake was tried after TCP connected, so the final
            // ACS_NOCONNECT comes from the missing answer and not from TCP.
            assertTrue(states.toString(), states.indexOf(ConnState.ACS_CONNECTING) > states.indexOf(ConnState.TCP_CONNECT));
        }
    }

    @Test
    public void discoveryTakesTheAnnouncedAddress() throws Exception {
        startController(1, "1.15.000");
        startService();
        // The listener thread is started by the test itself, outside the service, so its
        // lastAddress can be read directly.
        ListenerThread listening = new ListenerThread(new BroadcastListener(service));
        listening.start();
        // Gives the listener 200 ms to open its socket, so the announcement is not sent before
        // anything listens.
        Thread.sleep(200);
        controller.announce();
        // The timeout keeps a thread that never ends from hanging the test; the assertion below
        // then fails instead.
        listening.join(2000);
        assertEquals("127.0.0.1", listening.listener.lastAddress);
    }

    @Test
    public void framesFromTheControllerUpdateTheMachineAndTheStoredSettings() throws Exception {
        connect(1, "1.15.000");
        // Model and version come from the controller's handshake answer and match the arguments
        // given to connect.
        assertEquals(1, service.deviceInfo.deviceModel);
        assertEquals("1.15.000", service.deviceInfo.version);
        controller.speed = 1234;
        // The new speed comes in with the controller's regular frames, with no request from the
        // test.
        runUntil(() -> service.machineState.speed == 1234, 5000);
        controller.pulses100m = 777;
        controller.simSpeed = 1250;
        // The request makes the controller answer with its ACS settings, which the service stores
        // as preference strings.
        service.sender.sendACSSett_REQ();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        runUntil(() -> "777".equals(prefs.getString(app.getString(R.string.pref_key_speed_pulses_100m), null)), 5000);
        // The simulated speed 1250 is stored with two decimals as "12.50".
        assertEquals("12.50", prefs.getString(app.getString(R.string.pref_key_speed_simulation_value), null));
        controller.machine.beam.sectionCount = 4;
        service.sender.sendMachineSett_REQ();
        runUntil(() -> service.machineState.settings.beam.sectionCount == 4, 5000);
        assertEquals("8.0", prefs.getString(app.getString(R.string.pref_key_beam_total_width_m), null));
        // Section 5 lies past the four sections now configured, and the test expects mode 3 for
        // it.
        assertEquals(3, service.machineState.getSectionMode(5));
    }

    @Test
    public void aHeaderWithALengthPast300CostsOneByteAndTheFrameAfterItCounts() {
        startService();
        ACS_Coder coder = new ACS_Coder();
        // An ACSSettings IND frame with speedSource 2, encoded by the app's own coder; len is the
        // full packet length.
        int len = coder.prepareFullPacketBuffer(new ACS_Proto.ACS_Frame_ACSSettings(ACS_Proto.FRAME_TYPE.IND, 2, 1000, 0, false));
        byte[] stream = new byte[6 + len];
        // length 0x0190 (400) with its complement
        System.arraycopy(new byte[] {0x01, (byte) 0x90, (byte) 0xFE, 0x6F, 0, 0}, 0, stream, 0, 6);
        System.arraycopy(coder.getFullPacketBuffer(), 0, stream, 6, len);
        // The decoder has to reject the oversized header, drop one byte and still find the valid
        // frame after it. speedSource 2 proves that frame was applied, synchronously within
        // putData.
        service.decoder.putData(stream, stream.length);
        assertEquals(2, service.machineState.speedSource);
    }

    @Test
    public void changedSettingsReachTheController() throws Exception {
        connect(1, "1.15.000");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit stores the value synchronously, and the service must send the new pulse count to
        // the controller within 2 s.
        prefs.edit().putString(app.getString(R.string.pref_key_speed_pulses_100m), "1234").commit();
        runUntil(() -> controller.pulses100m == 1234, 2000);
        // Output function 3 is set to code 52, and the tank capacity is changed right after it.
        prefs.edit().putString(app.getString(R.string.pref_key_output_function_prefix) + "3", "52").commit();
        prefs.edit().putString(app.getString(R.string.pref_key_tank_capacity), "2500").commit();
        runUntil(() -> controller.machine.tankCapacity == 2500, 4000);
        // By the time the tank change has arrived, no SprayOutputConfig_SET may have been
        // received, because output functions are sent later.
        assertEquals("output functions wait 2 s", 0, controller.received.stream().filter(f -> f.getMsgType() == ACS_Proto.ACSProto_Msg.SprayOutputConfig_SET).count());
        // The delayed output configuration must still arrive within 4 s.
        runUntil(() -> controller.outputConfig[3] == 52, 4000);
    }
}
