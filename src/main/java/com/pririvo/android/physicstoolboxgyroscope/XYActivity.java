/*
 * Shows live gyroscope readings for the X and Y axes on a scrolling chart and, on request, records
 * X, Y and Z readings to a CSV file. onSensorChanged keeps the latest readings in fields, updates
 * the text views and, while recording, appends rows to csvBuffer, writing them to csvWriter every
 * 100 samples. SamplingTask wakes every 100 ms on a background thread and publishes progress, so
 * onProgressUpdate adds chart points on the UI thread at elapsedSeconds minus totalPausedTime. The
 * floating button steps recordingState from 0 to 1 (open the file) and then to 2 (write, close,
 * rename, share). onCreate and onResume switch to another activity when the axis preferences
 * choose any mix other than X and Y alone, or none.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import android.annotation.SuppressLint;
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
 * Charts the X and Y gyroscope axes over time and records the readings to a CSV file.
 */
public class XYActivity extends AppCompatActivity implements SensorEventListener {
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Wall-clock milliseconds when recording began; each CSV time value is measured from here.
     */
    double recordStartTime = 0;
    /**
     * Seconds between recordStartTime and the latest recorded sample.
     */
    double sampleTime = 0;
    e xSeriesStyle = new e();
    e ySeriesStyle = new e();
    e zSeriesStyle = new e();
    /**
     * loadPreferences sets this to ";" when the locale writes decimals with a comma, so the column
     * separator never matches the decimal mark inside a value.
     */
    String separator = ",";
    String valuePattern = "(\\d+),(\\d+)";
    /**
     * Base directory for the temporary gyroscope.csv and for the renamed copy.
     */
    File storageDir = Environment.getExternalStorageDirectory();
    String sampleTimeText;
    char decimalSeparator;
    /**
     * Rows added to csvBuffer since the last write; it goes back to 0 each time it reaches 100.
     */
    private int sampleCount = 0;
    private String fileName = "";
    int timestampLength = 0;
    /**
     * Formats the seconds-since-start column with three decimals, so 2.5 s becomes "2.500".
     */
    DecimalFormat sampleFormat = new DecimalFormat("0.000");
    // Views and layout.
    private b_2 chartView;
    /**
     * Points are added to these in onProgressUpdate; they are titled "X" and "Y" in onCreate.
     */
    private org.a.b.d xSeries;
    private org.a.b.d ySeries;

    /**
     * Holds xSeries and then ySeries, in that order; SamplingTask reads from the entry at index 0.
     */
    private org.a.b.c seriesCollection = new org.a.b.c();

    private d chartRenderer = new d();

    /**
     * When true, the time column holds the clock time of day instead of seconds since recording
     * began.
     */
    boolean useLocalTime;
    Sensor gyroSensor;

    // Pause functionality
    long pauseStartTime = 0;
    long pauseEndTime = 0;
    /**
     * Length of the latest pause in seconds.
     */
    double pauseDuration = 0;
    /**
     * Sum of every pause in seconds; onProgressUpdate subtracts it so the chart's time axis skips
     * paused stretches.
     */
    double totalPausedTime = 0;

    private double truncatedX = 0;
    private double xOffset = 0;
    private double yOffset = 0;
    /**
     * Latest sensor values, written by onSensorChanged and read by onProgressUpdate to plot
     * points.
     */
    private float xReading = 0;
    private float yReading = 0;
    private float zReading = 0;
    private boolean fastestMode, gameMode, normalMode, uiMode;

    /**
     * Four entries per sample: time, x and y each ending in the separator, then z ending in a
     * newline, so 100 samples make 400 entries.
     */
    ArrayList<String> csvBuffer = new ArrayList<String>();

