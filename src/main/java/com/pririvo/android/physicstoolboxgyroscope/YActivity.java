/*
 * Plots the gyroscope's y-axis rate live and, on demand, records x, y and z readings to a CSV
 * file. onCreate and onResume hand off to a sibling activity for every saved axis combination
 * except y alone or none, then set up the chart and register for gyroscope events. onSensorChanged
 * shows each reading and, while recording and not paused, buffers rows that are appended to the
 * file every 100 rows. ChartUpdateTask ticks every 100 ms, advancing the shared elapsedSeconds
 * clock and asking the main thread to add a point. The record and pause buttons drive
 * recordingState and pauseState, which the sensor callback and chart task both read.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.a.a_2;
import org.a.b_2;
import org.a.c.d;
import org.a.c.e;
import org.a.d.f;
import org.a.d.g;

/**
 * Registers itself as the gyroscope listener in onResume. onPause removes it only when no
 * recording is running, so a recording goes on while another screen covers this one.
 */
public class YActivity extends AppCompatActivity implements SensorEventListener {

    long startTimeMillis;
    /**
     * Only the recording checks in onSensorChanged read it, and a negative value would stop rows
     * being buffered. It starts at 0, which lets rows through.
     */
    double rangeMin;
    /**
     * Set to 0 each time a ChartUpdateTask starts and raised by one per 100 ms tick. It is the
     * value sent through publishProgress.
     */
    int progressCount;
    /**
     * One task at a time. onResume cancels any running task and makes a new one, because an
     * AsyncTask instance can be executed only once. onPause (when not recording), onDestroy (when
     * recording) and restartActivity cancel it.
     */
    protected ChartUpdateTask chartTask;
    private boolean fastestMode;
    private boolean gameMode;
    private boolean normalMode;
    private boolean uiMode;
    private org.a.b.d yLineSeries;
    /**
     * Opened by the first record tap, which truncates gyroscope.csv. It is appended to every 100
     * rows and closed on the stop tap or in onDestroy. It is null until the first recording
     * starts.
     */
    private BufferedWriter writer;
    private SensorManager sensorManager;
    private b_2 chartView;
    /**
     * When true, the time column holds the time of day rather than seconds since the recording
     * began.
     */
    boolean useLocalTime;
    char decimalSeparator;
    String timeText;
    Sensor gyroSensor;
    /**
     * Written on the chart task's background thread and read by updateChart on the main thread. It
     * grows by a fixed 0.1 per tick rather than by measured time.
     */
    double elapsedSeconds;

    SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss.SSS");
    /**
     * Wall-clock start of the current recording in milliseconds. The time column is the current
     * wall clock minus this, so a pause shows as a jump in the times of the rows around it rather
     * than being subtracted.
     */
    double recordStartMillis = 0;
    double elapsedTime = 0;
    /**
     * Column separator for CSV rows. Numbers are formatted in the device locale, so where the
     * decimal mark is a comma a value prints as 0,12 and the separator becomes a semicolon to keep
     * the columns apart.
     */
    String separator = ",";
    String decimalPattern = "(\\d+),(\\d+)";

    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Rows buffered since the last append to the writer. onSensorChanged writes the buffer out
     * when this reaches exactly 100.
     */
    private int bufferedLines = 0;
    private String fileName = "";
    int counter = 0;
    DecimalFormat decimalFormat = new DecimalFormat("0.000");
    private org.a.b.c dataset = new org.a.b.c();
    private d renderer = new d();
    /**
     * Uptime-clock timestamps of the latest pause and resume, in milliseconds. Both go back to 0
     * once a pause has been added to totalPausedSeconds.
     */
    long pauseStartMillis = 0;
    long resumeTimeMillis = 0;
    double pausedDuration = 0;
    double totalPausedSeconds = 0;

    private double roundedX = 0;
    private double sensorY = 0;
    private double sensorZ = 0;
    private float xReading = 0;
    private float yReading = 0;
    private float zReading = 0;

    e xRenderer = new e();
    e yRenderer = new e();
    e zRenderer = new e();

    /**
     * Holds pending rows as four strings each (time, x, y and z). The first three end in the
     * separator and the last in a newline, so joining them in order gives CSV text.
     */
    ArrayList<String> csvBuffer = new ArrayList<String>();

