package pl.dordero.wacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import app.comm.ConnState;
import pl.dordero.wacs.ACS_Protocol.ControllerStandIn;

/**
 * Runs the app as Android would (service created and bound, Wi-Fi broadcasts delivered) against
 * the controller stand-in on 127.0.0.1. Main-looper time moves in 100 ms steps while real time
 * passes for the socket threads.
 */
public abstract class AppTestBase {
    protected Application app;
    protected ControllerStandIn controller;
    protected ServiceController<CommService> serviceController;
    protected CommService service;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the address is already stored when the service is
        // created later.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_controller_address), "127.0.0.1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDownApp() {
        // The service goes first: its link then closes from the service's side only, not also from
        // its reading thread when the controller hangs up.
        if (serviceController != null) {
            // Pending main-looper messages run first, so none of them reaches an already destroyed
            // service.
            shadowOf(Looper.getMainLooper()).idle();
            serviceController.destroy();
        }
        if (controller != null) {
            controller.stop();
        }
    }

    protected ControllerStandIn startController(int deviceType, String version) throws Exception {
        controller = new ControllerStandIn(deviceType, version);
        controller.start();
        return controller;
    }

    /** Creates CommService and hands its binder to every bindService, as Android does. */
    protected CommService startService() {
        // create() only runs onCreate. The binding below makes every bindService for CommService
        // receive this same instance's binder.
        serviceController = Robolectric.buildService(CommService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** The broadcast Android sends once the phone has joined the controller's Wi-Fi network. */
    protected void joinControllerWifi() {
        // Robolectric's shadow factories build the NetworkInfo and WifiInfo that a real system
        // broadcast carries: a connected Wi-Fi network with the given SSID.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        ((ShadowWifiInfo) Shadow.extract(wifiInfo)).setSSID("WACS123456");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo));
    }

    /** Stand-in, service and Wi-Fi up; returns once the controller answered (ACS_CONNECT). */
    protected CommService connect(int deviceType, String version) throws Exception {
        startController(deviceType, version);
        startService();
        joinControllerWifi();
        // Fails the test through runUntil's assertion if the handshake needs more than 10 s of
        // real time.
        runUntil(() -> service.serviceState == ConnState.ACS_CONNECT, 10000);
        return service;
    }

    /** Runs what should end the app with System.exit(0), refusing the exit so the test JVM stays. */
    protected void assertExits(ThrowingRunnable action) {
        // The previous manager is kept and put back in finally, so System.exit behaves normally
        // again in later tests.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // checkExit turns System.exit(status) into a SecurityException carrying the status,
            // which the assertion below compares with "exit 0".
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // An empty checkPermission lets every other permission check pass; otherwise this
            // manager would refuse ordinary operations the test still needs.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // assertThrows fails if the action returns normally or throws another type, and a
            // non-zero exit fails on the message.
            assertEquals("exit 0", assertThrows(SecurityException.class, action).getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    protected void runUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline uses wall-clock time, because the socket threads run in real time while
        // looper time is advanced by step.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // Checked before each step; a condition that is already true skips the timeout check
            // entirely.
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
        // One extra step after success lets main-looper work triggered by the last change run
        // before the test continues.
        step();
    }

    protected void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Only whole steps are run. Each step sleeps about 10 ms but advances looper time by 100
        // ms, so looper time runs well ahead of the wall clock.
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void step() {
        // Runs every main-looper message that falls due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real 10 ms sleep gives the socket and listener threads time to send and receive
            // between looper steps.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
