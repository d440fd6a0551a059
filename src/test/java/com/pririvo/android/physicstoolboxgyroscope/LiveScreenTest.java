/*
 * Checks the live screen, MainActivity, through what a user does: the first-run intro, readings
 * and chart, recording to CSV, pause, restart, orientation locks, line width and sensor rate. Each
 * test clears the data folder and fits a fresh gyroscope through Phone, and most open the screen
 * with openLive so the intro is skipped. Readings arrive through Phone.rotate, and recordings are
 * stopped and named through Phone.save. The rows are then read back from Phone.DATA_DIR. The
 * controller in live is shared with tearDown, which destroys it; tests that destroy it themselves
 * set it to null so it is not destroyed twice.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The live screen: intro, readings and chart, recording, pause, restart and orientation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScreenTest {
    /**
     * The colours the chart's three lines are expected in; LoadTest checks its chart against the
     * same three.
     */
    static final int RED = Color.rgb(211, 47, 47);
    static final int GREEN = Color.rgb(76, 175, 80);
    static final int BLUE = Color.rgb(79, 195, 247);

    private ActivityController<MainActivity> live;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @After
    public void tearDown() {
        // Locale's default is JVM-wide, so a test that switches to GERMANY would otherwise change
        // the separators seen by every later test.
        Locale.setDefault(Locale.US);
        if (live != null) {
            live.pause().stop().destroy();
        }
    }

    private MainActivity openLive() {
        // With FIRSTRUN false the screen stays open instead of finishing and starting the intro.
        // The value is committed before the build so that onCreate reads it.
        Phone.prefs().edit().putBoolean("FIRSTRUN", false).commit();
        live = Robolectric.buildActivity(MainActivity.class).setup();
        return live.get();
    }

    private static List<String> rows(String name) throws Exception {
        return Files.readAllLines(new File(Phone.DATA_DIR, name).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void firstLaunchShowsIntroOnceAndItsButtonsOpenTheLiveScreen() throws Exception {
        // With no FIRSTRUN setting, MainActivity finishes at once and its only effect is the
        // intro's intent.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(first.get().isFinishing());
        Intent introIntent = Phone.nextStarted();
        assertEquals(AppIntroC.class.getName(), introIntent.getComponent().getClassName());
        first.pause().stop().destroy();

        ActivityController<Activity> intro = Phone.start(introIntent);
        ViewPager slides = (ViewPager) intro.get().findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertTrue(((FragmentPagerAdapter) slides.getAdapter()).getItem(slides.getCurrentItem()) instanceof FirstFragment);
        intro.get().findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        assertTrue(((FragmentPagerAdapter) slides.getAdapter()).getItem(slides.getCurrentItem()) instanceof SecondFragment);
        intro.get().findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertEquals(MainActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertTrue(intro.get().isFinishing());

        // A second run of the intro skips done and instead clicks the first Button found depth
        // first in the window. Idling first lets the pager finish moving to the second slide.
        ActivityController<Activity> again = Phone.start(introIntent);
        again.get().findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        Phone.idle();
        Phone.find(again.get().getWindow().getDecorView(), Button.class).performClick();
        assertEquals(MainActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

        // Once the intro has run, the live screen stays open and starts nothing.
        live = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(live.get().isFinishing());
        assertNull(Phone.nextStarted());
    }

    @Test
    public void showsReadingsAndMaximumRangeAndChartsThemAsTheSamplerTicks() throws Exception {
        MainActivity screen = openLive();
        // The text is Phone.MAX_RANGE, the range given to the fake gyroscope, at two decimals.
        assertEquals("Maximum range (rad/s): 34.91",
                ((TextView) screen.findViewById(R.id.max_range_textView)).getText().toString());
        Phone.rotate(0.5f, -1.25f, 2f);
        Phone.tick(5);
        Phone.rotate(-0.5f, 1.25f, 1f);
        Phone.tick(5);
        // The labels show only the latest reading, at two decimals, each with a trailing space.
        assertEquals("x: -0.50 ", ((TextView) screen.findViewById(R.id.x_values)).getText().toString());
        assertEquals("y: 1.25 ", ((TextView) screen.findViewById(R.id.y_values)).getText().toString());
        assertEquals("z: 1.00 ", ((TextView) screen.findViewById(R.id.z_values)).getText().toString());
        Bitmap chart = Phone.drawChart(screen);
        assertTrue(Phone.shows(chart, RED) && Phone.shows(chart, GREEN) && Phone.shows(chart, BLUE));
    }

    @Test
    public void recordsOneRowAReadingAndSavesUnderTheNameTypedThenOffersToShare() throws Exception {
        MainActivity screen = openLive();
        // Readings are written at two decimals: 0.01 becomes 0.01, 0 becomes 0.00 and -3.5 becomes
        // -3.50.
        Phone.record(screen, " my run ", new float[]{0.5f, -1.25f, 2f}, new float[]{0.01f, 0f, -3.5f});

        // The typed name " my run " loses all its spaces and becomes myrun.csv, and the default
        // gyroscope.csv is never written.
        assertFalse(new File(Phone.DATA_DIR, "gyroscope.csv").exists());
        List<String> rows = rows("myrun.csv");
        assertEquals(3, rows.size());
        assertEquals("time,x,y,z", rows.get(0));
        // The time column is digits, a point and exactly three decimals.
        assertTrue(rows.get(1), rows.get(1).matches("\\d+\\.\\d{3},0\\.50,-1\\.25,2\\.00"));
        assertTrue(rows.get(2), rows.get(2).matches("\\d+\\.\\d{3},0\\.01,0\\.00,-3\\.50"));
        Intent chooser = Phone.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(Phone.DATA_DIR, "myrun.csv")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Phone.record(screen, "second", new float[]{1f, 1f, 1f});
        // A header and one row: each recording starts a new file rather than adding to the last
        // one.
        assertEquals(2, rows("second.csv").size());
    }

    @Test
    public void pausedReadingsAreNotRecorded() throws Exception {
        MainActivity screen = openLive();
        screen.findViewById(R.id.fab).performClick();
        Phone.rotate(1f, 1f, 1f);
        screen.findViewById(R.id.pause_button).performClick();
        // The two readings taken while paused are dropped, so only the readings 1 and 3 follow the
        // header.
        Phone.rotate(2f, 2f, 2f);
        Phone.rotate(2f, 2f, 2f);
        screen.findViewById(R.id.pause_button).performClick();
        Phone.rotate(3f, 3f, 3f);
        Phone.save(screen, "paused");

        List<String> rows = rows("paused.csv");
        assertEquals(3, rows.size());
        assertTrue(rows.get(1).endsWith(",1.00,1.00,1.00"));
        assertTrue(rows.get(2).endsWith(",3.00,3.00,3.00"));
    }

    @Test
    public void rowsReachTheWriterEveryHundredReadingsAndTheRestOnStop() throws Exception {
        MainActivity screen = openLive();
        screen.findViewById(R.id.fab).performClick();
        for (int i = 0; i < 99; i++) {
            Phone.rotate(i, 0f, 0f);
        }
        // Each reading adds four entries (time, x, y and z), so 99 readings leave 396 in the
        // buffer.
        assertEquals(99 * 4, screen.buffer.size());
        Phone.rotate(99f, 0f, 0f);
        // The hundredth reading flushes all 400 entries to the writer and empties the buffer.
        assertEquals(0, screen.buffer.size());
        Phone.rotate(100f, 0f, 0f);
        Phone.save(screen, "long");

        List<String> rows = rows("long.csv");
        assertEquals(102, rows.size());
        assertTrue(rows.get(100).contains(",99.00,"));
        assertTrue(rows.get(101).contains(",100.00,"));
    }

    @Test
    public void separatorFollowsTheLocaleAndLocalTimeReplacesElapsedTime() throws Exception {
        // Under GERMANY the separator becomes a semicolon and the decimal mark a comma.
        // checkboxPrefLocal swaps elapsed time for the clock time, as
        // hours:minutes:seconds:milliseconds.
        Locale.setDefault(Locale.GERMANY);
        Phone.prefs().edit().putBoolean("checkboxPrefLocal", true).commit();
        MainActivity screen = openLive();
        screen.findViewById(R.id.fab).performClick();
        // Readings 30 ms apart for over a second, so some fall in a second's first 100 ms.
        for (int i = 0; i < 40; i++) {
            Phone.rotate(0.5f, -1.25f, 2f);
            Thread.sleep(30);
        }
        Phone.save(screen, "german");

        List<String> rows = rows("german.csv");
        assertEquals("time;x;y;z", rows.get(0));
        for (String row : rows.subList(1, rows.size())) {
            // The milliseconds must always be three digits, so a reading 7 ms into a second must
            // read 007.
            assertTrue(row, row.matches("\\d\\d:\\d\\d:\\d\\d:\\d{3};0,50;-1,25;2,00"));
        }
    }

    @Test
    public void recordingStartsNothingWhenItsFileCannotBeOpened() {
        MainActivity screen = openLive();
        // A folder named gyroscope.csv stands where the recording's file would go, so opening it
        // for writing fails.
        new File(Phone.DATA_DIR, "gyroscope.csv").mkdir();
        screen.findViewById(R.id.fab).performClick();
        // recordState stays at 0 and no wake lock is ever taken.
        assertEquals(0, screen.recordState);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void leavingMidRecordingWritesItsRowsAndLetsGoOfSensorAndWakeLock() throws Exception {
        MainActivity screen = openLive();
        screen.findViewById(R.id.fab).performClick();
        Phone.rotate(0.5f, -1.25f, 2f);
        Phone.rotate(1f, 1f, 1f);
        // Restart finishes the screen while it is still recording. The destroy that follows must
        // write the header and both rows, release the wake lock and unregister the sensor
        // listener.
        screen.findViewById(R.id.restart_button).performClick();
        live.pause().stop().destroy();
        // Set to null so tearDown does not destroy the screen a second time.
        live = null;

        assertEquals(3, rows("gyroscope.csv").size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(Phone.sensorManager()).hasListener(screen));
    }

    @Test
    public void restartReopensTheScreen() {
        MainActivity screen = openLive();
        screen.findViewById(R.id.restart_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void orientationLocksSetAndKeepTheOrientation() {
        MainActivity screen = openLive();
        Phone.menu(screen, R.id.menu_landscape_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh screen takes the landscape lock at once, so the choice outlives the screen that
        // made it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.get().getRequestedOrientation());

        Phone.menu(next.get(), R.id.menu_portrait_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.get().getRequestedOrientation());
        next.pause().stop().destroy();
        // create alone already applies the portrait lock, so the lock is read during onCreate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(MainActivity.class).create().get().getRequestedOrientation());
    }

    @Test
    public void lineWidthFollowsTheSettingsWithLargeOverSmall() {
        assertEquals(2f, openLive().rendererX.getLineWidth(), 0f);
        live.pause().stop().destroy();
        Phone.prefs().edit().putBoolean("linesmall", true).commit();
        live = Robolectric.buildActivity(MainActivity.class).setup();
        // The default width is 2 and linesmall gives 1. Since linesmall stays set when linelarge
        // is added, the 5 shows that large wins when both are on.
        assertEquals(1f, live.get().rendererZ.getLineWidth(), 0f);
        live.pause().stop().destroy();
        Phone.prefs().edit().putBoolean("linelarge", true).commit();
        live = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5f, live.get().rendererY.getLineWidth(), 0f);
    }

    /** The phone's sensor service, noting the rate that each listener asks for. */
    @Implements(SensorManager.class)
    public static class RateNotingSensorManager extends ShadowSensorManager {
        /**
         * Static, because the shadow instance is made by Robolectric. The test clears it before
         * each screen opens, and every registerListener call adds its rate.
         */
        static final List<Integer> rates = new ArrayList<Integer>();

        @Implementation
        @Override
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            rates.add(rate);
            return super.registerListener(listener, sensor, rate);
        }
    }

    @Test
    @Config(shadows = RateNotingSensorManager.class)
    public void sensorRateFollowsTheSettingsAndIsFastestWithoutOne() {
        String[] keys = {"", "fastest", "game", "ui", "normal"};
        int[] rates = {SensorManager.SENSOR_DELAY_FASTEST, SensorManager.SENSOR_DELAY_FASTEST,
                SensorManager.SENSOR_DELAY_GAME, SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_NORMAL};
        for (int i = 0; i < keys.length; i++) {
            // clear() wipes every setting, FIRSTRUN included, and openLive then writes FIRSTRUN
            // again. Each round sets one key at most.
            Phone.prefs().edit().clear().putBoolean(keys[i], true).commit();
            RateNotingSensorManager.rates.clear();
            openLive();
            // Opening the screen must register exactly one listener, at the rate the key asks for.
            assertEquals(keys[i], 1, RateNotingSensorManager.rates.size());
            assertEquals(keys[i], rates[i], (int) RateNotingSensorManager.rates.get(0));
            live.pause().stop().destroy();
            live = null;
        }
    }
}