    /**
     * Null until the first recording starts. Released on the stop tap, or in onDestroy if a
     * recording is still running.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running and 1 while paused. The pause handler raises it to 2 only to reset it to 0
     * in the same click.
     */
    public int pauseState = 0;
    private int spareCounter = 0;
    String refreshRate = "2";
    /**
     * 0 for portrait, 1 for landscape. Saved under "orientation" so onCreate can apply it again.
     */
    int orientationLock = 0;
    /**
     * 0 when idle and 1 while recording. The record button raises it; at 2 the stop branch runs
     * and sets it back to 0 in the same click.
     */
    int recordingState = 0;

    /**
     * Relaunches this activity with its own intent. Cancelling the chart task first stops its
     * loop. finish() then leads to onPause and onDestroy, which write out and close a running
     * recording, and the new instance starts with fresh fields.
     */
    private void restartActivity() {

        chartTask.cancel(true);
        Intent intent = getIntent();
        // Passing 0 for both animations here and again after finish() suppresses the exit and
        // enter transitions, so the relaunch looks like an in-place reset.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Reads the settings that can change between recordings. It is called on every record tap and
     * in onResume, so the header written at the start of a recording uses the current locale's
     * separator.
     */
    private void loadPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Get separator char for device
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        decimalSeparator = dfs.getDecimalSeparator();

        // Set the separator for the .csv
        if (decimalSeparator == ',') {

            separator = ";";

        }
        // For any other decimal mark, the separator keeps its previous value, which starts as a
        // comma.
        if (decimalSeparator == '.') {

            separator = ",";

        }

        useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);
        fastestMode = prefs.getBoolean("fastest", false);
        gameMode = prefs.getBoolean("game", false);
        uiMode = prefs.getBoolean("ui", false);
        normalMode = prefs.getBoolean("normal", false);

    }

    /**
     * A partial wake lock keeps the CPU running with the screen off, so sensor events keep
     * arriving during recording. It is held from the start of recording until the stop tap, or
     * until onDestroy if the screen goes first.
     */
    public void acquireWakeLock() {

        // Initialize Power Manager
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Create a wake lock
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gyro");

        // Acquire the lock
        wakeLock.acquire();

    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Receives the file picker's result for request code 0. Each chosen file is opened in
     * LoadActivity with its URI string under "file", and this screen finishes. The menu starts the
     * picker with multiple selection off, so the multi-file branches run only when the returned
     * intent carries that flag set to true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        if (requestCode == 0 && resultCode == RESULT_OK) {
            boolean multiple_files = false;
            if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                multiple_files = true;
            }

            if (multiple_files) {

                // getClipData needs API 16, hence the version check and the TargetApi annotation.
                // Older versions read the picker's list of path strings instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            Intent load_intent = new Intent(this, LoadActivity.class);
                            load_intent.putExtra("file", uri.toString());
                            startActivity(load_intent);
                            finish();
                        }
                    }
                } else {

                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null) {
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                            Intent load_intent = new Intent(this, LoadActivity.class);
                            load_intent.putExtra("file", uri.toString());
                            startActivity(load_intent);
                            finish();
                        }
                    }
                }
            } else {
                // Single selection: the chosen file comes back as the intent's data URI.
                Uri uri = data.getData();
                Intent load_intent = new Intent(this, LoadActivity.class);
                load_intent.putExtra("file", uri.toString());
                startActivity(load_intent);
                finish();
            }
        }
    }

    /**
     * Redirects to another activity when the axis settings call for it. It then wires the three
     * buttons, applies the saved orientation, styles the chart and creates the y series. The chart
     * view itself is built later, in onResume.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Last name typed in the save dialog, or "default" if none was ever saved.
        fileName = prefs.getString("fileName", "default");
        // mkdir creates only the last directory level. The FileWriter opened at the start of
        // recording needs this folder to exist, or it throws and the recording does not start.
        File gyroscopeDir = new File("/sdcard/PhysicsToolboxGyroscope/");
        if (!gyroscopeDir.exists()) {
            gyroscopeDir.mkdir();
        }

        refreshRate = prefs.getString("rate_refresh", "default");
        boolean axisXR = prefs.getBoolean("axisXR", true);
        boolean axisY = prefs.getBoolean("axisY", true);
        boolean axisZ = prefs.getBoolean("axisZ", true);
        // Each of these six checks matches one axis combination and hands off to its activity;
        // only y alone or no axis leaves this screen in use. All three settings default to true,
        // so with no saved choice MainActivity opens. finish() does not end this method, so the
        // setup below still runs.
        if (axisXR == true && axisY == true && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    MainActivity.class));
        }
        if (axisXR == true && axisY == true && axisZ == false) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    XYActivity.class));
        }
        if (axisXR == true && axisY == false && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    XZActivity.class));
        }
        if (axisXR == false && axisY == true && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    YZActivity.class));
        }
        if (axisXR == true && axisY == false && axisZ == false) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    XActivity.class));
        }
        if (axisXR == false && axisY == false && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    ZActivity.class));
        }

        final FloatingActionButton fab = findViewById(R.id.fab);

        final ImageButton pauseButton = findViewById(R.id.pause_button);

        final ImageButton restartButton = findViewById(R.id.restart_button);

        startTimeMillis = SystemClock.uptimeMillis();
        // Apply the saved orientation lock

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The field is still 0 here, so with no saved value the screen locks to portrait.
        orientationLock = prefs.getInt("orientation", orientationLock);
        if (orientationLock == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Each tap advances the state: 0 to 1 starts recording, and 1 to 2 stops it, after
                // which the stop branch resets it to 0.
                recordingState++;
                // Reloaded before the header is written, so the separator matches the current
                // locale and the time mode matches the settings.
                loadPreferences();

                // Recording always goes to the fixed gyroscope.csv. This handle is captured so the
                // dialog can rename that file once the user names it.
                final File rename = new File(storageDir
                        + "/PhysicsToolboxGyroscope/gyroscope.csv");

                if (recordingState == 1) {
                    recordStartMillis = System.currentTimeMillis();
                    Snackbar.make(findViewById(R.id.max_range_textView),
                            R.string.data_recording_started,
                            Snackbar.LENGTH_SHORT).show();

                    try {
                        // FileWriter without the append flag replaces any earlier gyroscope.csv,
                        // such as one left by a recording that was never renamed.
                        writer = new BufferedWriter(new FileWriter(storageDir
                                + "/PhysicsToolboxGyroscope/gyroscope.csv"));
                        // The header uses the same separator as the data rows, e.g. time;x;y;z
                        // where the decimal mark is a comma.
                        writer.write("time" + separator + "x" + separator + "y" + separator + "z" + "\n");

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Without the file there is nothing to record into, so this tap starts nothing.
                        recordingState = 0;
                        Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.error) + " " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    // The button shows a stop icon until the stop tap puts the add icon back.
                    fab.setImageResource(R.drawable.ic_action_av_stop);

                    acquireWakeLock();

                }

                if (recordingState == 2) {

                    // The lock was acquired when the state became 1. onDestroy is its only other
                    // release.
                    wakeLock.release();

                    Snackbar.make(findViewById(R.id.max_range_textView),
                            R.string.data_recording_stopped,
                            Snackbar.LENGTH_SHORT).show();

                    try {

                        // Rows not yet written (fewer than 100) are joined and appended. flush and
                        // close then finish the file, so the rename below moves a complete file.
                        Iterator<String> itr = csvBuffer.iterator();
                        String bufferString = "";
                        while (itr.hasNext()) {

                            bufferString = bufferString + (itr.next());

                        }

                        writer.append(bufferString);
                        writer.flush();

                        writer.close();

                        // Cleared here only when the write succeeds. The lines after the dialog
                        // clear it and reset the state either way.
                        csvBuffer.clear();
                        recordingState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    // Asks for a file name. On OK, whitespace is stripped and the name is saved
                    // for next time. gyroscope.csv is then renamed to that name with a .csv
                    // suffix, a share chooser opens with the file attached, and a Snackbar shows
                    // where the file was saved.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            YActivity.this);
                    builder.setTitle(getString(R.string.file_name));

                    // Set an EditText view to get user input
                    final EditText input = new EditText(YActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT); // Use simple text class
                    builder.setView(input);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    fileName = input.getText()
                                            .toString();
                                    // Removes every run of whitespace, so "run 1  a" becomes
                                    // "run1a". An empty entry gives the name ".csv".
                                    fileName = fileName.replaceAll("\\s+", "");

                                    SharedPreferences.Editor editor = PreferenceManager
                                            .getDefaultSharedPreferences(
                                                    getApplicationContext()).edit();
                                    editor.putString("fileName", fileName);
                                    editor.commit();

                                    File renamedFile = new File(storageDir
                                            + "/PhysicsToolboxGyroscope/"
                                            + fileName + ".csv");

                                    // renameTo reports failure by returning false rather than
                                    // throwing. On failure a message is printed and sharing still
                                    // goes ahead with the new name.
                                    boolean success = rename.renameTo(renamedFile);
                                    if (!success) {
                                        // File was not successfully renamed
                                        System.out
                                                .println("File was not successfully renamed");
                                    }
                                    // ACTION_SEND carries the file as EXTRA_STREAM and the name as
                                    // the subject. createChooser lets the user pick the receiving
                                    // app.
                                    Intent emailIntent = new Intent(
                                            android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("text/plain");
                                    emailIntent.putExtra(
                                            android.content.Intent.EXTRA_SUBJECT,
                                            fileName + ".csv");
                                    emailIntent.putExtra(
                                            android.content.Intent.EXTRA_TEXT,
                                            csvBuffer.toString());
                                    emailIntent.putExtra(
                                            android.content.Intent.EXTRA_STREAM,
                                            Uri.parse("file://"
                                                    + "/sdcard/PhysicsToolboxGyroscope/"
                                                    + fileName + ".csv"));
                                    startActivity(Intent.createChooser(emailIntent,
                                            "Share via"));

                                    // The action has no work of its own. Tapping it closes the
                                    // indefinite Snackbar, which would otherwise stay on screen.
                                    View.OnClickListener undoOnClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    };

                                    Snackbar.make(findViewById(R.id.max_range_textView),
                                            getString(R.string.file_saved) + " "
                                                    + "sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv",
                                            Snackbar.LENGTH_INDEFINITE).setAction("dismiss", undoOnClickListener).show();

                                }
                            });

                    // show() returns at once, so the resets below run before the user has entered
                    // a name. The OK handler works only from fileName and the captured rename
                    // file.
                    builder.show();

                    // Change the image of the button

                    fab.setImageResource(R.drawable.ic_action_add);

                    // Back to idle, so the next tap starts a new recording. Any pause is cleared
                    // and the pause icon restored.
                    recordingState = 0;
                    csvBuffer.clear();
                    pauseState = 0;
                    pauseButton.setImageResource(R.drawable.pause);

                }

            }

        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Alternates between pause and resume. Pausing works when not recording too: it
                // freezes the chart, and the Snackbars appear only while recording.
                pauseState++;

                if (pauseState == 1) {

                    pauseButton.setImageResource(R.drawable.play);
                    // uptimeMillis is monotonic and does not follow wall-clock changes, so a
                    // change to the time of day cannot make a pause length negative.
                    pauseStartMillis = SystemClock.uptimeMillis();

                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView),
                                R.string.recording_paused,
                                Snackbar.LENGTH_LONG).show();
                    }

                }

                if (pauseState == 2) {

                    pauseState = 0;

                    pauseButton.setImageResource(R.drawable.pause);
                    resumeTimeMillis = SystemClock.uptimeMillis();
                    // Paused time is accumulated in seconds with the fraction kept. For example,
                    // with totalPausedSeconds 0 and a 3500 ms pause, pausedDuration is 3.5 and the
                    // total becomes 3.5. A following 2000 ms pause brings the total to 5.5.
                    pausedDuration = (resumeTimeMillis - pauseStartMillis);

                    pausedDuration = pausedDuration / 1000;
                    pauseStartMillis = 0;
                    resumeTimeMillis = 0;
                    totalPausedSeconds = pausedDuration + totalPausedSeconds;
                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView),
                                R.string.recording_resumed,
                                Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                restartActivity();

            }
        });

        // Chooses the values passed to the renderer for the screen's density bucket. A density
        // between XXHIGH and XXXHIGH, such as 560 dpi, falls to the default case and then gets 55f
        // with its own array. 420 dpi is below XXHIGH, so it keeps the default 28f.
        switch (getResources().getDisplayMetrics().densityDpi) {

            case DisplayMetrics.DENSITY_LOW:

                renderer.a(new int[] { 20, 30, 15, 0 });
                renderer.e(14f);
                renderer.a(14f);
                renderer.b(14f);
                renderer.c(14f);

                break;
            case DisplayMetrics.DENSITY_HIGH:

                renderer.a(new int[] { 20, 30, 15, 0 });
                renderer.e(21f);
                renderer.a(21f);
                renderer.b(21f);
                renderer.c(21f);

                break;
            case DisplayMetrics.DENSITY_XHIGH:

                renderer.a(new int[] { 20, 30, 25, 0 });
                renderer.e(28f);
                renderer.a(28f);
                renderer.b(28f);
                renderer.c(28f);

                break;
            case DisplayMetrics.DENSITY_XXHIGH:

                renderer.a(new int[] { 20, 45, 50, 0 });
                renderer.e(36f);
                renderer.a(36f);
                renderer.b(36f);
                renderer.c(36f);

                break;
            case DisplayMetrics.DENSITY_XXXHIGH:

                renderer.a(new int[] { 20, 55, 75, 0 });
                renderer.e(55f);
                renderer.a(55f);
                renderer.b(55f);
                renderer.c(55f);

                break;

            default:

                renderer.a(new int[] { 20, 35, 25, 0 });
                renderer.e(28f);
                renderer.a(28f);
                renderer.b(28f);
                renderer.c(28f);

                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH
                        && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {

                    renderer.a(new int[] { 20, 65, 105, 0 });
                    renderer.e(55f);
                    renderer.a(55f);
                    renderer.b(55f);
                    renderer.c(55f);

                }

                break;

        }

        renderer.a(getString(R.string.angular_vs_time));
        renderer.b(getString(R.string.time));
        renderer.c(getString(R.string.angular_rad));
        renderer.a(true);

        renderer.b(Color.rgb(33, 33, 33));
        renderer.e(true);
        renderer.d(true);
        renderer.f(true);
        renderer.p(Color.rgb(33, 33, 33));
        renderer.d(true);
        renderer.c(Color.WHITE);
        renderer.a(true, true);
        renderer.b(true, true);
        renderer.a(Paint.Align.LEFT);

        xRenderer.a(Color.rgb(211, 47, 47));
        yRenderer.a(Color.rgb(76, 175, 80));
        zRenderer.a(Color.rgb(79, 195, 247));

        // Only yRenderer and the series named "Y" are passed in. updateChart adds points to
        // yLineSeries alone.
        renderer.a(yRenderer);

        // The dataset holds this one series and is handed to the chart view together with the
        // renderer in onResume.
        yLineSeries = new org.a.b.d("Y");

        dataset.a(yLineSeries);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles the settings, orientation-lock and load-file items; anything else goes to the
     * superclass. Orientation choices are written with commit, so onCreate reapplies them next
     * time.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final 	SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(),
                        PreferencesActivity.class));
                return true;

            case R.id.menu_portrait_lock:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationLock = 0;
                editor.putInt("orientation", orientationLock);
                editor.commit();
                return true;

            case R.id.menu_landscape_lock:
                orientationLock = 1;
                editor.putInt("orientation", orientationLock);
                editor.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;

            case R.id.menu_load_file:
                // Load from storage
                File load_dir = new File("/sdcard/PhysicsToolboxGyroscope");
                // list() returns null when the folder is missing or unreadable, and an empty array
                // when it holds no files. Both cases show the empty-folder dialog instead of the
                // picker.
                String[] list_results = load_dir.list();
                if (list_results != null && list_results.length > 0) {
                    Intent intent = new Intent(getApplicationContext(), FilePickerActivity.class);

                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                    intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                    intent.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);
                    intent.putExtra("nononsense.intent.START_PATH", "/sdcard/PhysicsToolboxGyroscope/");

                    // Request code 0 is the one onActivityResult checks.
                    startActivityForResult(intent, 0);
                } else {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(YActivity.this, R.style.FilePickerAlertDialogTheme)
                            .setTitle(getString(R.string.empty_folder))
                            .setMessage(getString(R.string.no_files))
                            .setPositiveButton("OK", null
                            );
                    dialog.show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * While recording, the listener and chart task are left running so rows keep being buffered
     * while the screen is hidden. Otherwise both stop until onResume starts them again.
     */
    @Override
    public void onPause() {
        // Unregister listener when not recording
        if (recordingState != 1) {
            chartTask.cancel(true);
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * A recording still running when the screen goes (back, restart, or an orientation change)
     * ends here: the rows not yet written go to gyroscope.csv, which is closed, and the chart task,
     * listener and wake lock that onPause kept for the recording are released.
     */
    @Override
    protected void onDestroy() {
        if (recordingState == 1) {
            chartTask.cancel(true);
            sensorManager.unregisterListener(this);
            wakeLock.release();
            try {
                for (String row : csvBuffer) {
                    writer.append(row);
                }
                writer.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * Restarts the chart task and reapplies the line width. It repeats the axis redirect, so a
     * change made in settings takes effect on return. It also builds the chart view on the first
     * resume and registers for gyroscope events.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPreferences();

        // A task still running, for example one kept alive by a recording during onPause, is
        // cancelled and replaced, since a started AsyncTask cannot be executed again.
        if (chartTask == null
                || chartTask.getStatus() == AsyncTask.Status.FINISHED) {
            chartTask = new ChartUpdateTask();
        } else if (chartTask != null) {
            chartTask.cancel(true);
            chartTask = new ChartUpdateTask();
        }

        // Passes this activity as the single Context argument, which doInBackground hands on to
        // pollSensorsLoop.
        chartTask.execute(new Context[] { this });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        refreshRate = prefs.getString("rate_refresh", "default");
        boolean axisXR = prefs.getBoolean("axisXR", true);
        boolean axisY = prefs.getBoolean("axisY", true);
        boolean axisZ = prefs.getBoolean("axisZ", true);

        // The three checks run in order, and each later one overrides the earlier width. With all
        // defaults true the lines are 5.0 wide; if only linemedium is true they are 2.0. Only the
        // y renderer is drawn on this chart.
        boolean linesmall = prefs.getBoolean("linesmall", true);
        boolean linemedium = prefs.getBoolean("linemedium", true);
        boolean linelarge = prefs.getBoolean("linelarge", true);
        if (linesmall == true) {
            xRenderer.a(1.0f);
            yRenderer.a(1.0f);
            zRenderer.a(1.0f);
        }
        if (linemedium == true) {
            xRenderer.a(2.0f);
            yRenderer.a(2.0f);
            zRenderer.a(2.0f);
        }
        if (linelarge == true) {
            xRenderer.a(5.0f);
            yRenderer.a(5.0f);
            zRenderer.a(5.0f);
        }

        if (axisXR == true && axisY == true && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    MainActivity.class));
        }
        if (axisXR == true && axisY == true && axisZ == false) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    XYActivity.class));
        }
        if (axisXR == true && axisY == false && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    XZActivity.class));
        }
        if (axisXR == false && axisY == true && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    YZActivity.class));
        }
        if (axisXR == true && axisY == false && axisZ == false) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    XActivity.class));
        }
        if (axisXR == false && axisY == false && axisZ == true) {
            finish();
            startActivity(new Intent(getApplicationContext(),
                    ZActivity.class));
        }

        // The chart view is created and added to the layout only once. On later resumes, the
        // existing view's d() is called instead.
        if (chartView == null) {
            LinearLayout layout = findViewById(R.id.chart);

            chartView = a_2.a(this, dataset, renderer);

            renderer.f(true);
            chartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Consumes the long press only when the chart reports a series and point under
                    // it; otherwise it returns false.
                    return chartView.getCurrentSeriesAndPoint() != null;
                }
            });

            // Zoom and reset events are only printed to standard output.
            chartView.a(new g() {
                @Override
                public void a() {
                    System.out.println("Reset");
                }

                @Override
                public void a(f zoomEvent) {
                    String type = "out";
                    if (zoomEvent.a()) {
                        type = "in";
                    }
                    System.out.println("Zoom " + type + " rate "
                            + zoomEvent.b());
                }

            }, true, true);
            chartView.a(new org.a.d.d() {
                @Override
                public void a() {

                }
            });

            layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            chartView.d();
        }

        // Registered at the fastest delay whatever rate flags loadPreferences read. With no
        // Handler given, events arrive on the main thread.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_FASTEST);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Get a reference to our TextView objects

        TextView xValuesText = findViewById(R.id.x_values);
        TextView yValuesText = findViewById(R.id.y_values);
        TextView zValuesText = findViewById(R.id.z_values);

        String maxRangeFormatted;
        DecimalFormat twoDecimals = new DecimalFormat("0.00");

        // The maximum-range label is rewritten on every event from the default gyroscope, with two
        // decimals.
        gyroSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        maxRangeFormatted = twoDecimals.format(gyroSensor.getMaximumRange());

        TextView maxRangeText = findViewById(R.id.max_range_textView);
        maxRangeText.setTextColor(Color.WHITE);
        maxRangeText.setText(getString(R.string.maximum_range)
                + " " + maxRangeFormatted);

        // Check the sensor
        // Other sensor types, e.g. Sensor.TYPE_MAGNETIC_FIELD, are ignored

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            // values[0], [1] and [2] are the rotation rates about the device's x, y and z axes in
            // rad/s. yReading is also what updateChart plots.
            xReading = event.values[0];
            // The int cast truncates toward zero, so 1.9 gives 1.0 and -1.9 gives -1.0.
            roundedX = (int) event.values[0];
            yReading = event.values[1];
            zReading = event.values[2];

            // Two-decimal formatting in the device locale: 0.126 gives "0.13", or "0,13" where the
            // decimal mark is a comma.
            String xFormatted = twoDecimals
                    .format(xReading);
            String yFormatted = twoDecimals
                    .format(yReading);
            String zFormatted = twoDecimals
                    .format(zReading);

            // Check recording time

            if (recordingState == 1 && pauseState == 0 && rangeMin >= 0
                    && !useLocalTime) {

                // Get time since recording started

                double elapsedMillis = System.currentTimeMillis()
                        - recordStartMillis;

                // Seconds since the recording began, e.g. 1234 ms gives 1.234, which is formatted
                // with three decimals.
                elapsedTime = elapsedMillis / 1000.0;

                // Round time to 3 decimal places

                timeText = decimalFormat.format(elapsedTime);

                // Four entries make one row. They are added only while recording, not paused, and
                // with rangeMin non-negative.
                csvBuffer.add(timeText + separator);
                csvBuffer.add(xFormatted + separator);
                csvBuffer.add(yFormatted + separator);
                csvBuffer.add(zFormatted + "\n");

                bufferedLines++;

            }

            // Check recording time to record using local time

            if (recordingState == 1 && pauseState == 0 && rangeMin >= 0
                    && useLocalTime) {

                // Local-time rows use the time of day, to the millisecond, in place of elapsed
                // seconds.
                Calendar cal = Calendar.getInstance();

                // "SSS" pads milliseconds to three digits. 5 ms gives "14:03:07:005" and 50 ms
                // gives "14:03:07:050".
                SimpleDateFormat timeFormat = new SimpleDateFormat(
                        "HH:mm:ss:SSS");

                csvBuffer.add(timeFormat.format(cal.getTime()) + separator);
                csvBuffer.add(xFormatted + separator);
                csvBuffer.add(yFormatted + separator);
                csvBuffer.add(zFormatted + "\n");

                bufferedLines++;

            }

            // Every 100 rows, the 400 buffered strings are joined and appended to the writer. The
            // count rises only when a row is added, so the exact-equality check fires once per 100
            // rows.
            if (bufferedLines == 100) {

                Iterator<String> itr = csvBuffer.iterator();

                String bufferString = "";

                while (itr.hasNext()) {

                    bufferString = bufferString + (itr.next());
                }

                try {
                    // On failure the stack trace is printed and the buffer is still cleared below,
                    // so those 100 rows are lost from the file.
                    writer.append(bufferString);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                bufferedLines = 0;

                csvBuffer.clear();

            }

            // Set text on screen to include a space after the string. This
            // prevents overlap of the values.

            xValuesText.setText("x: " + xFormatted + " ");
            yValuesText.setText("y: " + yFormatted + " ");
            zValuesText.setText("z: " + zFormatted + " ");

        }

    }

    /**
     * Drives the chart from a background loop. doInBackground sleeps in 100 ms steps and calls
     * publishProgress. AsyncTask then runs onProgressUpdate, and so updateChart, on the main
     * thread. As a raw AsyncTask, its overrides take Object arrays and cast them.
     */
    protected class ChartUpdateTask extends AsyncTask {

        protected String pollSensorsLoop(Context... context) {
            //Explicitly set the progressCounter variable to 0
            progressCount = 0;
            // Runs until the task is cancelled; the isCancelled return is the loop's only exit.
            while (true) {
                try {
                    // cancel(true) interrupts this sleep. The InterruptedException is caught at
                    // the bottom of the loop, the next pass sleeps again, and its isCancelled
                    // check then returns.
                    Thread.sleep(100);

                    double xMin = renderer.L();
                    double xMax = renderer.K();

                    // Adds a fixed 0.1 per pass, whatever the real time taken by the sleep and the
                    // work. After 50 passes it reads about 5.0.
                    elapsedSeconds = elapsedSeconds + .1;

                    //Check if this thread has been canceled before proceeding
                    if (this.isCancelled()) {

                        //invoke the onPostExecute method before canceling this thread.
                        return "COMPLETE!";
                    }

                    //Do not update the view if we have not gotten numerical values from the renderers
                    if (xMin != Double.MAX_VALUE && xMin != -Double.MAX_VALUE ||
                            xMax != Double.MAX_VALUE && xMax != -Double.MAX_VALUE) {

                        // Keep the visible range width, ending at the latest point
                        double xMaxNew = dataset.a(0).h();

                        // && binds tighter than ||, so the window moves when either renderer value
                        // is something other than ±Double.MAX_VALUE. For example, with 10 and 30
                        // read and a latest value of 42, the width is 20 and the new bounds run
                        // from 22 to 42.
                        double rangeToShow = Math.abs(xMin - xMax);
                        double xMinNew = xMaxNew - rangeToShow;

                        //If we are paused, let's allow the chart view to remain constant
                        if (pauseState == 1) {
                            // While paused, only renderer.a(false, true) is called and the bounds
                            // are not moved, so the view stays put.
                            renderer.a(false, true);
                        } else { //If we are not paused, let's update both the renderers and the view.
                            renderer.a(false, true);
                            renderer.b(xMaxNew);
                            renderer.a(xMinNew);
                        }
                    }

                    // Hands the tick count to the main thread. AsyncTask does not deliver progress
                    // published after cancellation.
                    publishProgress(new Integer[] { progressCount });
                    progressCount++;
                } catch (Exception ignored) {
                }
            }
        }

        protected void onTaskFinished(String result) {
            super.onPostExecute(result);
            YActivity.this.finish();
        }

        //Update the view here.
        protected void updateChart(Integer... progress) {
            // Runs on the main thread once per tick. While not paused, the new point's x is
            // elapsedSeconds minus totalPausedSeconds. elapsedSeconds keeps rising during a pause,
            // but the total grows only at resume. So with elapsed at 10.0 when paused and a 3.5 s
            // pause, the next point lands near 10.1 rather than 13.6.
            super.onProgressUpdate(progress);
            if (pauseState != 1){
                yLineSeries.a(elapsedSeconds - totalPausedSeconds, yReading);
            }
            double xMinNew = yLineSeries.h() - 20;
            renderer.a(xMinNew);
            // chartView is null until onResume builds it, and d() is skipped while paused.
            if (chartView != null && pauseState != 1) {
                chartView.d();
            }
        }

        // Perform the "loop" as a background thread
        // This does not interact with the View at all
        @Override
        protected Object doInBackground(Object[] params) {
            // Casts the raw Object[] to Context[]. onResume passes a Context array to execute, so
            // the cast holds.
            return pollSensorsLoop((Context[]) params);
        }

        // Update the chart
        // This will be run in the UI thread and can interact with the View
        @Override
        protected void onProgressUpdate(Object[] values) {
            updateChart((Integer[]) values);
        }

        // Finish off anything if necessary
        // This will be run in the UI thread and can interact with the view
        @Override
        protected void onPostExecute(Object result) {
            onTaskFinished((String) result);
        }

        //Initialize anything that needs to occur prior to executing the task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
