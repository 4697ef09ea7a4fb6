/*
 * Robolectric tests for the speedometer screen. Each test connects the app to `controller` as
 * device type 7, builds `SpeedometerActivity` and waits for it to bind its communication service.
 * It then checks one behaviour end to end: the speed readout and its colour, the diagnostic
 * console, the back and power-off buttons, and the start screen's routing by device type. Every
 * check waits through `runUntil` with a timeout, because replies from the controller reach the
 * screen asynchronously.
 */
package pl.dordero.wacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.comm.ConnState;
import pl.dordero.wacs.Activities.MainActivity;
import pl.dordero.wacs.Activities.SpeedometerActivity;
import pl.dordero.wacs.Activities.SprayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerScreenTest extends AppTestBase {

    /**
     * Builds and resumes the screen, then waits up to 2 s until `commService` is assigned. Tests
     * that reach the service before binding has finished would see null.
     */
    private SpeedometerActivity openScreen() {
        SpeedometerActivity screen = Robolectric.buildActivity(SpeedometerActivity.class).setup().get();
        runUntil(() -> screen.commService != null, 2000);
        return screen;
    }

    @Test
    public void speedPageShowsSpeedColouredByGps() throws Exception {
        // Device type 7 is the type that the start screen routes to this speedometer screen.
        connect(7, "1.15.000");
        // The speed is kept in hundredths: 1234 is shown as "12.34", with two decimals.
        controller.speed = 1234;
        controller.speedSource = 3; // GPS; the stand-in's fix is valid with DOP 1.20
        SpeedometerActivity screen = openScreen();
        TextView speed = screen.findViewById(R.id.textView_Speed);

        runUntil(() -> speed.getText().toString().equals("12.34"), 3000);
        // With the GPS source and a valid position the reading turns orange (0xFF9933). Once
        // `gpsValid` drops to 0 it turns red.
        runUntil(() -> speed.getCurrentTextColor() == Color.rgb(0xFF, 0x99, 0x33), 7000);
        controller.gpsValid = 0;
        runUntil(() -> speed.getCurrentTextColor() == Color.RED, 7000);

        // Setting the speed-source preference to "0" changes the colour to black and is also
        // passed on to the controller, which afterwards reports `speedSource` 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_speed_source), "0").commit();
        runUntil(() -> speed.getCurrentTextColor() == Color.BLACK, 3000);
        assertEquals(0, controller.speedSource);
    }

    @Test
    public void diagnosticsConsoleSendsCommandsAndShowsReplies() throws Exception {
        connect(7, "1.15.000");
        SpeedometerActivity screen = openScreen();
        // `performLongClick` returns true only when a long-click listener handled the press; here
        // that listener opens the diagnostic dialog.
        assertTrue(screen.findViewById(R.id.textView_Info).performLongClick());
        assertTrue(screen.diagnosticDialog.isShowing());

        // The buttons are clicked in this order, and each one should send the command at the same
        // index of `sent`; the typed "Hello" comes last.
        int[] buttons = {R.id.button_LogStart, R.id.button_LogStop, R.id.button_SpeedTestOn, R.id.button_SpeedTestOff,
                R.id.button_SpeedTestStats, R.id.button_GetID, R.id.button_InputTestOn, R.id.button_InputTestOff,
                R.id.button_OutputTestOn, R.id.button_OutputTestOff};
        for (int id : buttons) {
            screen.diagnosticDialog.findViewById(id).performClick();
        }
        ((EditText) screen.diagnosticDialog.findViewById(R.id.editText_LogsCommand)).setText("Hello");
        screen.diagnosticDialog.findViewById(R.id.button_LogSend).performClick();

        List<String> sent = Arrays.asList("FlowTest 1", "FlowTest 0", "SpeedStats 1", "SpeedStats 0", "GetSpeedStats",
                "GetID", "InTest 1", "InTest 0", "OutTest 1", "OutTest 0", "Hello");
        // Waits for the reply to the final free-text command, then compares the full list of
        // commands the controller received.
        runUntil(() -> screen.logsView.getText().toString().contains("Unknown command: Hello"), 5000);
        assertEquals(sent, controller.consoleCommands);
        String log = screen.logsView.getText().toString();
        // Each command is echoed into the log as "> command", followed by the controller's reply.
        // The type and version in the reply match the arguments given to `connect`.
        assertTrue(log, log.contains("> GetID\nID 100001, type 7, version 1.15.000\n"));

        // Copy puts the whole log text on the clipboard, Clean empties the view, and Close hides
        // the dialog, after which the controller receives "STOP".
        screen.diagnosticDialog.findViewById(R.id.button_LogCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(log, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.diagnosticDialog.findViewById(R.id.button_LogClean).performClick();
        assertEquals("", screen.logsView.getText().toString());
        screen.diagnosticDialog.findViewById(R.id.button_LogClose).performClick();
        assertFalse(screen.diagnosticDialog.isShowing());
        runUntil(() -> controller.consoleCommands.contains("STOP"), 3000);
    }

    @Test
    public void powerOffEndsTheAppAndBackOnlyShowsTheToast() throws Exception {
        connect(7, "1.15.000");
        SpeedometerActivity screen = openScreen();

        // Back never leaves this screen: it only shows the "use power to switch off" toast, and
        // the activity does not finish.
        screen.onBackPressed();
        assertEquals(app.getString(R.string.info_use_power_to_off), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The power-off click is run through `assertExits`; afterwards the activity must be
        // finishing.
        assertExits(() -> screen.findViewById(R.id.button_PowerOff).performClick());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startScreenOpensThisScreenForType7AndThisScreenSwitchesToSprayerForType1() throws Exception {
        connect(7, "1.15.000");
        // The start screen decides on its own which screen to open, so the test waits until it has
        // started one and finished itself.
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 3000);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SpeedometerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The screen is rebuilt from the start screen's intent. For type 7 it must stay open and
        // start nothing further.
        SpeedometerActivity screen = Robolectric.buildActivity(SpeedometerActivity.class, next).setup().get();
        runUntil(() -> screen.commService != null, 2000);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // To change the device type, the test stops the controller, waits until the service
        // reports `TCP_NOCONNECT`, and starts it again as type 1. The speedometer screen must then
        // finish and start `SprayerActivity`; 15 s leaves room for the reconnect.
        controller.deviceType = 1;
        controller.stop();
        runUntil(() -> service.serviceState == ConnState.TCP_NOCONNECT, 5000);
        controller.start();
        runUntil(screen::isFinishing, 15000);
        assertEquals(SprayerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
