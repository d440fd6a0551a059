package com.pririvo.android.physicstoolboxgyroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import org.a.b_2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

/** Loading a saved CSV: the file picker, LoadActivity's chart, sharing and deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadTest {

    @Before
    public void setUp() {
        Phone.setUp();
        // Phone.setUp only empties the data folder, so it is made here, and FIRSTRUN is set so the
        // live screen skips the intro.
        Phone.DATA_DIR.mkdirs();
        Phone.prefs().edit().putBoolean("FIRSTRUN", false).commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    private static File csv(String name, String... lines) throws Exception {
        File file = new File(Phone.DATA_DIR, name);
        // Each line ends with a newline. FileWriter uses the platform's default charset.
        FileWriter writer = new FileWriter(file);
        for (String line : lines) {
            writer.write(line + "\n");
        }
        writer.close();
        return file;
    }

    /** Opens LoadActivity as the picker's choice does, with the file's file:// URI. */
    private static LoadActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
                .putExtra("file", Uri.fromFile(file).toString());
        return Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
    }

    /** {series, x, y} of the plotted point nearest the chart's left edge. */
    private static double[] leftmostPoint(Activity screen) {
        // Drawing first gives the chart its 400 by 300 size, so the touch at x 0, half way down,
        // lands on the chart's left edge.
        Phone.drawChart(screen);
        View chart = ((ViewGroup) screen.findViewById(R.id.chart)).getChildAt(0);
        chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0, 150, 0));
        return ((b_2) chart).getCurrentSeriesAndPoint();
    }

    @Test
    public void loadMenuOpensThePickerWhoseChoiceOpensLoadActivityOrSaysTheFolderIsEmpty() throws Exception {
        ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.menu(live.get(), R.id.menu_load_file);
        // The folder exists but is empty, so a support-library dialog says no_files and no picker
        // is started.
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(empty instanceof android.support.v7.app.AlertDialog && empty.isShowing());
        assertEquals(live.get().getString(R.string.no_files),
                ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
        assertNull(Phone.nextStarted());

        // The name has a '#', which Uri.fromFile must escape for the file to be found again.
        csv("run#1.csv", "time,x,y,z", "0.010,0.50,-1.25,2.00");
        Phone.menu(live.get(), R.id.menu_load_file);
        Intent pick = shadowOf(live.get()).getNextStartedActivityForResult().intent;
        ActivityController<Activity> picker = Phone.start(pick);
        // About a second of 50 ms waits, idling the main thread after each, so the picker's file
        // list is filled before its first item is clicked.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Phone.idle();
        }
        ListView files = (ListView) picker.get().findViewById(android.R.id.list);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        picker.get().findViewById(com.nononsenseapps.filepicker.R.id.button_ok).performClick();
        // The picker's own result is handed back to the live screen, which then finishes and
        // starts LoadActivity.
        shadowOf(live.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        assertTrue(live.get().isFinishing());
        live.pause().stop().destroy();

        Intent load = Phone.nextStarted();
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
        LoadActivity screen = Phone.<LoadActivity>start(load).get();
        // xValues keeps the time field as written, and the first plotted value, 0.5, comes from
        // the x column.
        assertEquals("0.010", screen.xValues.get(0));
        assertEquals(0.5, leftmostPoint(screen)[2], 1e-9);
    }

    @Test
    public void chartsTheCsvShowsItsNameSharesItAndDeletesItAfterAsking() throws Exception {
        String[] lines = new String[17];
        lines[0] = "time,x,y,z";
        for (int row = 0; row < 16; row++) {
            // Times run from 0.0 in steps of 0.01. x cycles through 0.50, 1.50 and 2.50, and z
            // alternates between 0.00 and 1.00.
            lines[row + 1] = row / 100.0 + "," + (row % 3) + ".50,-1.25," + (row % 2) + ".00";
        }
        File file = csv("walk.csv", lines);
        LoadActivity screen = open(file);
        // On this screen x_values shows the file's name, not a reading.
        assertEquals("walk.csv", ((TextView) screen.findViewById(R.id.x_values)).getText().toString());
        Bitmap chart = Phone.drawChart(screen);
        assertTrue(Phone.shows(chart, LiveScreenTest.RED) && Phone.shows(chart, LiveScreenTest.GREEN)
                && Phone.shows(chart, LiveScreenTest.BLUE));

        screen.findViewById(R.id.fab).performClick();
        Intent share = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The screenshot is removed first so that a non-empty file proves the pause button wrote a
        // new one.
        new File("/sdcard/screenshot.png").delete();
        screen.findViewById(R.id.pause_button).performClick();
        share = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(new File("/sdcard/screenshot.png").length() > 0);

        Phone.menu(screen, R.id.delete);
        // Choosing delete only asks: the file stays until the positive button is pressed, after
        // which the live screen is started.
        assertTrue(file.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(file.exists());
        assertEquals(MainActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void dropsTheHeaderAndPlotsEveryFifteenthRowAgainstItsTime() throws Exception {
        String[] lines = new String[32];
        lines[0] = "time,x,y,z";
        for (int row = 0; row < 31; row++) {
            // Only rows 0, 15 and 30 are plotted, so the others may hold what is no number.
            lines[row + 1] = (5 + row / 10.0) + (row % 15 == 0 ? ",1.00,2.00,3.00" : ",n/a,n/a,n/a");
        }
        LoadActivity screen = open(csv("sparse.csv", lines));
        // The header is dropped and all 31 rows are kept as strings. No error dialog shows that
        // the rows holding n/a are never parsed as numbers.
        assertEquals(31, screen.xValues.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The plotted rows are 0, 15 and 30, with times 5.0, 6.5 and 8.0, so the leftmost point
        // has time 5.0.
        assertEquals(5.0, leftmostPoint(screen)[1], 1e-9);
    }

    @Test
    public void localTimeColumnIsPlottedBySampleNumber() throws Exception {
        LoadActivity screen = open(csv("clock.csv", "time,x,y,z", "14:03:07:5,0.50,-1.25,2.00",
                "14:03:07:25,1.50,-0.25,1.00"));
        // A clock-time field is no number, so points are placed by sample number and the first is
        // at 0.
        assertEquals(0.0, leftmostPoint(screen)[1], 1e-9);
    }

    @Test
    public void rowWithTooFewFieldsShowsTheErrorDialog() throws Exception {
        open(csv("short.csv", "time,x,y,z", "0.000,0.50"));
        assertEquals("Error opening file", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // reset clears the recorded dialog, so the second check can only pass on a dialog from the
        // semicolon file.
        ShadowAlertDialog.reset();
        Locale.setDefault(Locale.GERMANY);
        open(csv("kurz.csv", "time;x;y;z", "0,000;0,50"));
        assertEquals("Error opening file", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loadMenuSaysTheFolderIsEmptyWhenItIsMissingOnEachAxisScreen() {
        Class<?>[] screens = {XActivity.class, YActivity.class, ZActivity.class,
                XYActivity.class, XZActivity.class, YZActivity.class};
        boolean[][] axes = {{true, false, false}, {false, true, false}, {false, false, true},
                {true, true, false}, {true, false, true}, {false, true, true}};
        for (int i = 0; i < screens.length; i++) {
            // Each axis screen is opened with the axis settings that match it.
            Phone.prefs().edit().putBoolean("axisXR", axes[i][0]).putBoolean("axisY", axes[i][1])
                    .putBoolean("axisZ", axes[i][2]).commit();
            @SuppressWarnings("unchecked")
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup();
            // The folder is deleted only after the screen is set up, so the load menu finds it
            // missing rather than empty. File.delete removes only an empty folder, and setUp left
            // it empty.
            Phone.DATA_DIR.delete();
            Phone.menu(screen.get(), R.id.menu_load_file);
            Dialog empty = ShadowDialog.getLatestDialog();
            assertEquals(screens[i].getSimpleName(), screen.get().getString(R.string.no_files),
                    ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void decimalCommaFilesAreSplitAtSemicolons() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        // Under GERMANY, fields are split at semicolons and decimal commas are read.
        LoadActivity screen = open(csv("komma.csv", "time;x;y;z", "0,000;0,50;-1,25;2,00", "0,010;1,50;-0,25;1,00"));
        // The second field, 0,50, is stored in yValues with a point, as 0.50.
        assertEquals("0.50", screen.yValues.get(0));
        assertEquals(0.5, leftmostPoint(screen)[2], 1e-9);
    }
}