    /**
     * Advanced by a fixed 0.1 on every pass of the background loop, so it counts ticks rather than
     * measured time.
     */
    double elapsedSeconds;
    long startTime;
    /**
     * Recording needs this to be non-negative; its default of 0 passes that check.
     */
    double sampleThreshold;
    /**
     * Counter passed to publishProgress; onProgressUpdate does not read it.
     */
    int progressCount;
    /**
     * Opened by the first floating-button tap, appended to every 100 samples, and closed by the
     * second tap or by onDestroy.
     */
    private BufferedWriter csvWriter;
    private SensorManager sensorManager;
    /**
     * Held from the start of a recording until it stops.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 while running and 1 while paused; the second tap on the pause button sets it to 2 and then
     * straight back to 0.
     */
    public int pauseCount = 0;
    private int tickCount = 0;
    String refreshRate = "2";
    /**
     * 0 locks portrait and 1 locks landscape; stored in preferences so it survives restarts.
     */
    int orientation = 0;
    /**
     * 0 means idle and 1 means recording; 2 exists only while the floating button's click handler
     * runs.
     */
    int recordingState = 0;
    protected XYActivity.SamplingTask updateTask;


    /**
     * Re-reads the locale's decimal mark and the preference flags; onResume and every
     * floating-button tap call it, so settings changed in the meantime apply to the next
     * recording.
     */
    private void loadPreferences() {
        //Load preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        this.decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        //Change separator according to the locale decimal separator to prevent any conflict
        if (decimalSeparator == ',') {
            this.separator = ";";

        }
        // Any other decimal mark leaves separator as it already was.
        if (decimalSeparator == '.') {
            this.separator = ",";
        }

        useLocalTime = preferences.getBoolean("checkboxPrefLocal", false);
        fastestMode = preferences.getBoolean("fastest", false);
        gameMode = preferences.getBoolean("game", false);
        uiMode = preferences.getBoolean("ui", false);
        normalMode = preferences.getBoolean("normal", false);

    }

