/*
 * Drives the start screen (MainActivity) under Robolectric against the app's service and a
 * controller, using the helpers it inherits from AppTestBase. It checks the connection stages, the
 * system-settings dialogs, the firmware offer and upload, the demo chooser, the hidden log and the
 * crash handler. Every activity made by launch() is recorded, and the @After method destroys each
 * one and resets the static AppLog state so the next test starts clean. Most checks idle the main
 * looper after a click so that posted work has run before the assertion. runEachTaskUntil steps
 * the looper one task at a time so that short-lived screen states can be seen between tasks.
 */
package pl.dordero.wacs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import logging.AppLog;
import pl.dordero.wacs.Activities.MainActivity;
import pl.dordero.wacs.Activities.SpeedometerActivity;
import pl.dordero.wacs.Activities.SprayerActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends AppTestBase {
    /**
     * Every controller made by launch(), including repeat launches within one test, so that
     * closeStartScreens can take each one down after the test.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<ActivityController<MainActivity>>();

    /** Launches the start screen as Android does and lets it bind to the service. */
    private MainActivity launch() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the tasks those steps posted to the main looper before the activity is handed back.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @After
    public void closeStartScreens() {
        for (ActivityController<MainActivity> c : launched) {
            // Lifecycle order matters here: Robolectric's controller expects pause before stop and
            // stop before destroy.
            c.pause().stop().destroy();
        }
        // AppLog keeps these fields statically, so what the hidden-log test switches on would
        // otherwise carry over into later tests.
        AppLog.viewLogging = false;
        AppLog.writers.clear();
    }

    private static AlertDialog latestDialog() {
        // Gives the last dialog shown since the last ShadowAlertDialog.reset(), or null when none
        // was shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private void clickButton(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Runs what the click posted, such as the dismissal or a started screen, so the caller can
        // assert on it right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like runUntil, but runs the main-looper tasks one at a time, calling observe after each. */
    private void runEachTaskUntil(BooleanSupplier done, Runnable observe, long timeoutMs) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Wall-clock deadline: with timeoutMs 10000, the test fails at the first check made more
        // than 10 s after the call.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Nothing is due: moving the shadow clock on by 10 ms releases delayed looper tasks,
            // and the real 10 ms sleep gives background threads time to post their results.
            if (looper.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                Thread.sleep(10);
            } else {
                // Exactly one task per observation, so a state that a later task would overwrite
                // within the same idle is still recorded.
                looper.runOneTask();
                observe.run();
            }
        }
    }

    private String status(MainActivity a) {
        return a.statusText.getText().toString();
    }

    private Class<?> nextScreen(MainActivity a) {
        // Taking the next started intent also removes it, so a second call gives the one after it
        // or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : classOf(i);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Fails the test instead of passing the checked exception to every caller.
            throw new AssertionError(e);
        }
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void launchBindsTheServiceAndShowsEachConnectionStage() throws Exception {
        startController(1, "1.15.000");
        startService();
        MainActivity a = launch();
        assertEquals(service, a.commService);
        assertTrue(service.listeners.contains(a.uiHandler));
        // The wait ends once the bar reaches 5 or more, or fails after 5 s.
        runUntil(() -> a.statusBar2.getProgress() >= 5, 5000);   // the code-9 thread fills it
        assertEquals(service.serviceState.name(), status(a));

        // Seeded with the stage shown before the controller's Wi-Fi is joined. The observer adds a
        // "status progress" pair only when it differs from the last one, so the list holds each
        // distinct stage once, in order.
        List<String> seen = new ArrayList<String>(List.of(status(a) + " " + a.statusBar.getProgress()));
        joinControllerWifi();
        // The start screen finishes when it moves on to the next screen, so finishing marks the
        // end of the connection sequence.
        runEachTaskUntil(a::isFinishing, () -> {
            String shown = status(a) + " " + a.statusBar.getProgress();
            if (!seen.get(seen.size() - 1).equals(shown)) {
                seen.add(shown);
            }
        }, 10000);
        // ACS_CONNECTING shows only when the controller's answer misses the next poll tick.
        assertEquals(List.of("TCP_NOCONNECT 0", "TCP_CONNECTING 30", "TCP_CONNECT 50"), seen.subList(0, 3));
        // Only the first three stages and the last one are fixed, because ACS_CONNECTING may or
        // may not appear between them.
        assertEquals("ACS_CONNECT 100", seen.get(seen.size() - 1));
        assertEquals(SprayerActivity.class, nextScreen(a));
    }

    @Test
    public void batteryWarningOpensTheSystemScreen() {
        startService();
        Intent exempt = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "RequestIgnoreBatteryOptimizations";
        // Registers a settings activity that resolves the exemption intent, so the package manager
        // has somewhere to send it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(exempt, settings);

        MainActivity a = launch();
        AlertDialog d = latestDialog();
        assertEquals(app.getString(R.string.dialog_battery_optimization_enable_message), message(d));
        clickButton(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // Optimisations off: no warning.
        ShadowAlertDialog.reset();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        launch();
        assertNull(latestDialog());
    }

    @Test
    public void wifiLocationAndPermissionDialogsOpenTheirScreens() {
        startService();
        MainActivity a = launch();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        wifi.setWifiEnabled(false);
        // Each status change is awaited for at most 3 s before its dialog is read.
        runUntil(() -> status(a).equals("WIFI_DISABLED"), 3000);
        AlertDialog d = latestDialog();
        assertEquals(app.getString(R.string.dialog_wifi_disabled_message), message(d));
        clickButton(d, DialogInterface.BUTTON_POSITIVE);
        // The Wi-Fi screen is started for a result, so it is read from the for-result queue.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        wifi.setWifiEnabled(true);
        shadowOf(location).setLocationEnabled(false);
        runUntil(() -> status(a).equals("LOCATION_DISABLED"), 3000);
        d = latestDialog();
        assertEquals(app.getString(R.string.dialog_location_disabled_message), message(d));
        clickButton(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        shadowOf(location).setLocationEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        runUntil(() -> status(a).equals("NO_LOCATION_PERMISSONS"), 3000);
        d = latestDialog();
        assertEquals(app.getString(R.string.dialog_no_location_permission_message), message(d));
        clickButton(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The request code used by the start screen's permission request.
        assertEquals(22, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the status falls back to the first connection stage.
        runUntil(() -> status(a).equals("TCP_NOCONNECT"), 3000);
    }

    @Test
    public void firmwareOfferNoClosesTheAppYesUploadsWithProgressAndShowsTheReply() throws Exception {
        connect(1, "1.14.000");
        MainActivity first = launch();
        AlertDialog offer = latestDialog();
        // The offer must name both the controller's version (1.14.000) and 1.15.000; the text is
        // passed as the failure message.
        assertTrue(message(offer), message(offer).contains("1.14.000") && message(offer).contains("1.15.000"));
        // While the offer is showing, no next screen has been started.
        assertNull(nextScreen(first));

        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertExits(() -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(first.isFinishing());

        MainActivity a = launch();
        offer = latestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Seeded with "" so the last entry can be read before any dialog exists. The observer adds
        // each new dialog message, so the progress lines and the final reply are all kept.
        List<String> shown = new ArrayList<String>(List.of(""));
        runEachTaskUntil(() -> shown.get(shown.size() - 1).startsWith("Received"), () -> {
            AlertDialog d = a.firmwareUpdateTask.dialog;
            if (d != null && !shown.get(shown.size() - 1).equals(message(d))) {
                shown.add(message(d));
            }
        }, 10000);
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.upgrade_dialog_progress) + ": 100%"));
        // The controller must receive exactly the bundled raw firmware, and the last message must
        // report its byte count.
        byte[] firmware = app.getResources().openRawResource(R.raw.wacs).readAllBytes();
        assertEquals("Received " + firmware.length + " bytes", shown.get(shown.size() - 1));
        assertArrayEquals(firmware, controller.upload);
        // The reply and then the "after" note stay 3 s each before the dialog closes.
        runUntil(() -> a.firmwareUpdateTask.getStatus() == AsyncTask.Status.FINISHED, 10000);
        assertFalse(a.firmwareUpdateTask.dialog.isShowing());
    }

    @Test
    public void aFailedUploadIsToldWhenTheDialogCloses() throws Exception {
        connect(1, "1.14.000");
        String failed = app.getString(R.string.upgrade_dialog_failed) + ": ";

        // The bundled firmware can't be copied: a folder stands where the copy goes.
        File copy = new File(app.getFilesDir(), "wacs.wacs");
        // mkdirs must succeed here, or the test would not be making the copy fail.
        assertTrue(copy.mkdirs());
        MainActivity a = launch();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> a.firmwareUpdateTask.getStatus() == AsyncTask.Status.FINISHED, 10000);
        assertFalse(a.firmwareUpdateTask.dialog.isShowing());
        // A toast starting with the "failed" text is the only failure report checked, and the
        // controller must not have received a file.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(failed));
        assertNull(controller.upload);

        // The controller is gone when Yes is pressed.
        assertTrue(copy.delete());
        MainActivity b = launch();
        // The controller is stopped after launch, while the offer is showing, and before Yes is
        // pressed.
        controller.stop();
        // Clears the earlier toast so the check below sees only this attempt.
        ShadowToast.reset();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> b.firmwareUpdateTask.getStatus() == AsyncTask.Status.FINISHED, 10000);
        // String.valueOf keeps the failure message printable when no toast was shown.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith(failed));
    }

    @Test
    public void demoChooserOpensSpeedometerOrSprayerAndCancelOnlyClosesIt() {
        startService();
        MainActivity a = launch();
        a.findViewById(R.id.btnDemo).performClick();
        AlertDialog chooser = latestDialog();
        chooser.findViewById(R.id.btnCancel).performClick();
        // Cancel only closes the chooser: no screen is started and the start screen stays open.
        assertFalse(chooser.isShowing());
        assertNull(nextScreen(a));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btnDemo).performClick();
        chooser = latestDialog();
        chooser.findViewById(R.id.btnSpeedometer).performClick();
        assertFalse(chooser.isShowing());
        assertEquals(SpeedometerActivity.class, nextScreen(a));
        assertTrue(a.isFinishing());

        // A fresh start screen, because the previous one finished when it opened the speedometer.
        MainActivity b = launch();
        b.findViewById(R.id.btnDemo).performClick();
        latestDialog().findViewById(R.id.btnSprayer).performClick();
        assertEquals(SprayerActivity.class, nextScreen(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void hiddenLogStartsOnTheThirdLongPressAndIsCopiedLater() {
        startService();
        MainActivity a = launch();
        TextView log = a.logText;
        log.performLongClick();
        log.performLongClick();
        // Two long presses change nothing: logging stays off and no log view writer exists.
        assertFalse(AppLog.viewLogging);
        assertNull(a.logViewWriter);

        // The third press turns logging on, and the idle that follows lets the logged line reach
        // the text view.
        log.performLongClick();
        AppLog.log("StartScreenTest", "first line");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.getText().toString().contains("StartScreenTest: first line"));

        // A fourth press copies exactly what the view shows.
        log.performLongClick();
        assertEquals(log.getText().toString(), clipboard());

        AppLog.log("StartScreenTest", "second line");
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btnDemo).performClick();
        latestDialog().findViewById(R.id.btnSprayer).performClick();
        // Leaving the screen copies the log again, now with the later line, and turns the view
        // logging off.
        assertTrue(clipboard().contains("StartScreenTest: second line"));
        assertTrue(AppLog.writers.isEmpty());
        assertFalse(AppLog.viewLogging);
    }

    @Test
    public void crashHandlerLogsAnUncaughtExceptionAndHandsItOn() throws Exception {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<Throwable>();
        // The test's own default handler records what is passed on to it. The expected handler,
        // set up during launch, must log the crash under the ACS_Exception tag and then pass it to
        // this one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            startService();
            launch();
            RuntimeException crash = new RuntimeException("crash for the test");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join makes sure the thread, and so the handler, has finished before the assertions.
            thread.join();
            assertEquals(List.of(crash), handedOn);
            assertTrue(ShadowLog.getLogsForTag("ACS_Exception").stream().anyMatch(l -> l.msg.contains("crash for the test")));
        } finally {
            // Restores the JVM-wide default handler so later tests don't run with the capturing
            // one.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
