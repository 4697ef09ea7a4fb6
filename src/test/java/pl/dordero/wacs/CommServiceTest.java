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

import app.comm.ConnState;

@RunWith(RobolectricTestRunner.class)
public class CommServiceTest extends AppTestBase {

    /** Every state the service reports to its listeners, in order. */
    private List<ConnState> recordStates() {
        final List<ConnState> states = new ArrayList<ConnState>();
        service.listeners.add(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 2) states.add((ConnState) msg.obj);
            return true;
        }));
        return states;
    }

    @Test
    public void connectsToTheControllerAndReconnectsAfterItWasGone() throws Exception {
        startController(1, "1.15.000");
        startService();
        List<ConnState> states = recordStates();
        joinControllerWifi();
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 10000);
        int connecting = states.indexOf(ConnState.TCP_CONNECTING);
        int tcp = states.indexOf(ConnState.TCP_CONNECT);
        assertTrue(states.toString(), connecting >= 0 && tcp > connecting && states.lastIndexOf(ConnState.ACS_CONNECT) > tcp);

        controller.stop();
        runUntil(() -> service.serviceState == ConnState.TCP_NOCONNECT, 5000);
        controller.start();
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 15000);
    }
}