    /**
     * A partial wake lock keeps the CPU running with the screen off, so sensor callbacks and file
     * writes continue; each call creates a new lock and stores it in the field.
     */
    public void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gyro");
        wakeLock.acquire();

    }

    /**
     * A fresh instance starts every field over, so the chart, elapsedSeconds and totalPausedTime
     * begin again from zero.
     */
    private void restartActivity() {
        /*Cancels the current asynctask and restarts the activity*/
        updateTask.cancel(true);
        Intent intent = getIntent();
        // The zero transitions and the no-animation flag make the relaunch of the same intent
        // appear in place, without a close and open animation.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Accuracy changes do nothing; only the readings are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Handles the file picker started with request code 0 from the load-file menu. Each chosen
     * file is passed as a URI string in the "file" extra to LoadActivity, and this activity then
     * finishes.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri uri = null;
            // The menu starts the picker with EXTRA_ALLOW_MULTIPLE false, so that launch takes the
            // single-result branch below.
            if (data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                // For JellyBean and above

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // From API 16 on, several results arrive as ClipData; earlier versions get
                    // them as a list of path strings in EXTRA_PATHS.
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            uri = clip.getItemAt(i).getUri();
                            Intent launchActivity = new Intent(this, LoadActivity.class);
                            launchActivity.putExtra("file", uri.toString());
                            startActivity(launchActivity);
                            finish();
                        }
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);

                    if (paths != null) {
                        for (String path : paths) {
                            uri = Uri.parse(path);
                            Intent intent = new Intent(this, LoadActivity.class);
                            intent.putExtra("file", uri.toString());
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            } else {
                // A single pick comes back as the intent's data URI.
                uri = data.getData();
                Intent launchActivity = new Intent(this, LoadActivity.class);
                launchActivity.putExtra("file", uri.toString());
                startActivity(launchActivity);
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Last name the user gave a recording, or "default" if none has been stored yet.
        fileName = preferences.getString("fileName", "default");
        /*Create the directory to store the recordings*/
        File storeDirectory = new File("/sdcard/PhysicsToolboxGyroscope/");
        if (!storeDirectory.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            storeDirectory.mkdir();
        }
        /*Obtain the refresh rate preference*/
        refreshRate = preferences.getString("rate_refresh", "default");
        boolean preferenceX = preferences.getBoolean("axisXR", true);
        boolean preferenceY = preferences.getBoolean("axisY", true);
        boolean preferenceZ = preferences.getBoolean("axisZ", true);

        // finish() does not end this method, so the rest of onCreate still runs after each
        // redirect. Of the eight axis combinations, only X and Y alone and all three off stay
        // here.
        if (preferenceX == true && preferenceY == true && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        if (preferenceX == true && preferenceY == false && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), XZActivity.class));
        }
        if (preferenceX == false && preferenceY == true && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), YZActivity.class));
        }
        if (preferenceX == true && preferenceY == false && preferenceZ == false) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }
        if (preferenceX == false && preferenceY == true && preferenceZ == false) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }
        if (preferenceX == false && preferenceY == false && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), ZActivity.class));
        }

        //Floating Action Button to record as well as add&share the data
        final FloatingActionButton fab = findViewById(R.id.fab);
        final ImageButton pauseButton = findViewById(R.id.pause_button);
        final ImageButton restartButton = findViewById(R.id.restart_button);
        startTime = SystemClock.uptimeMillis();

        //Check for preference to lock the orientation

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the field's initial 0, so portrait is used until landscape has been chosen
        // in the menu.
        orientation = prefs.getInt("orientation", orientation);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /*The following section of code handles recording once the user clicks the floating action button*/
        fab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // Each tap advances the state: from 0 it reaches 1 and starts recording, and from
                // 1 it reaches 2 and stops.
                recordingState += 1;
                //Reloads preference so that users can change them during recording
                XYActivity.this.loadPreferences();
                /*Temporary file location*/
                File file = new File(storageDir + "/PhysicsToolboxGyroscope/" + "gyroscope" + ".csv");

                 /*BEGIN RECORDING*/
                if (recordingState == 1) {
                    recordStartTime = System.currentTimeMillis();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_started, Snackbar.LENGTH_SHORT).show();
                    try {
                        csvWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxGyroscope/" + "gyroscope" + ".csv"));
                        // Header row: with "," as separator it is "time,x,y,z".
                        csvWriter.write("time" + separator + "x" + separator + "y" + separator + "z" + "\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Without the file there is nothing to record into, so this tap starts nothing.
                        recordingState = 0;
                        Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.error) + " " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    // The stop icon and the wake lock come only after the file has opened.
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                    acquireWakeLock();
                }


                /*RECORDING COMPLETE*/
                if (recordingState == 2) {
                    // Releases the lock taken by the tap that started recording.
                    wakeLock.release();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    try {
                        // Joins the buffered entries into full rows before one append.
                        String csvStringValues = "";
                        Iterator<String> it = csvBuffer.iterator();
                        while (it.hasNext()) {
                            csvStringValues += it.next();
                        }
                        csvWriter.append(csvStringValues);
                        csvWriter.flush();
                        csvWriter.close();
                        csvBuffer.clear();
                        // Back to idle even if the dialog below is never answered.
                        recordingState = 0;
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    /*START FILE NAME DIALOG CODE*/
                    AlertDialog.Builder alert = new AlertDialog.Builder(XYActivity.this);

                    alert.setTitle(getString(R.string.file_name));

                    // Set an EditText view to get user input

                    final EditText input = new EditText(XYActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert.setView(input);

                    /*Gets the user's filename for the recording*/
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Whitespace is removed, so "my run 1" becomes "myrun1".
                            fileName = input.getText().toString();
                            fileName = fileName.replaceAll("\\s+", "");
                            // prefs is the instance read in onCreate; storing the name makes it
                            // the stored fileName read by the next onCreate.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("fileName", fileName);
                            editor.commit();


                            File newName = new File(storageDir + "/PhysicsToolboxGyroscope/" + fileName + ".csv");
                            // renameTo returns false on failure, and then the data stays in
                            // gyroscope.csv.
                            boolean success = file.renameTo(newName);

                            if (!success) {
                                System.out.println("File was not successfully renamed");
                            }
                            /*Intent used to select whatever the user wants to share the data with*/
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, csvBuffer.toString());
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv"));
                            startActivity(Intent.createChooser(sendIntent, "Share via"));

                            // The snackbar action does nothing itself; tapping "dismiss" just
                            // closes the indefinite snackbar.
                            View.OnClickListener myOnClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            };

                            Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.file_saved) + " " + "sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("dismiss", myOnClickListener)

                                    .show();
                        }


                    });


                    // show() returns at once, so the reset below runs before the user types a
                    // name.
                    alert.show();

                    fab.setImageResource(R.drawable.ic_action_add);
                    recordingState = 0;
                    csvBuffer.clear();
                    // A new recording then starts unpaused, with the pause icon restored;
                    // totalPausedTime is kept so the chart's time axis stays continuous.
                    pauseCount = 0;
                    pauseButton.setImageResource(R.drawable.pause);
                }

            }

        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap pauses with a count of 1; the second makes it 2, which resumes and
                // resets it to 0.
                pauseCount++;
                if (pauseCount == 1) {

                    pauseButton.setImageResource(R.drawable.play);
                    // Pausing also stops chart points and CSV rows, since both check pauseCount;
                    // the snackbar appears only during a recording.
                    pauseStartTime = SystemClock.uptimeMillis();

                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }


                }
                if (pauseCount == 2) {

                    pauseCount = 0;
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseEndTime = SystemClock.uptimeMillis();
                    // Pausing at 10,000 ms and resuming at 13,500 ms gives 3,500 ms, which is 3.5
                    // s added to totalPausedTime.
                    pauseDuration = (pauseEndTime - pauseStartTime);
                    pauseDuration = pauseDuration / 1000;
                    pauseStartTime = 0;
                    pauseEndTime = 0;
                    totalPausedTime = pauseDuration + totalPausedTime;

                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartActivity();
            }
        });

        /*Chart margins and text sizes for various screen densities*/

        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                chartRenderer.a(new int[]{20, 30, 15, 0});


                chartRenderer.e(14f);
                chartRenderer.a(14f);
                chartRenderer.b(14f);
                chartRenderer.c(14f);
                break;
            default:
                chartRenderer.a(new int[]{20, 35, 25, 0});

                chartRenderer.e(28f);
                chartRenderer.a(28f);
                chartRenderer.b(28f);
                chartRenderer.c(28f);
                // Densities strictly between XXHIGH (480) and XXXHIGH (640), such as 560, replace
                // the default values with larger ones.
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    chartRenderer.a(new int[]{20, 65, 105, 0});

                    chartRenderer.e(55f);
                    chartRenderer.a(55f);
                    chartRenderer.b(55f);
                    chartRenderer.c(55f);
                }
                break;
            case DisplayMetrics.DENSITY_HIGH:

                chartRenderer.a(new int[]{20, 30, 15, 0});

                chartRenderer.e(21f);
                chartRenderer.a(21f);
                chartRenderer.b(21f);
                chartRenderer.c(21f);

                break;
            case DisplayMetrics.DENSITY_XHIGH:
                chartRenderer.a(new int[]{20, 30, 25, 0});

                chartRenderer.e(28f);
                chartRenderer.a(28f);
                chartRenderer.b(28f);
                chartRenderer.c(28f);

                break;
            case DisplayMetrics.DENSITY_XXHIGH:

                chartRenderer.a(new int[]{20, 45, 50, 0});

                chartRenderer.e(36f);
                chartRenderer.a(36f);
                chartRenderer.b(36f);
                chartRenderer.c(36f);


                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                chartRenderer.a(new int[]{20, 55, 75, 0});

                chartRenderer.e(55f);
                chartRenderer.a(55f);
                chartRenderer.b(55f);
                chartRenderer.c(55f);
                break;
        }

        //Set styling of the chart
        chartRenderer.a(getString(R.string.angular_vs_time));
        chartRenderer.b(getString(R.string.time));
        chartRenderer.c(getString(R.string.angular_rad));
        chartRenderer.a(true);
        chartRenderer.b(Color.rgb(33, 33, 33));
        chartRenderer.e(true);
        chartRenderer.d(true);
        chartRenderer.f(true);
        chartRenderer.p(Color.rgb(33, 33, 33));
        chartRenderer.d(true);
        chartRenderer.c(Color.WHITE);


        chartRenderer.a(true, true);
        chartRenderer.b(true, true);
        chartRenderer.a(Paint.Align.LEFT);


        //Set series color
        xSeriesStyle.a(Color.rgb(211, 47, 47));
        ySeriesStyle.a(Color.rgb(76, 175, 80));
        zSeriesStyle.a(Color.rgb(79, 195, 247));

        // Styles are added X then Y, the same order in which the series are added below.
        chartRenderer.a(xSeriesStyle);
        chartRenderer.a(ySeriesStyle);


        // Both series are created once per activity instance, so restarting the activity clears
        // the plotted data.
        xSeries = new org.a.b.d("X");
        ySeries = new org.a.b.d("Y");
        seriesCollection.a(xSeries);
        seriesCollection.a(ySeries);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);


        final SharedPreferences.Editor editor = preferences.edit();

        switch (item.getItemId()) {
            // Stored as 0 so the next onCreate locks portrait again.
            case R.id.menu_portrait_lock:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientation = 0;
                editor.putInt("orientation", orientation);
                editor.commit();
                return true;


            case R.id.menu_landscape_lock:

                orientation = 1;
                editor.putInt("orientation", orientation);
                editor.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                return true;

            case R.id.menu_load_file:
                // File.list returns null when the directory is missing or cannot be read, and the
                // empty-folder dialog handles that case as well as an empty folder.
                File folder = new File("/sdcard/PhysicsToolboxGyroscope");
                String[] folderFiles = folder.list();

                //Check if the folder is empty prior to passing intent
                if (folderFiles != null && folderFiles.length > 0) {
                    Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);

                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                    i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);

                    // Configure initial directory
                    i.putExtra(FilePickerActivity.EXTRA_START_PATH, "/sdcard/PhysicsToolboxGyroscope/");

                    // Request code 0 is the value onActivityResult checks.
                    startActivityForResult(i, 0);
                } else {

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog
                            .Builder(this, R.style.FilePickerAlertDialogTheme);
                    builder.setTitle(getString(R.string.empty_folder));
                    builder.setMessage(getString(R.string.no_files));
                    builder.setPositiveButton("OK", null);
                    builder.show();

                }
                return true;
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
                // break falls through to the return of true after the switch.
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * During a recording the task and sensor listener keep running, so readings are still saved
     * while another screen is in front; otherwise both stop here.
     */
    @Override
    public void onPause() {
        /*Stops asynctask when activity is paused for various purposes like setting preferences*/
        if (recordingState != 1) {
            updateTask.cancel(true);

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
            updateTask.cancel(true);
            sensorManager.unregisterListener(this);
            wakeLock.release();
            try {
                // Each entry already ends in its separator or a newline, so appending them in
                // order rebuilds the rows.
                for (String row : csvBuffer) {
                    csvWriter.append(row);
                }
                csvWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    /**
     * Drives the chart: a background loop that sleeps 100 ms, advances elapsedSeconds and
     * publishes progress so onProgressUpdate can plot the latest readings on the UI thread. The
     * loop ends only through the isCancelled check.
     */
    protected class SamplingTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... contexts) {
            progressCount = 0;
            while (true) {
                try {
                    // About ten passes per second; each pass adds exactly 0.1 to elapsedSeconds,
                    // however long the pass really took.
                    Thread.sleep(100);
                    // Two bounds read from the renderer; the window below is computed from their
                    // span.
                    double boundMinX = chartRenderer.L();
                    double boundMaxX = chartRenderer.K();

                    elapsedSeconds += .1;
                    //checks if asynctask is cancelled

                    if (isCancelled()) {
                        return "COMPLETE!";
                    }

                    // && binds tighter than ||, so this block runs when either boundMinX or
                    // boundMaxX holds a real value, not plus or minus Double.MAX_VALUE.
                    if (boundMinX != Double.MAX_VALUE &&
                            boundMinX != -Double.MAX_VALUE ||
                            boundMaxX != Double.MAX_VALUE &&
                                    boundMaxX != -Double.MAX_VALUE) {

                        double chartMaxX = seriesCollection.a(0).h();
                        // The window width equals the span between boundMinX and boundMaxX. With
                        // values of -5 and 5 and the latest X at 30.0, chartMinX is 20.0.
                        double chartMinX = chartMaxX - Math.abs((boundMinX - boundMaxX));

                        // While paused, only the first renderer call is made, and the computed
                        // window is not applied.
                        if (pauseCount == 1) {
                            chartRenderer.a(false, true);
                        } else {
                            chartRenderer.a(false, true);
                            chartRenderer.b(chartMaxX);
                            chartRenderer.a(chartMinX);
                        }


                    }
                    // publishProgress hands over to the UI thread, where the series and the chart
                    // view are changed.
                    publishProgress(progressCount);
                    progressCount++;
                } catch (final Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            XYActivity.this.finish();
        }

        /**
         * Runs on the UI thread once per tick of the background loop.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (pauseCount != 1) {
                // The time value skips pauses: with 12.0 s elapsed and 3.5 s paused, the point
                // goes at 8.5.
                xSeries.a(elapsedSeconds - totalPausedTime, xReading);
                ySeries.a(elapsedSeconds - totalPausedTime, yReading);
            }

            double newMinX;

            // 20 below the value read from xSeries; a value of 30.0 passes 10.0 to the renderer.
            newMinX = xSeries.h() - 20;
            chartRenderer.a(newMinX);

            // No redraw while paused, or before onResume has created the chart view.
            if (chartView != null && pauseCount != 1) {
                chartView.d();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Load shared preferences from Preference file

        loadPreferences();

        // A task still running, such as one kept alive by onPause during a recording, is cancelled
        // and replaced, so only one loop feeds the chart.
        if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
            updateTask = new XYActivity.SamplingTask();

        } else {
            updateTask.cancel(true);

            updateTask = new XYActivity.SamplingTask();
        }


        updateTask.execute(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        refreshRate = preferences.getString("rate_refresh", "default");
        boolean preferenceX = preferences.getBoolean("axisXR", true);
        boolean preferenceY = preferences.getBoolean("axisY", true);
        boolean preferenceZ = preferences.getBoolean("axisZ", true);
        boolean preferenceSmall = preferences.getBoolean("linesmall", true);
        boolean preferenceMedium = preferences.getBoolean("linemedium", true);
        boolean preferenceLarge = preferences.getBoolean("linelarge", true);

        // All three line-size preferences default to true, and the checks run small, medium,
        // large, so the last true one wins: with the defaults the width ends at 5.
        if (preferenceSmall == true) {

            xSeriesStyle.a(1f);
            ySeriesStyle.a(1f);
            zSeriesStyle.a(1f);
        }
        if (preferenceMedium == true) {
            xSeriesStyle.a(2f);
            ySeriesStyle.a(2f);
            zSeriesStyle.a(2f);
        }
        if (preferenceLarge == true) {
            xSeriesStyle.a(5f);
            ySeriesStyle.a(5f);
            zSeriesStyle.a(5f);
        }

        // The same redirects as in onCreate, so a change made on the settings screen takes effect
        // when this activity returns.
        if (preferenceX == true && preferenceY == true && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        if (preferenceX == true && preferenceY == false && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), XZActivity.class));
        }
        if (preferenceX == false && preferenceY == true && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), YZActivity.class));
        }
        if (preferenceX == true && preferenceY == false && preferenceZ == false) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }
        if (preferenceX == false && preferenceY == true && preferenceZ == false) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }
        if (preferenceX == false && preferenceY == false && preferenceZ == true) {
            XYActivity.this.finish();
            startActivity(new Intent(getApplicationContext(), ZActivity.class));
        }

        // The chart view is built and added to the layout once per instance; later resumes only
        // redraw it.
        if (chartView == null) {
            LinearLayout layout = findViewById(R.id.chart);
            chartView = a_2.a(this, seriesCollection, chartRenderer);


            chartRenderer.f(true);
            // A long press is consumed only when there is a series point under the touch.
            chartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return chartView.getCurrentSeriesAndPoint() != null;
                }
            });
            /**
             * Logs zoom resets and zoom events
             */
            chartView.a(new g() {
                @Override
                public void a() {

                    System.out.println("Reset");
                }

                @Override
                public void a(f zoomEvent) {
                    String in = "in";
                    if (!zoomEvent.a()) {
                        in = "out";
                    }

                    System.out.println("Zoom " + in + " rate " + zoomEvent.b());

                }
            }, true, true);
            chartView.a(new org.a.d.d() {
                @Override
                public void a() {
                }

            });

            // The chart fills the whole chart container.
            layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (seriesCollection.a() > 0) {
            }
        } else {
            chartView.d();
        }

        // Registered at the fastest rate; it is unregistered in onPause when idle and in onDestroy
        // when recording.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager
                .SENSOR_DELAY_FASTEST);


    }


    /**
     * Called on the main thread for each reading. It refreshes the maximum-range label, stores the
     * three values for the chart, buffers a CSV row when recording and not paused, and writes the
     * buffer out every 100 rows.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        final TextView xText = this.findViewById(R.id.x_values);
        final TextView yText = this.findViewById(R.id.y_values);
        final TextView zText = this.findViewById(R.id.z_values);

        // Readings are shown and recorded with two decimals, so 0.126 becomes "0.13".
        DecimalFormat df2 = new DecimalFormat("0.00");

        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        String maximumRangeText = df2.format(gyroSensor.getMaximumRange());

        TextView maximumRange = this.findViewById(R.id.max_range_textView);
        maximumRange.setTextColor(Color.WHITE);
        maximumRange.setText(getString(R.string.maximum_range) + " " + maximumRangeText);
        // check that we received the proper event
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            timestampLength = String.valueOf(event.timestamp).length();
            xReading = event.values[0];
            truncatedX = (int) event.values[0];
            yReading = event.values[1];
            zReading = event.values[2];

            String xVal = df2.format(xReading);
            String yVal = df2.format(yReading);
            String zVal = df2.format(zReading);

            // This block and the next differ only in the time column; useLocalTime decides which
            // one adds the row.
            if (recordingState == 1 && pauseCount == 0 && sampleThreshold >= 0d && !useLocalTime) {
                // 2,500 ms after the start tap gives 2.5, written as "2.500".
                sampleTime = (System.currentTimeMillis() - recordStartTime) / 1000.0;
                sampleTimeText = sampleFormat.format(sampleTime);
                csvBuffer.add(sampleTimeText + separator);
                csvBuffer.add(xVal + separator);
                csvBuffer.add(yVal + separator);
                csvBuffer.add(zVal + "\n");
                sampleCount++;
            }

            if (recordingState == 1 && pauseCount == 0 && sampleThreshold >= 0d && useLocalTime) {
                Calendar c = Calendar.getInstance();
                // This format separates milliseconds with a colon and pads them to three digits,
                // so 5 ms after 14:03:07 is "14:03:07:005".
                SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm:ss:SSS");
                csvBuffer.add(mdformat.format(c.getTime()) + separator);
                csvBuffer.add(xVal + separator);
                csvBuffer.add(yVal + separator);
                csvBuffer.add(zVal + "\n");
                sampleCount++;
            }
            // Write buffered samples to the file every 100 samples
            if (sampleCount == 100) {
                String csvStringValues = "";
                Iterator<String> it = csvBuffer.iterator();
                while (it.hasNext()) {
                    csvStringValues += it.next();
                }
                try {
                    csvWriter.append(csvStringValues);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sampleCount = 0;
                csvBuffer.clear();
            }

            /*Additional changes for the textviews are done here*/
            xText.setText("x: " + xVal + " ");
            yText.setText("y: " + yVal + " ");
            zText.setText("z: " + zVal + " ");

        }


    }
}
