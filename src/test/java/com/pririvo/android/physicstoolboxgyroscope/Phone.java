package com.pririvo.android.physicstoolboxgyroscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/**
 * The host's part under Robolectric, which plays the phone: a gyroscope, storage at /sdcard, the
 * main thread's queue, and starting the activities that the app's own intents name.
 */
final class Phone {
    static final float MAX_RANGE = 34.91f;
    static final File DATA_DIR = new File("/sdcard/PhysicsToolboxGyroscope");

    private static Sensor gyroscope;

    private Phone() {
    }

    /** Fits a gyroscope and points external storage at /sdcard, leaving the data folder empty. */
    static void setUp() {
        File sdcard = new File("/sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        File[] old = DATA_DIR.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(gyroscope).setMaximumRange(MAX_RANGE);
        shadowOf(sensorManager()).addSensor(gyroscope);
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Hands one gyroscope reading to every registered listener, as the sensor would. */
    static void rotate(float x, float y, float z) {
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
            Thread.sleep(110);
            idle();
        }
    }

    /** The next intent that the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that an intent of the app names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
