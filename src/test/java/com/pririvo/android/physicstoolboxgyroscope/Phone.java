/*
 * Plays the phone for both test classes under Robolectric. setUp runs before each test: it points
 * external storage at /sdcard, empties the data folder and fits a new gyroscope that rotate then
 * uses as the source of every sensor event. After each event, menu choice or save it runs the main
 * thread's queue so posted work is done before the caller checks. Screens move from one to the
 * next through the application's started-intent queue: nextStarted takes one intent off it and
 * start builds the activity that intent names.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/**
 * The host's part under Robolectric, which plays the phone: a gyroscope, storage at /sdcard, the
 * main thread's queue, and starting the activities that the app's own intents name.
 */
final class Phone {
    /**
     * Given to the fake gyroscope as its maximum range; the live screen is expected to show it to
     * two decimals.
     */
    static final float MAX_RANGE = 34.91f;
    /**
     * The folder the app saves recordings in. Tests read their CSV files from here.
     */
    static final File DATA_DIR = new File("/sdcard/PhysicsToolboxGyroscope");

    /**
     * Replaced on each setUp, and set as the sensor of every event that rotate sends.
     */
    private static Sensor gyroscope;

    private Phone() {
    }

    /** Fits a gyroscope and points external storage at /sdcard, leaving the data folder empty. */
    static void setUp() {
        File sdcard = new File("/sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // listFiles returns null while the folder does not exist yet, which the loop's condition
        // allows for.
        File[] old = DATA_DIR.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(gyroscope).setMaximumRange(MAX_RANGE);
        shadowOf(sensorManager()).addSensor(gyroscope);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Hands one gyroscope reading to every registered listener, as the sensor would. */
    static void rotate(float x, float y, float z) {
        // The timestamp comes from System.nanoTime, so events that arrive later carry larger
        // timestamps.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
        idle();
    }

    /** Runs what is waiting on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a screen's sampler task tick about n times (it sleeps 100 ms a tick). */
    static void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // 110 ms leaves 10 ms of margin over each 100 ms tick, and idling then runs what the
            // tick posted to the main thread.
            Thread.sleep(110);
            idle();
        }
    }

    /** The next intent that the app started, or null. */
    static Intent nextStarted() {
        // Each call removes the intent it returns, so calling it also throws away an intent that
        // is not wanted.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that an intent of the app names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must name a class. setup
        // takes the activity through creation to resumed.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Chooses an item of the screen's options menu, inflated by the screen itself. */
    static void menu(Activity screen, int itemId) {
        RoboMenu menu = new RoboMenu(screen);
        // The menu is filled by the screen's own onCreateOptionsMenu, so findItem finds exactly
        // the items the screen offers.
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    /** Records with the record button: one row a reading, then saves under the name typed. */
    static void record(Activity screen, String name, float[]... readings) {
        screen.findViewById(R.id.fab).performClick();
        for (float[] reading : readings) {
            rotate(reading[0], reading[1], reading[2]);
        }
        // The first record-button click starts the recording, each reading adds one row, and
        // save's click stops it.
        save(screen, name);
    }

    /** Stops a recording with the record button and saves it under the name typed. */
    static void save(Activity screen, String name) {
        screen.findViewById(R.id.fab).performClick();
        // Stopping shows a dialog whose view is an EditText for the file name; pressing the
        // positive button saves under that name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A picture of the screen's chart, 400 by 300; it needs the native graphics mode. */
    static Bitmap drawChart(Activity screen) {
        // The chart view is the first child of the R.id.chart container.
        View chart = ((ViewGroup) screen.findViewById(R.id.chart)).getChildAt(0);
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(picture));
        return picture;
    }

    /** Whether some pixel of the picture has about the colour given. */
    static boolean shows(Bitmap picture, int color) {
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int pixel = picture.getPixel(x, y);
                // A pixel matches when the red, green and blue differences add up to under 24,
                // with alpha ignored. For example, (200, 50, 50) against LiveScreenTest.RED gives
                // 11 + 3 + 3 = 17.
                if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                        + Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of a type under root, depth first. */
    static <V extends View> V find(View root, Class<V> type) {
        // Searches depth first, checking each view before its children; it returns null when no
        // view under root matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
