/*
 * A manual run under Robolectric. It starts the ControllerStandIn and CommService, opens
 * MainActivity, sends the Wi-Fi broadcast and waits until the start screen moves on. It then
 * builds SprayerActivity, lets it run for 4 s, and prints the values the sprayer fragment shows
 * along with each visible section button's label and state. Apart from timeouts, only the final
 * speed assertion can fail it.
 */
package pl.dordero.wacs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.dordero.wacs.Activities.MainActivity;
import pl.dordero.wacs.Activities.SprayerActivity;
import sections.SectionView;

/**
 * The start command (README): the controller stand-in on 127.0.0.1, the app launched from its
 * start screen under Robolectric, run until the Sprayer screen shows the controller's live values,
 * which it prints. Not part of the test run: `mvn -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTestBase {
    @Test
    public void run() throws Exception {
        startController(1, "1.15.000");
        startService();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        joinControllerWifi();
        // The start screen counts as done when it has started another activity or is finishing;
        // either one ends the wait.
        runUntil(() -> shadowOf(start).getNextStartedActivity() != null || start.isFinishing(), 15000);
        System.out.println("Start screen: " + start.statusText.getText());
        Intent next = new Intent(app, SprayerActivity.class);
        // SprayerActivity is built directly from a new intent, not from whatever intent the start
        // screen started.
        SprayerActivity sprayer = Robolectric.buildActivity(SprayerActivity.class, next).setup().get();
        runFor(4000);
        System.out.println("Sprayer screen, connection: " + service.serviceState);
        System.out.println("  speed      " + sprayer.sprayerFragment.speedView.getText() + " km/h");
        System.out.println("  dose set   " + sprayer.sprayerFragment.doseSetView.getText()
                + ", actual " + sprayer.sprayerFragment.doseActualView.getText() + " " + sprayer.sprayerFragment.doseUnitView.getText());
        System.out.println("  tank       " + sprayer.sprayerFragment.tankLevelView.getText() + " l");
        System.out.println("  area       " + sprayer.sprayerFragment.areaView.getText());
        System.out.println("  state      " + sprayer.sprayerFragment.workingStateView.getText() + " " + sprayer.sprayerFragment.workingTimeView.getText());
        StringBuilder bar0 = new StringBuilder();
        ViewGroup bar = (ViewGroup) sprayer.findViewById(R.id.spraySwitches);
        // Every child of spraySwitches is cast to SectionView, and hidden cells are skipped.
        for (int i = 0; i < bar.getChildCount(); i++) {
            SectionView view = (SectionView) bar.getChildAt(i);
            if (view.getVisibility() == android.view.View.VISIBLE) {
                // For a group button this is the first section of its range, the same section
                // GroupSectionView follows.
                int first = ((sections.SectionTag) view.getSectionButton().getTag()).getFirstSection();
                bar0.append(((Button) view.getSectionButton()).getText())
                        .append(service.machineState.getSectionMode(first) == 4 ? ":on " : ":off ");
            }
        }
        System.out.println("  sections   " + bar0);
        // The displayed speed must read "8.50" after the 4 s run.
        assertEquals("8.50", sprayer.sprayerFragment.speedView.getText().toString()); // the stand-in's speed
    }
}
