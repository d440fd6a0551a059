/*
 * Shows live gyroscope readings, plots the X and Z axes against time, and records time, x, y and z
 * rows to a CSV file in the PhysicsToolboxGyroscope folder on external storage. onCreate and
 * onResume send the user to another activity unless the axis preferences select X and Z (or none),
 * then onResume starts a SamplingTask and registers this activity for gyroscope events at the
 * fastest rate. onSensorChanged stores the latest values in lastX, lastY and lastZ. While
 * recording and not paused, it also buffers rows, which reach the file every 100 samples or when
 * recording stops. Every 100 ms the task advances elapsedSeconds and publishes progress, and
 * updateDisplay appends lastX and lastZ to the chart at elapsedSeconds minus totalPausedSecs. The
 * floating button toggles recordingState between idle and recording, the pause button toggles
 * pauseState, and the restart button recreates the activity.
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

import org.a.a_2;
import org.a.b_2;
import org.a.c.d;
import org.a.c.e;
import org.a.d.f;
import org.a.d.g;

/**
 * Implements SensorEventListener so it can register itself for gyroscope events; the fields below
 * are shared by the sensor callback, the button listeners and SamplingTask.
 */
public class XZActivity extends AppCompatActivity implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * 0 while running and 1 while paused; each pause tap increments it and the tap that reaches 2
     * resets it to 0, so it never stays at 2.
     */
    public int pauseState = 0;
    String timeText;
    /**
     * Chart clock in seconds, advanced by 0.1 per SamplingTask tick whether or not the chart is
     * paused; it is never reset, so a new task after onResume continues from the same value.
     */
    double elapsedSeconds;
    /**
     * Wall-clock time in milliseconds when recording started; the relative time column of the CSV
     * is measured from here.
     */
    double recordStartMillis = 0;
    double elapsedSecs = 0;
    protected SamplingTask samplingTask;
    String numberPairPattern = "(\\d+),(\\d+)";
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Column separator for the CSV; loadPreferences switches it to ';' when the locale writes
     * decimals with a comma, so a value like 0,25 does not split into two columns.
     */
    String separator = ",";
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Samples buffered in pendingRows since the last write; reaching 100 triggers a write and a
     * reset to 0.
     */
    private int sampleCount = 0;
    private String fileName = "";
    /**
     * Open for the whole recording: created on the first fab tap, appended to every 100 samples,
     * and closed on the stop tap or in onDestroy.
     */
    private BufferedWriter csvWriter;
    int progressCount;
    int dataCount = 0;
    private int unusedCounter = 0;
    /**
     * Formats the CSV relative time with three decimals, so 2345 ms becomes 2.345, or 2,345 under
     * a comma locale.
     */
    DecimalFormat valueFormat = new DecimalFormat("0.000");
    /**
     * Plotted series for the X and Z axes, filled by updateDisplay and added to chartData in this
     * order in onCreate.
     */
    private org.a.b.d xSeries;
    private org.a.b.d zSeries;

    private org.a.b.c chartData = new org.a.b.c();
    private d chartRenderer = new d();

    /**
     * Only redSeries and blueSeries are passed to chartRenderer, in the same order as xSeries and
     * zSeries are added to chartData; greenSeries only receives the a() calls made on all three
     * styles.
     */
    e redSeries = new e();
    e greenSeries = new e();
    e blueSeries = new e();

    private b_2 chartView;
    double lowerBound;
    char decimalSeparator;
    long startMillis;
    long pauseStartMillis = 0;
    long resumeMillis = 0;
    /**
     * Length of the last pause and the running total, both in seconds; updateDisplay subtracts the
     * total so paused time leaves no gap on the chart's time axis.
     */
    double pausedDuration = 0;
    double totalPausedSecs = 0;
    Sensor sensor;


    private double lastXInt = 0;
    private double spareValueA = 0;
    private double spareValueB = 0;

    /**
     * Latest gyroscope values in rad/s, written by onSensorChanged and read by updateDisplay for
     * the plotted points.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private boolean fastestEnabled;
    private boolean gameEnabled;
    private boolean uiEnabled;
    private boolean normalEnabled;
    /**
     * CSV text waiting to be written: four strings per sample (time, x, y, z), the last one ending
     * the row with a newline.
     */
    ArrayList<String> pendingRows = new ArrayList<>();
    /**
     * When true, the time column holds the clock time of each sample instead of seconds since
     * recording started.
     */
    boolean localTimeFormat;
    /**
     * Partial wake lock held while recording so sampling can go on with the screen off; a new one
     * is created on each recording start.
     */
    private  PowerManager.WakeLock wakeLock=null;


    String refreshRate = "2";
    /**
     * 0 locks portrait and 1 locks landscape; the menu stores it under the "orientation"
     * preference and onCreate reads it back.
     */
    int orientationLock = 0;
    /**
     * 0 idle, 1 recording; each fab tap increments it, and the tap that reaches 2 stops recording
     * and sets it back to 0. A failed file open also sets it back to 0.
     */
    int recordingState = 0;

    /*
    Restarts the activity without a transition animation
     */
    private void restartActivity(){
        // Cancelling the task ends its loop within a tick. finish followed by startActivity with
        // the same intent builds a fresh instance, so every field, including the chart and
        // elapsedSeconds, starts again from its initial value.
        samplingTask.cancel(true);

        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }


    /**
     * Reloads the settings that can change between recordings; the fab calls it on every tap and
     * onResume on every return. The separator depends only on the default locale's decimal symbol:
     * ',' gives ';' and '.' gives ','; any other symbol leaves the previous separator in place.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();

        if (decimalSeparator == ',') {
            separator = ";";
        }

        if (decimalSeparator == '.') {
            separator = ",";
        }

        localTimeFormat = prefs.getBoolean("checkboxPrefLocal", false);

        fastestEnabled = prefs.getBoolean("fastest",false);
        gameEnabled = prefs.getBoolean("game",false);
        uiEnabled = prefs.getBoolean("ui",false);
        normalEnabled = prefs.getBoolean("normal",false);

    }


    /**
     * Creates a new partial wake lock on each call and acquires it without a timeout, so it stays
     * held until the stop tap or onDestroy releases the instance stored in wakeLock.
     */
    public void acquireWakeLock(){
        final PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gyro");
        wakeLock.acquire();

    }


    /**
     * Besides updating the three text views, it refreshes the maximum-range label from the default
     * gyroscope sensor on every event; only events of type TYPE_GYROSCOPE change the stored values
     * or the CSV buffer.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        final TextView xText = findViewById(R.id.x_values);
        final TextView yText = findViewById(R.id.y_values);
        final TextView zText = findViewById(R.id.z_values);
        DecimalFormat sensorFormat = new DecimalFormat("0.00");
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        String maximumRange = sensorFormat.format(sensor.getMaximumRange());
        TextView maxRangeText = findViewById(R.id.max_range_textView);
        maxRangeText.setTextColor(Color.WHITE);
        maxRangeText.setText(getString(R.string.maximum_range) + " " + maximumRange);

        if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            lastX = event.values[0];
            // The cast truncates toward zero, so 1.87 becomes 1.0 and -1.87 becomes -1.0.
            lastXInt = (int) event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];

            // Two decimals for both display and CSV, so 0.126 rad/s prints as 0.13.
            String xSensorPrint = sensorFormat.format(lastX);
            String ySensorPrint = sensorFormat.format(lastY);
            String zSensorPrint = sensorFormat.format(lastZ);

            // Seconds-since-start rows are added only while recording and not paused. The time is
            // wall clock minus recordStartMillis, with no pause subtracted, so after 5 s of
            // recording and a 3 s pause the next row reads about 8.000.
            if(recordingState == 1 && pauseState ==0 && lowerBound >= 0 && !localTimeFormat) {
                elapsedSecs = (System.currentTimeMillis() - recordStartMillis) / 1000.0;
                timeText = valueFormat.format(elapsedSecs);
                pendingRows.add(timeText + separator);
                pendingRows.add(xSensorPrint + separator);
                pendingRows.add(ySensorPrint + separator);
                pendingRows.add(zSensorPrint + "\n");
                sampleCount++;



            }

            // Clock-time rows use the same gate; the two conditions differ only in
            // localTimeFormat, so each sample adds exactly one row.
            if(recordingState == 1 && pauseState ==0 && lowerBound >= 0 && localTimeFormat) {

                Calendar cal = Calendar.getInstance();
                // SSS pads milliseconds to three digits, so 45 ms after 14:03:07 prints
                // "14:03:07:045" and 450 ms prints "14:03:07:450".
                SimpleDateFormat date = new SimpleDateFormat("HH:mm:ss:SSS");
                pendingRows.add(date.format(cal.getTime()) + separator);
                pendingRows.add(xSensorPrint + separator);
                pendingRows.add(ySensorPrint + separator);
                pendingRows.add(zSensorPrint + "\n");

                sampleCount++;
            }

            // Flush buffered rows to the file every 100 samples
            if (sampleCount == 100) {


                // The 400 buffered strings (100 samples, 4 each) are joined and passed to the
                // writer in a single append.
                String localCSV = "";

                for (String add:pendingRows) {
                    localCSV += add;
                }

                // A failed append is only logged; the counter and buffer are still reset below, so
                // that batch is not retried.
                try {
                    csvWriter.append(localCSV);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reset only after the append, so the next batch again holds exactly 100 samples.
                sampleCount = 0;

                pendingRows.clear();

            }
            // The labels update on every event, whether or not a recording is running.
            xText.setText("x: " + xSensorPrint + " ");
            yText.setText("y: " + ySensorPrint + " ");
            zText.setText("z: " + zSensorPrint + " ");

        }
    }


    /**
     * Receives the result of the picker started from the load-file menu item with request code 0.
     * Each chosen file's URI string goes to LoadActivity under the "file" extra and this activity
     * finishes; any other request code or a cancelled pick does nothing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Multi-select results arrive either as ClipData (Jelly Bean and later) or as the
            // picker's PATHS string list; a single pick arrives as the intent's data URI.
            if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                // For JellyBean and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        // One LoadActivity is started per selected item.
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            Intent loadIntent = new Intent(this, LoadActivity.class);
                            loadIntent.putExtra("file", uri.toString());
                            startActivity(loadIntent);
                            finish();
                        }
                    }
                    // For older versions
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");

                    if (paths != null) {
                        for (String path: paths) {
                            Uri uri = Uri.parse(path);
                            Intent loadIntent = new Intent(this, LoadActivity.class);
                            loadIntent.putExtra("file", uri.toString());
                            startActivity(loadIntent);
                            finish();
                        }
                    }
                }

            } else {

                Uri uri = data.getData();
                Intent loadIntent = new Intent(this, LoadActivity.class);
                loadIntent.putExtra("file", uri.toString());
                startActivity(loadIntent);
                finish();
            }
        }
    }


    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }



    /**
     * Sets up the screen, checks the axis preferences, wires the three buttons and configures the
     * chart. The recording folder is made with mkdir, which creates only the last level of the
     * path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fileName = prefs.getString("fileName", "default");

        File gyroscopeDir = new File("/sdcard/PhysicsToolboxGyroscope/");

        if(!gyroscopeDir.exists()) {
            gyroscopeDir.mkdir();
        }

        refreshRate=prefs.getString("rate_refresh","default");

        // All three default to true, which sends a fresh install to MainActivity. Only the X-and-Z
        // combination and the all-false combination match none of the checks below and keep this
        // activity.
        boolean checkedX = prefs.getBoolean("axisXR", true);
        boolean checkedY = prefs.getBoolean("axisY", true);
        boolean checkedZ = prefs.getBoolean("axisZ", true);

        if(checkedX && checkedY && checkedZ) {
            // finish() does not return from onCreate, so the rest of the setup still runs on this
            // instance before it closes.
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        if(checkedX && checkedY && !checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), XYActivity.class));
        }

        if(!checkedX && checkedY && checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YZActivity.class));
        }

        if(checkedX && !checkedY && !checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }

        if(!checkedX && checkedY && !checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }

        if(!checkedX && !checkedY && checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), ZActivity.class));
        }

        final FloatingActionButton fab = findViewById(R.id.fab);
        final ImageButton pause = findViewById(R.id.pause_button);
        final ImageButton restart = findViewById(R.id.restart_button);

        startMillis = SystemClock.uptimeMillis();
        final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored value, or the field's 0 when nothing is stored, decides the orientation;
        // anything other than 1 gives portrait.
        orientationLock = prefs2.getInt("orientation", orientationLock);

        if (orientationLock == 1) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // One listener handles both start and stop, choosing by recordingState after incrementing
        // it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordingState++;
                // Reloaded on each tap so the header and rows use the current separator and time
                // format.
                loadPreferences();
                // A recording always goes to gyroscope.csv first; only the stop dialog renames it.
                final File csv = new File(storageDir + "/PhysicsToolboxGyroscope/gyroscope.csv");

                if(recordingState == 1) {

                    recordStartMillis = System.currentTimeMillis();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_started, Snackbar.LENGTH_SHORT).show();

                    try {
                        // FileWriter without an append flag truncates any earlier gyroscope.csv.
                        // The header uses the same separator as the rows, e.g. time;x;y;z under a
                        // comma locale.
                        csvWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxGyroscope/gyroscope.csv"));
                        csvWriter.write("time" + separator + "x" + separator + "y" + separator + "z" + "\n");

                    } catch (IOException e) {

                        Log.e("One", "Could not write file " + e.getMessage());
                        // Without the file there is nothing to record into, so this tap starts nothing.
                        recordingState = 0;
                        Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.error) + " " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        return;

                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);

                    // Acquired only after the file opened; the failure path above returns before
                    // this point.
                    acquireWakeLock();
                }

                // Stop: the remaining buffered rows are written and the file is closed before the
                // naming dialog opens, so the rename acts on a complete file.
                if(recordingState == 2){

                    wakeLock.release();

                    Snackbar.make(findViewById(R.id.max_range_textView),R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();
                    String localCSV = "";

                    try {
                        for (String add : pendingRows) {
                            localCSV += add;
                        }

                        csvWriter.append(localCSV);
                        csvWriter.flush();
                        csvWriter.close();
                        pendingRows.clear();
                        recordingState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }


                    // The dialog is shown without waiting, so the resets after builder.show() run
                    // at once, before the user types a name.
                    AlertDialog.Builder builder = new AlertDialog.Builder(XZActivity.this);
                    builder.setTitle(getString(R.string.file_name));

                    final EditText text = new EditText(XZActivity.this);
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(text);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            fileName = text.getText().toString();
                            // All whitespace is removed, so "run 1 fast" becomes "run1fast"; an
                            // empty entry yields a file named .csv.
                            fileName = fileName.replaceAll("\\s+", "");

                            SharedPreferences.Editor editor = prefs2.edit();
                            editor.putString("fileName", fileName);
                            // commit() writes synchronously, so the name is stored before the
                            // rename and the share.
                            editor.commit();

                            File newFile = new File(storageDir + "/PhysicsToolboxGyroscope/" + fileName + ".csv");

                            // A failed rename is only printed; the share and the snackbar still
                            // name the new path.
                            boolean success = csv.renameTo(newFile);

                            if (!success) {
                                System.out.println("File was not successfully renamed");
                            }

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, pendingRows.toString());
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv"));
                            startActivity(Intent.createChooser(shareIntent, "Share via"));

                            // Empty listener: tapping dismiss only closes the indefinite snackbar.
                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            };


                            Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.file_saved) +
                                    " sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE)

                                    .setAction("dismiss", onClickListener).show();
                        }


                    });
                    builder.show();

                    fab.setImageResource(R.drawable.ic_action_add);
                    // Returns to idle even if writing failed above, and clears any pause so the
                    // next recording starts unpaused.
                    recordingState = 0;
                    pendingRows.clear();
                    pauseState = 0;
                    pause.setImageResource(R.drawable.pause);

                }
            }

        });


        // Pausing affects both chart and recording: while pauseState is 1, updateDisplay adds no
        // points and onSensorChanged buffers no rows. The snackbars appear only during a
        // recording.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseState++;

                if(pauseState == 1) {

                    pause.setImageResource(R.drawable.play);
                    pauseStartMillis = SystemClock.uptimeMillis();
                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }
                }



                if(pauseState == 2){

                    pauseState = 0;

                    pause.setImageResource(R.drawable.pause);
                    resumeMillis = SystemClock.uptimeMillis();
                    // The difference in milliseconds becomes seconds with the fraction kept. For
                    // example, a 3,500 ms pause gives 3.5, and a later 2,000 ms pause brings the
                    // total to 5.5.
                    pausedDuration = (resumeMillis - pauseStartMillis);
                    pausedDuration = pausedDuration / 1000;
                    pauseStartMillis = 0;
                    resumeMillis = 0;
                    totalPausedSecs = pausedDuration + totalPausedSecs;

                    if (recordingState ==1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });


        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartActivity();
            }

        });

        // Picks the values passed to chartRenderer by screen density bucket: 120, 240, 320, 480
        // and 640 dpi each have their own set, and any other density, such as 160 dpi, falls to
        // the default.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                chartRenderer.a(new int[] {20, 30, 15, 0});
                chartRenderer.e(14f);
                chartRenderer.a(14f);
                chartRenderer.b(14f);
                chartRenderer.c(14f);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                chartRenderer.a(new int[] {20, 30, 15, 0});
                chartRenderer.e(21f);
                chartRenderer.a(21f);
                chartRenderer.b(21f);
                chartRenderer.c(21f);

                break;
            case DisplayMetrics.DENSITY_XHIGH:
                chartRenderer.a(new int[] {20, 30, 25, 0});
                chartRenderer.e(28f);
                chartRenderer.a(28f);
                chartRenderer.b(28f);
                chartRenderer.c(28f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                chartRenderer.a(new int[] {20, 45, 50, 0});
                chartRenderer.e(36f);
                chartRenderer.a(36f);
                chartRenderer.b(36f);
                chartRenderer.c(36f);

                break;
            case DisplayMetrics.DENSITY_XXXHIGH:

                chartRenderer.a(new int[] {20, 55, 75, 0 });
                chartRenderer.e(55f);
                chartRenderer.a(55f);
                chartRenderer.b(55f);
                chartRenderer.c(55f);
                break;
            default:
                chartRenderer.a(new int[] {20, 35, 25, 0 });
                chartRenderer.e(28f);
                chartRenderer.a(28f);
                chartRenderer.b(28f);
                chartRenderer.c(28f);

                // Densities strictly between 480 and 640 dpi, such as 560, replace the default set
                // with the larger one; 420 dpi keeps the default.
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH &&
                        getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    chartRenderer.a(new int[]{20, 65, 105, 0});
                    chartRenderer.e(55f);
                    chartRenderer.a(55f);
                    chartRenderer.b(55f);
                    chartRenderer.c(55f);

                }
                break;
        }
        // The chart strings come from resources, so they follow the device language.
        chartRenderer.a(getString(R.string.angular_vs_time));
        chartRenderer.b(getString(R.string.time));
        chartRenderer.c(getString(R.string.angular_rad));
        chartRenderer.a(true);
        chartRenderer.b(Color.rgb(33, 33,33));
        chartRenderer.e(true);
        chartRenderer.d(true);
        chartRenderer.f(true);

        chartRenderer.p(Color.rgb(33, 33,33));
        chartRenderer.d(true);
        chartRenderer.c(Color.WHITE);
        chartRenderer.a(true, true);
        chartRenderer.b(true, true);
        chartRenderer.a(Paint.Align.LEFT);

        redSeries.a(Color.rgb(211, 47, 47));
        greenSeries.a(Color.rgb(76, 175, 80));
        blueSeries.a(Color.rgb(79, 195, 247));
        chartRenderer.a(redSeries);
        chartRenderer.a(blueSeries);

        // Both series are added to chartData, which onResume hands to the chart view.
        xSeries = new org.a.b.d("X");
        zSeries = new org.a.b.d("Z");

        chartData.a(xSeries);
        chartData.a(zSeries);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles settings, the two orientation locks and loading a saved file; unrecognized items go
     * to the superclass. The orientation choice is stored so that onCreate applies it again next
     * time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        switch (item.getItemId()) {

            case R.id.action_settings:

                startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
                result = true;
                break;


            case R.id.menu_portrait_lock:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationLock = 0;
                editor.putInt("orientation", orientationLock);
                editor.commit();
                break;

            case R.id.menu_landscape_lock:

                orientationLock = 1;
                editor.putInt("orientation", orientationLock);
                editor.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case R.id.menu_load_file:

                // list() returns null when the folder is missing, and an empty folder gives length
                // 0; in both cases the empty-folder alert is shown instead of the picker.
                File f = new File("/sdcard/PhysicsToolboxGyroscope");
                String[] files = f.list();

                if(files != null && files.length > 0) {

                    Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);

                    i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                    i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                    i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);
                    i.putExtra("nononsense.intent.START_PATH", "/sdcard/PhysicsToolboxGyroscope/");

                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(i, 0);
                }else {

                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(
                            this, R.style.FilePickerAlertDialogTheme);
                    alert.setTitle(getString(R.string.empty_folder));
                    alert.setMessage(getString(R.string.no_files));

                    alert.setPositiveButton("OK", null);

                    alert.show();
                }


                break;


            default:

                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * While recording, the task and sensor listener stay active so rows keep reaching the buffer.
     * Otherwise both stop, and onResume starts a new task and registers again.
     */
    @Override
    public void onPause() {
        // Keep sampling in the background while recording
        if(recordingState != 1) {
            samplingTask.cancel(true);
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
            samplingTask.cancel(true);
            sensorManager.unregisterListener(this);
            wakeLock.release();
            try {
                // Rows are appended one by one. The file keeps the name gyroscope.csv because the
                // naming dialog only runs on the stop tap.
                for (String row : pendingRows) {
                    csvWriter.append(row);
                }
                csvWriter.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }



    @Override
    protected void onResume() {

        super.onResume();
        // Preferences may have changed in PreferencesActivity, so they are reloaded before
        // anything uses them.
        loadPreferences();

        // A task still running, for example one left active by onPause during a recording, is
        // cancelled before a new one starts.
        if (samplingTask != null) {
            if (samplingTask.getStatus() != AsyncTask.Status.FINISHED) {
                samplingTask.cancel(true);
            }
        }

        samplingTask = new SamplingTask();
        // The Context[] array passed here is the array doInBackground receives, which is why its
        // cast to Context[] succeeds.
        samplingTask.execute(new Context[]{this});
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        refreshRate = prefs.getString("rate_refresh","default");
        boolean checkedX = prefs.getBoolean("axisXR", true);
        boolean checkedY = prefs.getBoolean("axisY", true);
        boolean checkedZ = prefs.getBoolean("axisZ", true);
        // All three line-width preferences default to true and are applied in the order small,
        // medium, large, so the last call made on each style is for the largest enabled width;
        // with the defaults that is 5f.
        boolean lineSmall = prefs.getBoolean ("linesmall", true);
        boolean lineMedium = prefs.getBoolean ("linemedium", true);
        boolean lineLarge = prefs.getBoolean ("linelarge", true);

        if(lineSmall) {
            redSeries.a(1f);
            greenSeries.a(1f);
            blueSeries.a(1f);
        }
        if(lineMedium){
            redSeries.a(2f);
            greenSeries.a(2f);
            blueSeries.a(2f);

        }
        if(lineLarge){
            redSeries.a(5f);
            greenSeries.a(5f);
            blueSeries.a(5f);
        }

        // The axis check repeats here because the preferences can change while this activity is in
        // the background.
        if(checkedX && checkedY && checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        if(checkedX && checkedY && !checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), XYActivity.class));
        }

        if(!checkedX && checkedY && checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YZActivity.class));
        }

        if(checkedX && !checkedY && !checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }

        if(!checkedX && checkedY && !checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }

        if(!checkedX && !checkedY && checkedZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), ZActivity.class));

        }

        // The chart view is built once per instance and added to the chart layout; later resumes
        // only call d() on it.
        if (chartView == null) {
            LinearLayout layout = findViewById(R.id.chart);
            chartView = a_2.a(this, chartData, chartRenderer);
            chartRenderer.f(true);

            chartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long click is consumed only when getCurrentSeriesAndPoint returns
                    // non-null.
                    return chartView.getCurrentSeriesAndPoint() != null;
                }
            });

            chartView.a(new g() {

                @Override
                public void a() {
                    System.out.println("Reset");

                }

                @Override
                public void a(f zoomEvent) {
                    // Logs the zoom direction and rate: "in" when the event's a() is true,
                    // otherwise "out".
                    String type = "out";
                    if (zoomEvent.a()) {
                        type = "in";
                    }
                    System.out.println("Zoom " + type + " rate " + zoomEvent.b());
                }
            }, true, true);

            chartView.a(new org.a.d.d() {

                @Override
                public void a() {
                }
            });



            layout.addView(chartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (chartData.a() > 0) {

            }


        } else {
            chartView.d();
        }


        // Registered on every resume at the fastest delay; onPause unregisters only when not
        // recording.
        sensorManager.registerListener(XZActivity.this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_FASTEST);


    }


    /**
     * Raw AsyncTask that times the chart. doInBackground and onProgressUpdate cast their arrays
     * and hand them to runSampling and updateDisplay; publishProgress is given an Integer[], so
     * the cast in onProgressUpdate succeeds.
     */
    protected class SamplingTask extends AsyncTask {

        /**
         * Loops until cancelled, sleeping 100 ms per tick. cancel(true) interrupts the sleep and
         * the catch swallows the exception, so the loop returns at the isCancelled check of the
         * next pass, after one more 0.1 has been added to elapsedSeconds.
         */
        protected String runSampling(Context... params) {
            progressCount = 0;
            while (true) {


                try {

                    Thread.sleep(100);

                    // These locals shadow the activity field lowerBound and do not change it.
                    double lowerBound = chartRenderer.L();
                    double upperBound = chartRenderer.K();
                    // A tick counts as exactly 0.1 s, however long the sleep and the rest of the
                    // pass really took.
                    elapsedSeconds = elapsedSeconds + 0.1;

                    if (isCancelled()) {

                        return "COMPLETE!";
                    }

                    // When both values are plus or minus Double.MAX_VALUE, nothing is passed to
                    // the renderer on this tick.
                    if ((lowerBound == Double.MAX_VALUE || lowerBound == -Double.MAX_VALUE)
                            && (upperBound == Double.MAX_VALUE || upperBound == -Double.MAX_VALUE)) {

                    } else {

                        // Worked case: with chartData.a(0).h() at 30.0 and bounds 10 and 25,
                        // zoomTime is 15 and diff is 15.0. Both branches call a(false, true), and
                        // only the unpaused one also passes 30.0 and 15.0.
                        double actualBound = chartData.a(0).h();
                        double zoomTime = Math.abs(lowerBound - upperBound);
                        double diff = actualBound - zoomTime;

                        if (pauseState == 1) {

                            chartRenderer.a(false, true);

                        } else {
                            chartRenderer.a(false, true);
                            chartRenderer.b(actualBound);
                            chartRenderer.a(diff);

                        }

                    }

                    // Each tick publishes its count, and the UI thread then runs updateDisplay.
                    publishProgress(new Integer[]{progressCount});
                    progressCount++;

                } catch(Exception e) {
                }
            }
        }
        /**
         * Passes the result to the base onPostExecute, then finishes the activity.
         */
        protected void onSamplingFinished(String result) {
            super.onPostExecute(result);
            finish();
        }

        // Can use UI thread here
        protected void updateDisplay(Integer... item) {
            // Runs on the UI thread after each tick. No point is added while paused, yet
            // elapsedSeconds keeps growing; the pause total subtracted after resuming closes the
            // gap, so at 12.0 s with 3.5 s paused the next point lands at 8.5.
            super.onProgressUpdate(item);

            if (pauseState != 1) {

                xSeries.a(elapsedSeconds - totalPausedSecs, lastX);
                zSeries.a(elapsedSeconds - totalPausedSecs, lastZ);
            }

            // On every tick, paused or not, the value 20 less than xSeries.h() goes to
            // chartRenderer.a; with h() at 35.0 that is 15.0.
            double displayedSeconds = xSeries.h() - 20;
            chartRenderer.a(displayedSeconds);
            if (chartView != null && pauseState != 1) {
                chartView.d();
            }

        }


        @Override
        protected Object doInBackground(Object[] params) {
            return runSampling((Context[])params);
        }
        @Override
        protected void onPostExecute(Object result){
            onSamplingFinished((String)result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] item) {
            updateDisplay((Integer[])item);
        }
    }
}
