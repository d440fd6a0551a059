/*
 * Robolectric tests for the settings screen and for the routing from the stored axis choices to
 * the six axis screens. Before each test, setUp resets shared state through Phone. The first test
 * drives PreferencesActivity only through clicks on its list rows. It checks that each checkbox
 * group keeps a single tick, that the tick is persisted, and that the link rows start the expected
 * intents. The second test loops over the six axis combinations. Each pass stores the flags, lets
 * MainActivity route and finish, then runs the chosen screen through recording, chart drawing, a
 * failed recording start and a restart mid-recording.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The settings screen, and the axis settings that route to the six single- and two-axis screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() {
        Phone.setUp();
        // commit() writes synchronously, so every activity built later in the test already reads
        // FIRSTRUN as false.
        Phone.prefs().edit().putBoolean("FIRSTRUN", false).commit();
    }

    /** Taps the settings row of the preference with the key given. */
    private static Preference tap(PreferencesActivity settings, String key) {
        // Rows are found through the list adapter rather than findPreference, so the tap goes
        // through the same item-click path a user's tap would.
        ListView list = settings.getListView();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // getView with a null convertView builds a fresh row to pass as the clicked view.
                // The position also serves as the item id.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                // Idling lets whatever the click posted run before the caller checks ticks, prefs
                // or started intents.
                Phone.idle();
                return (Preference) item;
            }
        }
        // A key with no row fails the test here instead of returning null to the caller.
        throw new AssertionError("no preference " + key);
    }

    private static boolean ticked(PreferencesActivity settings, String key) {
        // findPreference gives null for an unknown key, which makes this throw. A key that belongs
        // to a non-checkbox preference fails the cast instead.
        return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
    }

    @Test
    public void eachGroupOfCheckBoxesKeepsOneTickedAndLinksStartTheirIntents() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        tap(settings, "game");
        assertTrue(ticked(settings, "game"));
        // Ticking "game" must untick the other three speed boxes, so these four keys act as one
        // single-choice group.
        assertFalse(ticked(settings, "fastest") || ticked(settings, "normal") || ticked(settings, "ui"));
        assertTrue(Phone.prefs().getBoolean("game", false));
        tap(settings, "linelarge");
        assertTrue(ticked(settings, "linelarge"));
        // The three line-size keys form a second group with the same single-tick rule.
        assertFalse(ticked(settings, "linesmall") || ticked(settings, "linemedium"));
        tap(settings, "checkboxPrefLocal");
        assertTrue(ticked(settings, "checkboxPrefLocal"));
        assertFalse(ticked(settings, "checkboxPref0"));
        assertTrue(Phone.prefs().getBoolean("checkboxPrefLocal", false));

        String[] links = {"rate_app", "website", "community", "twitt"};
        // The two arrays are parallel: links[i] must start a VIEW intent whose data scheme is
        // schemes[i]. For example, "rate_app" must give "market".
        String[] schemes = {"market", "http", "https", "https"};
        for (int i = 0; i < links.length; i++) {
            tap(settings, links[i]);
            Intent view = Phone.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(schemes[i], view.getData().getScheme());
        }
        tap(settings, "email_developer");
        // The started intent carries the SEND intent in EXTRA_INTENT, the way a chooser wraps its
        // target.
        Intent mail = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    @Test
    public void axisSettingsRouteToEachScreenThatRecordsAllAxesAndChartsItsOwn() throws Exception {
        Class<?>[] screens = {XActivity.class, YActivity.class, ZActivity.class,
                XYActivity.class, XZActivity.class, YZActivity.class};
        // Row i holds the X, Y and Z flags that should route to screens[i]. For example, {true,
        // false, true} must lead to XZActivity.
        boolean[][] axes = {{true, false, false}, {false, true, false}, {false, false, true},
                {true, true, false}, {true, false, true}, {false, true, true}};
        // colors[k] is the line colour expected for axis k, in the same X, Y, Z order as each row
        // of axes.
        int[] colors = {LiveScreenTest.RED, LiveScreenTest.GREEN, LiveScreenTest.BLUE};
        for (int i = 0; i < screens.length; i++) {
            String name = screens[i].getSimpleName();
            // The X flag is stored under "axisXR", not "axisX". The three commits finish before
            // MainActivity is built and reads them.
            Phone.prefs().edit().putBoolean("axisXR", axes[i][0]).putBoolean("axisY", axes[i][1])
                    .putBoolean("axisZ", axes[i][2]).commit();
            ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class).setup();
            // MainActivity must finish itself once it has started the axis screen.
            assertTrue(live.get().isFinishing());
            Intent route = Phone.nextStarted();
            assertEquals(screens[i].getName(), route.getComponent().getClassName());
            // Clearing the started queue keeps this pass's intents from being read by the next
            // pass's nextStarted.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            live.pause().stop().destroy();

            ActivityController<Activity> screen = Phone.start(route);
            assertFalse(name, screen.get().isFinishing());
            // The sample carries all three axes whatever the flags are, and the CSV check below
            // expects all three columns.
            Phone.record(screen.get(), name, new float[]{0.5f, -1.25f, 2f});
            List<String> rows = Files.readAllLines(new File(Phone.DATA_DIR, name + ".csv").toPath(),
                    StandardCharsets.UTF_8);
            assertEquals(name, "time,x,y,z", rows.get(0));
            // The time column is not checked. Each value is written with two decimals: 0.5 gives
            // 0.50, -1.25 stays -1.25, and 2 gives 2.00.
            assertTrue(name, rows.get(1).endsWith(",0.50,-1.25,2.00"));
            // Advancing the main looper three seconds lets the save message reach the snackbar
            // before its text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String saved = ((TextView) screen.get().findViewById(android.support.design.R.id.snackbar_text))
                    .getText().toString();
            // The path is rebuilt from "sdcard/" onward with a leading slash. If the message lacks
            // "sdcard/", indexOf gives -1 and substring throws, which errors the test.
            assertTrue(name + ": " + saved, new File("/" + saved.substring(saved.indexOf("sdcard/"))).exists());

            Phone.tick(5);
            Bitmap chart = Phone.drawChart(screen.get());
            for (int axis = 0; axis < 3; axis++) {
                // Both directions are asserted, so a disabled axis whose colour still appears
                // fails as well as an enabled axis that is missing.
                assertEquals(name + " axis " + axis, axes[i][axis], Phone.shows(chart, colors[axis]));
            }

            // A recording whose file cannot be opened does not start.
            File temporary = new File(Phone.DATA_DIR, "gyroscope.csv");
            // A directory at the recording's file path cannot be opened as a file, so tapping the
            // button must not start a recording.
            temporary.mkdir();
            screen.get().findViewById(R.id.fab).performClick();
            // Removing the directory before the next tap lets the later recording create
            // gyroscope.csv as a file. The wake lock check confirms the failed tap never started
            // recording.
            temporary.delete();
            assertFalse(name, ShadowPowerManager.getLatestWakeLock().isHeld());

            // Restarting mid-recording writes the rows and lets go of the wake lock and sensor.
            screen.get().findViewById(R.id.fab).performClick();
            Phone.rotate(1f, 2f, 3f);
            // The restart comes after one rotate(1, 2, 3) and before the activity is destroyed.
            // That ordering exercises the mid-recording path that the two-line count below depends
            // on.
            screen.get().findViewById(R.id.restart_button).performClick();
            screen.pause().stop().destroy();
            assertEquals(name, 2, Files.readAllLines(temporary.toPath(), StandardCharsets.UTF_8).size());
            assertFalse(name, ShadowPowerManager.getLatestWakeLock().isHeld());
            // The screen activity itself is the registered sensor listener, hence the cast of
            // screen.get().
            assertFalse(name, shadowOf(Phone.sensorManager()).hasListener((SensorEventListener) screen.get()));
        }
    }
}
