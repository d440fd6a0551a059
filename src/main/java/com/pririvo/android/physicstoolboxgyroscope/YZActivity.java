/*
 * Shows live gyroscope readings for x, y and z as text, plots only the y and z rates against a
 * chart clock, and can record all three axes to a CSV file on external storage. onCreate and
 * onResume first send the user to another screen when the axis preferences ask for a different set
 * of axes, then build the chart and register for gyroscope events. onSensorChanged stores each
 * reading in fields that ChartUpdateTask reads every 100 ms to add chart points. While recording
 * and not paused, it also appends rows to dataBuffer, which reaches the file in batches of 100
 * rows. The floating button toggles recordingState between idle and recording, and the pause
 * button toggles pauseState. onPause keeps the listener and chart task alive while a recording
 * runs, and a partial wake lock lets sampling continue with the screen off.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import android.annotation.TargetApi;
import android.app.Activity;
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

public class YZActivity extends AppCompatActivity implements SensorEventListener  {
   
    private SensorManager sensorManager ;
    Sensor gyroSensor;
    double angle;
    long startTime;
    private boolean gameMode;
    private boolean normalMode;
    private boolean uiMode;
    private boolean fastMode;
    boolean useLocalTime;
    char decimalSeparator;
    /**
     * Chart clock in seconds, advanced by 0.1 on each 100 ms pass of ChartUpdateTask rather than
     * read from a system clock, so after 50 passes it is about 5.0 whatever the real delay was.
     */
    double elapsedTime;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    String timeText;
    /**
     * Wall-clock milliseconds when recording started. With useLocalTime off, the CSV time column
     * is measured from here, so a row taken 1234 ms later is written as 1.234; pauses are not
     * subtracted from this column.
     */
    double recordStart = 0;
    double elapsedSeconds = 0;
    /**
     * Field separator for CSV rows, set by loadPreferences to ";" when the locale's decimal mark
     * is a comma, so values like 0,25 stay in one column.
     */
    String separator = ",";
    String numberPattern = "(\\d+),(\\d+)"; //Checks for comma as decimal separator
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Rows added to dataBuffer since the last batch write. Each row is four strings, so at 100
     * rows the buffer holds 400 entries and onSensorChanged writes and clears them.
     */
    private int bufferCount = 0;
    private String fileName = "";
    int progress;
    int ticks = 0;
    DecimalFormat secondsFormat = new DecimalFormat("0.000");
    protected ChartUpdateTask updateTask;
    private b_2 chartView;
    private org.a.b.c chartData = new org.a.b.c();
    private d chartOptions = new d();
    private BufferedWriter writer;
    long  pauseStart = 0;
    long  pauseEnd = 0;
    double  pausedSeconds = 0;
    /**
     * Sum of all finished pauses in seconds, subtracted from elapsedTime when plotting so the y
     * and z lines carry on from where they stopped instead of leaving a gap.
     */
    double  totalPaused = 0;
    private double xReading = 0;
    private double pendingX = 0;
    private double pendingY = 0;
    private org.a.b.d ySeries;
    private org.a.b.d zSeries;
    private float gyroX = 0;
    private float gyroY = 0;
    private float gyroZ = 0;
    e xStyle = new e();
    e yStyle = new e();
    e zStyle = new e();
    /**
     * Pending CSV text kept as separate pieces (time, x, y and z, the last ending in a newline)
     * and joined in order when written; cleared after each batch write and on stop.
     */
    ArrayList<String> dataBuffer = new ArrayList<String>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 means running and 1 means paused; the pause button increments it and resets 2 back to 0,
     * so it never stays at 2. It is also read from the chart task.
     */
    public int pauseState = 0;
    private int spareCount = 0;
    String refreshRate = "2";
    /**
     * 1 locks landscape and any other value portrait; the menu saves it under the "orientation"
     * preference and onCreate reads it back.
     */
    int orientationLock = 0;
    /**
     * 0 is idle and 1 is recording; the floating button increments it and treats 2 as a stop
     * request, after which it is reset to 0. onPause and onDestroy read it to decide whether the
     * sensor and task must keep running.
     */
    int recordingState = 0;

    /**
     * Relaunches this screen with the same intent so edited preferences and a fresh chart take
     * effect. The chart task is cancelled first because an AsyncTask keeps running after its
     * activity finishes. No-animation transitions are requested both before and after finish() so
     * neither the closing nor the opening screen animates.
     */
    private void restartActivity(){
        updateTask.cancel(true);
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

            /*
            * Loads preferences and checks if comma is the decimal separator or not (to choose whether)
            * to use a comma as data separator
            * */
            private void loadPreferences() {

                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(this);
                // A decimal mark other than ',' or '.' matches neither test below, so separator
                // keeps its previous value, initially ",".
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                decimalSeparator = symbols.getDecimalSeparator();
                if (decimalSeparator == ',' ) // Check if system uses comma as decimal separator
                {
                    separator = ";";
                }
                if (decimalSeparator == '.' )
                {
                    separator = ",";
                }
                // These are read again on each call, so a change in settings applies to the next
                // recording start or stop; onResume also calls this when returning from the
                // settings screen.
                useLocalTime = sharedPrefs.getBoolean("checkboxPrefLocal",false);
                fastMode = sharedPrefs.getBoolean("fastest",false);
                gameMode = sharedPrefs.getBoolean("game",false);
                uiMode = sharedPrefs.getBoolean("ui",false);
                normalMode = sharedPrefs.getBoolean("normal",false);

            }

            public void acquireWakeLock(){
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running after the screen turns off, so sensor
                // events and row buffering continue during a long recording. A new lock is created
                // on each call; the stop branch of the floating button and onDestroy release it.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "Gyro");
                wakeLock.acquire();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int arg1) {

            }

    //initialize activity and sensorManager
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        /*
        * Load preferences and check for file name. If it doesn't exist, default name is used
        * */
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(YZActivity.this);
        fileName = sPrefs.getString("fileName", "default");
        /*
        * Create directory where file is going to be saved
        * */
        File gyroDir = new File("/sdcard/PhysicsToolboxGyroscope/");
        // mkdir creates only the last folder and its result is ignored; if the folder is missing,
        // opening gyroscope.csv in the recording branch throws and the recording does not start.
        if(!gyroDir.exists())
        { gyroDir.mkdir(); }
        refreshRate = sPrefs.getString("rate_refresh", "default"); // Get value of refresh rate, selected in preferences

        boolean axisX = sPrefs.getBoolean("axisXR", true);
        boolean axisY = sPrefs.getBoolean("axisY",true);
        boolean axisZ = sPrefs.getBoolean("axisZ",true);

        // The routing covers six of the eight axis combinations, so this screen stays only when y
        // and z are on with x off, or when all three are off, since no branch matches those two
        // cases. finish() does not stop onCreate, so the rest of this method still runs.
        if(axisX == true && axisY == true && axisZ == true)
        {   finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        if(axisX == true && axisY == true && axisZ == false)
        {    finish();
            startActivity(new Intent(getApplicationContext(), XYActivity.class));
        }
        if(axisX == true && axisY == false && axisZ == true)
        {   finish();
            startActivity(new Intent(getApplicationContext(), XZActivity.class));
        }
        if(axisX == true && axisY == false && axisZ == false)
        {  finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }
        if(axisX == false && axisY == true && axisZ == false)
        {   finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }
        if(axisX == false && axisY == false && axisZ == true)
        {    finish();
            startActivity(new Intent(getApplicationContext(), ZActivity.class));
        }
        final FloatingActionButton fab = findViewById(R.id.fab);
        final ImageButton pauseButton = findViewById(R.id.pause_button);
        final ImageButton restartButton = findViewById(R.id.restart_button);

                /*Get current time*/
        startTime = SystemClock.uptimeMillis();
                /*Load preferences*/
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the current field value, 0 and so portrait, when the preference was never
        // saved.
        orientationLock = sharedPreferences.getInt("orientation",orientationLock);
        if(orientationLock == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

                /*Floating button functions, start and stop recording*/
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordingState ++; //Increment state with every click
                // Runs on every tap so the separator used for the header and the local-time choice
                // reflect the current settings.
                loadPreferences();
                // The same fixed file is used for every recording. The FileWriter below opens it
                // without append mode, so each start replaces what an earlier unnamed recording
                // left there.
                final File file = new File(storageDir + "/PhysicsToolboxGyroscope/gyroscope.csv");

                if(recordingState == 1) //If it's the first state, it will start recording
                {
                    recordStart = System.currentTimeMillis();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_started, Snackbar.LENGTH_SHORT)
                            .show();

                    try {

                        // For a comma-decimal locale the header written below is "time;x;y;z",
                        // otherwise "time,x,y,z".
                        writer = new BufferedWriter(new FileWriter(storageDir+"/PhysicsToolboxGyroscope/gyroscope.csv"));
                        writer.write("time"+separator+"x" + separator + "y" + separator + "z\n");
                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Without the file there is nothing to record into, so this tap starts nothing.
                        recordingState = 0;
                        Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.error) + " " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);
                    // Taken only after the file opened, so the failure path above returns without
                    // holding a lock.
                    acquireWakeLock();
                }
                if(recordingState == 2) // The button was clicked again, stop recording
                {
                    // Stop branch. The wake lock from the start branch is released first. The rows
                    // still in dataBuffer since the last batch write are joined in order and
                    // written before the file is closed.
                    wakeLock.release();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();
                    try {
                        String text = "";
                        Iterator<String> itr = dataBuffer.iterator();
                        while(itr.hasNext())
                        {
                            text += itr.next();
                        }
                        writer.append(text);
                        writer.flush();
                        writer.close();
                        dataBuffer.clear();

                        recordingState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }
                    // The name dialog opens after the file is closed. Dismissing it without OK
                    // leaves the data in gyroscope.csv, which the next recording start overwrites.
                    AlertDialog.Builder alert = new AlertDialog.Builder(YZActivity.this);
                    alert.setTitle(getString(R.string.file_name));
                    final EditText input = new EditText(YZActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert.setView(input);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Whitespace is removed, so "run 1 fast" becomes "run1fast" and the
                            // file is renamed to run1fast.csv; the name is also saved under the
                            // "fileName" preference that onCreate reads.
                            fileName = input.getText().toString();
                            fileName = fileName.replaceAll("\\s+","");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("fileName", fileName);
                            editor.commit();

                            File newfile = new File(storageDir+"/PhysicsToolboxGyroscope/"+fileName+".csv");
                            // renameTo reports failure through its return value instead of
                            // throwing; in that case the data stays in gyroscope.csv.
                            boolean success = file.renameTo(newfile);
                            if (!success) {
                                System.out.println("File was not successfully renamed");
                            }
                            // The chooser lets the user pick an app to send the renamed file;
                            // EXTRA_STREAM carries it as a file URI under
                            // /sdcard/PhysicsToolboxGyroscope.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName+".csv");
                            intent.putExtra(Intent.EXTRA_TEXT, dataBuffer.toString());
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv"));
                            startActivity(Intent.createChooser(intent, "Share via"));
                            View.OnClickListener myOnClickListener = new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                /*Do nothing, it just closes when it's dismissed*/
                                }
                            };

                            Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.file_saved) +" sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE).setAction("dismiss", myOnClickListener).show();
                        }
                    });

                    // show() returns at once, so the lines below reset the button, state and
                    // buffer before the user answers the dialog.
                    alert.show();
                    fab.setImageResource(R.drawable.ic_action_add);
                    // Set to 0 here as well, so the next tap starts a new recording even when
                    // writing or closing the file threw above.
                    recordingState = 0;
                    dataBuffer.clear();
                    // Ending a recording also clears any pause, so the next start does not begin
                    // paused.
                    pauseState = 0;
                    pauseButton.setImageResource(R.drawable.pause);
                }
            }
        });

        // Set an OnClickListener for pause button
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordingState only decides whether a snackbar is shown. Pausing works while
                // idle too: while pauseState is 1, updateChart adds no points and onSensorChanged
                // buffers no rows.
                pauseState = pauseState + 1;
                if (pauseState == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    // uptimeMillis does not advance during deep sleep, so a pause that spans sleep
                    // adds only the awake time to totalPaused.
                    pauseStart = SystemClock.uptimeMillis();
                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_paused, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
                if (pauseState == 2) {
                    pauseState = 0;
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseEnd = SystemClock.uptimeMillis();
                    // Milliseconds become seconds with the fraction kept. With totalPaused at 0, a
                    // 2500 ms pause gives 2.5, and a following 3000 ms pause brings it to 5.5.
                    pausedSeconds = pauseEnd - pauseStart;
                    pausedSeconds = pausedSeconds / 1000;
                    pauseStart = 0;
                    pauseEnd = 0;
                    totalPaused = pausedSeconds + totalPaused;
                    if (recordingState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_resumed, Snackbar.LENGTH_LONG)
                                .show();
                    }

                }
            }
        });

                /*
                * Set an OnClickListener for restart button
                */
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        /*
                        * Close activity and get preferences again. Apply changes
                        * */
                restartActivity();
            }
        });

                /*chart parameters*/

        switch (getResources().getDisplayMetrics().densityDpi) {
            // Each density bucket gets its own set of numbers for chartOptions, larger for denser
            // screens.
            case DisplayMetrics.DENSITY_LOW:
                chartOptions.a(new int[]{20, 30, 15, 0});
                chartOptions.e(14.0F);
                chartOptions.a(14.0F);
                chartOptions.b(14.0F);
                chartOptions.c(14.0F);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                chartOptions.a(new int[]{20, 30, 15, 0});
                chartOptions.e(21.0F);
                chartOptions.a(21.0F);
                chartOptions.b(21.0F);
                chartOptions.c(21.0F);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                chartOptions.a(new int[]{20, 30, 25, 0});
                chartOptions.e(28.0F);
                chartOptions.a(28.0F);
                chartOptions.b(28.0F);
                chartOptions.c(28.0F);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                chartOptions.a(new int[] {20, 45, 50, 0});
                chartOptions.e(36.0F);
                chartOptions.a(36.0F);
                chartOptions.b(36.0F);
                chartOptions.c(36.0F);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                chartOptions.a(new int[] {20, 55, 75, 0});
                chartOptions.e(55.0F);
                chartOptions.a(55.0F);
                chartOptions.b(55.0F);
                chartOptions.c(55.0F);
                break;
            // Densities that are not one of the named constants land here, including
            // DENSITY_MEDIUM. One between XXHIGH (480 dpi) and XXXHIGH (640 dpi), such as 560,
            // then gets the larger set below in place of the default set.
            default:
                chartOptions.a(new int[]{20, 35, 25, 0});
                chartOptions.e(28.0F);
                chartOptions.a(28.0F);
                chartOptions.b(28.0F);
                chartOptions.c(28.0F);
                if (getResources().getDisplayMetrics().densityDpi>DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi<DisplayMetrics.DENSITY_XXXHIGH)
                {
                    chartOptions.a(new int[]{20, 65, 105, 0});
                    chartOptions.e(55.0F);
                    chartOptions.a(55.0F);
                    chartOptions.b(55.0F);
                    chartOptions.c(55.0F);
                }
                break;
        }

        chartOptions.a(getString(R.string.angular_vs_time));
        chartOptions.b(getString(R.string.time));
        chartOptions.c(getString(R.string.angular_rad));
        chartOptions.a(true);
        chartOptions.b(Color.rgb(33,33,33)); // Black coloured background
        chartOptions.e(true);
        chartOptions.d(true);
        chartOptions.f(true);
        chartOptions.p(Color.rgb(33,33,33));
        chartOptions.d(true);
        chartOptions.c(Color.WHITE);
        chartOptions.a(true, true);
        chartOptions.b(true, true);
        chartOptions.a(Paint.Align.LEFT);
        xStyle.a(Color.rgb(211,47,47)); //Red
        yStyle.a(Color.rgb(76, 175, 80)); //Green
        zStyle.a(Color.rgb(79, 195, 247)); //Light blue

        chartOptions.a(yStyle);// X series is hidden in Y-Z Activity
        chartOptions.a(zStyle);

        // The y and z series are created and handed to chartData in the same Y-then-Z order as
        // their styles above; ChartUpdateTask adds points to these two fields.
        ySeries = new org.a.b.d("Y");
        zSeries = new org.a.b.d("Z");

        chartData.a(ySeries);
        chartData.a(zSeries);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /*
    * Get items inside menu and assign actions to them
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The editor is created for every item but committed only by the two orientation entries.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent i = new Intent(getApplicationContext(), PreferencesActivity.class);
            startActivity(i);
            return true;}

            // Each lock applies the orientation now and saves it under "orientation" so onCreate
            // restores it on the next launch; commit() writes synchronously.
            if(id == R.id.menu_portrait_lock)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationLock = 0;
                editor.putInt("orientation", orientationLock);
                editor.commit();
                return true;
            }

            if(id == R.id.menu_landscape_lock)
            {
                orientationLock = 1;
                editor.putInt("orientation", orientationLock);
                editor.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            }

        if(id == R.id.menu_load_file)
        {
            String folder = "/sdcard/PhysicsToolboxGyroscope";
            File directory = new File(folder);
            // list() returns null when the folder is missing or cannot be read. That counts as
            // zero entries, which shows the empty-folder dialog instead of the picker.
            String[] files = directory.list();
            int count = files == null ? 0 : files.length;
            if(count > 0){
            // The picker is started in single-file mode at the app folder; its answer arrives in
            // onActivityResult under request code 0.
            Intent i = new Intent(getApplicationContext(), com.nononsenseapps.filepicker.FilePickerActivity.class);

            i.putExtra(com.nononsenseapps.filepicker.FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
            i.putExtra(com.nononsenseapps.filepicker.FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
            i.putExtra(com.nononsenseapps.filepicker.FilePickerActivity.EXTRA_MODE, com.nononsenseapps.filepicker.FilePickerActivity.MODE_FILE);

            // Configure initial directory by specifying a String.
            i.putExtra(com.nononsenseapps.filepicker.FilePickerActivity.EXTRA_START_PATH, "/sdcard/PhysicsToolboxGyroscope/");

            startActivityForResult(i, 0);
                return true;}
            else
            {
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);
                builder.setTitle(getString(R.string.empty_folder));
                builder.setMessage(getString(R.string.no_files));
                builder.setPositiveButton("OK", null);
                builder.show();
                return  true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        // While recording, the listener and chart task are left running so rows keep arriving with
        // the screen off or another app in front. Otherwise both are stopped, and onResume starts
        // them again.
        if(recordingState != 1) {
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
                for (String row : dataBuffer) {
                    writer.append(row);
                }
                writer.close();
            } catch (IOException e) {
                Log.e("One", "Could not write file " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker answers with request code 0 and RESULT_OK are handled; a cancelled pick
        // leaves this screen as it is.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // In the multiple-selection branches each picked URI starts LoadActivity with the URI
            // string under "file", and this screen finishes.
            if (data.getBooleanExtra(com.nononsenseapps.filepicker.FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                // For JellyBean and above
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            Intent intent = new Intent(YZActivity.this, LoadActivity.class);
                            intent.putExtra("file", uri.toString());
                            startActivity(intent);
                            finish();

                        }
                    }
                    // For Ice Cream Sandwich
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra
                            (com.nononsenseapps.filepicker.FilePickerActivity.EXTRA_PATHS);

                    if (paths != null) {
                        for (String path: paths) {
                            Uri uri = Uri.parse(path);
                            Intent intent = new Intent(YZActivity.this, LoadActivity.class);
                            intent.putExtra("file", uri.toString());
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            } else {
                // Single-file result: the picked URI goes on as a string extra and this screen
                // closes, so going back from LoadActivity does not return here.
                Uri uri = data.getData();
                Intent intent = new Intent(YZActivity.this, LoadActivity.class);
                intent.putExtra("file", uri.toString());
                startActivity(intent);
                finish();
            }
        }
    }

    //onResume method, resumes where left and registers the values of the Gyroscope
    @Override
    protected void onResume() {
        super.onResume();
        loadPreferences();

        // A task still running from earlier is cancelled before the new one starts, so the old
        // loop stops on its next pass instead of adding ticks to elapsedTime alongside the new
        // one.
        if (updateTask != null && !(updateTask.getStatus() == AsyncTask.Status.FINISHED)) {
            updateTask.cancel(true);
        }
        updateTask = new ChartUpdateTask();
        updateTask.execute(new Context[]{this});
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(YZActivity.this);
        refreshRate = sp.getString("rate_refresh","default");

        boolean axisX = sp.getBoolean("axisXR", true);
        boolean axisY = sp.getBoolean("axisY",true);
        boolean axisZ = sp.getBoolean("axisZ",true);

        // The three width checks run in order and the last true one wins. All default to true, so
        // without saved choices the width is 5.0, and 1.0 needs both the medium and large
        // preferences off.
        boolean lineSmall = sp.getBoolean("linesmall",true);
        boolean lineMedium = sp.getBoolean("linemedium",true);
        boolean lineLarge = sp.getBoolean("linelarge",true);

        if(lineSmall == true)
        { xStyle.a(1.0F); //Red
            yStyle.a(1.0F); //Green
            zStyle.a(1.0F);}//Light blue
        if(lineMedium == true)
        { xStyle.a(2.0F); //Red
            yStyle.a(2.0F); //Green
            zStyle.a(2.0F);}//Light blue
        if(lineLarge == true)
        { xStyle.a(5.0F); //Red
            yStyle.a(5.0F); //Green
            zStyle.a(5.0F);}//Light blue

        // The same routing as in onCreate runs again here, so changing axes in the settings screen
        // moves to the matching screen on return.
        if(axisX == true && axisY == true && axisZ == true)
        {   finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        if(axisX == true && axisY == true && axisZ == false)
        {    finish();
            startActivity(new Intent(getApplicationContext(), XYActivity.class));
        }
        if(axisX == true && axisY == false && axisZ == true)
        {   finish();
            startActivity(new Intent(getApplicationContext(), XZActivity.class));
        }
        if(axisX == true && axisY == false && axisZ == false)
        {  finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }
        if(axisX == false && axisY == true && axisZ == false)
        {   finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }
        if(axisX == false && axisY == false && axisZ == true)
        {    finish();
            startActivity(new Intent(getApplicationContext(), ZActivity.class));
        }

        // The chart view is built once and added to the chart layout; later resumes reuse it and
        // only call chartView.d().
        if (chartView == null) {
            LinearLayout layout = findViewById(R.id.chart);

            chartView = a_2.a(this, chartData, chartOptions);

            chartOptions.f(true);

            chartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The long click is consumed only when getCurrentSeriesAndPoint() returns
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
                    String type = zoomEvent.a() ? "in" : "out";
                    System.out.println("Zoom " + type + " rate " + zoomEvent.b());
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
        // Registered at SENSOR_DELAY_FASTEST on each resume; onPause unregisters only when no
        // recording is running.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
    }

            /*
            * ChartUpdateTask handles axes recalculation and data update in a separate thread
            * */
            protected class ChartUpdateTask extends AsyncTask {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                /**
                 * Runs on the AsyncTask worker thread: every 100 ms it advances elapsedTime, may
                 * shift the chart window, and publishes progress so updateChart runs on the main
                 * thread. cancel(true) interrupts the sleep, and the exception is swallowed. The
                 * loop then exits at the isCancelled check of the next pass, after that pass has
                 * added one more 0.1.
                 */
                protected String runLoop(Context... params) {
                    progress = 0;
                    while (true) {

                        try {
                            Thread.sleep(100);

                            double rangeMinimum = chartOptions.L();
                            double rangeMaximum = chartOptions.K();
                            elapsedTime = elapsedTime+0.1;
                            if (isCancelled()) {
                                break;
                            }

                            // The shift runs when at least one of the two values is not plus or
                            // minus Double.MAX_VALUE. It keeps the width between them and moves
                            // the window so its upper end is chartData.a(0).h(). With values 0 and
                            // 20 and h() at 35, the new bounds are 35 and 15.
                            if (!(rangeMinimum == Double.MAX_VALUE || rangeMinimum == -Double.MAX_VALUE) || !(rangeMaximum == Double.MAX_VALUE || rangeMaximum == -Double.MAX_VALUE)) {

                                double newRangeMax = chartData.a(0).h();

                                double newRangeMin = newRangeMax - Math.abs(rangeMinimum - rangeMaximum);

                                if (pauseState == 1) // If app is paused don't change the scale
                                {
                                    chartOptions.a(false, true);
                                }
                                else {
                                    chartOptions.a(false, true);
                                chartOptions.b(newRangeMax);
                                chartOptions.a(newRangeMin);}
                            }
                            // publishProgress hands the counter to onProgressUpdate on the main
                            // thread; updateChart passes it only to the superclass.
                            publishProgress(new Integer[]{progress});
                            progress++;

                    } catch (Exception e) {
                        // Ignored; cancellation is checked again on the next pass
                    }

                }
                return "COMPLETE!";
            }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.runLoop((Context[]) params);
                }

                protected void onLoopFinished(String result) {
                    super.onPostExecute(result);
                    finish();
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.onLoopFinished((String) result);
                }

                /**
                 * Runs on the main thread for each published tick. While not paused it adds one
                 * point per series at elapsedTime minus totalPaused, using the latest gyroY and
                 * gyroZ, so the plot samples the sensor at the tick rate, not the event rate. With
                 * elapsedTime 12.0 and 2.5 s paused, the points go at 9.5.
                 */
                protected void updateChart(Integer... progress) {

                    super.onProgressUpdate(progress);
                    if (pauseState != 1) {
                        ySeries.a(elapsedTime-totalPaused, gyroY);
                        zSeries.a(elapsedTime-totalPaused, gyroZ);
                    }
                    // Computed from ySeries.h() minus 20 and passed to chartOptions on every tick,
                    // paused or not; with h() at 35 the value is 15.
                    double newRangeMin = ySeries.h() - 20;
                    chartOptions.a(newRangeMin);

                    if (chartView != null && pauseState != 1) {
                        chartView.d();
                    }
                }

                @Override
                protected void onProgressUpdate(Object[] progress) {
                    this.updateChart((Integer[]) progress);
                }
            }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /*
        * Initialize text views and set their location on screen
        * */
        TextView xText = findViewById(R.id.x_values);
        TextView yText = findViewById(R.id.y_values);
        TextView zText = findViewById(R.id.z_values);
        DecimalFormat precision = new DecimalFormat("0.00");
        // The view lookups, sensor lookup and max-range label are repeated on every event at the
        // fastest delivery rate; the label shows getMaximumRange() to two decimals.
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        String maxRangeString = precision.format(gyroSensor.getMaximumRange());
        TextView maxRangeTextView = findViewById(R.id.max_range_textView);
        maxRangeTextView.setTextColor(Color.WHITE);
        maxRangeTextView.setText(getString(R.string.maximum_range) + " " + maxRangeString);
        //check sensor type and update angular velocity values in text views
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Values 0, 1 and 2 are the rates around the x, y and z axes in rad/s; the chart task
            // reads gyroY and gyroZ from these fields at its own pace.
            gyroX = event.values[0];
            xReading = (int) event.values[0];
            gyroY = event.values[1];
            gyroZ = event.values[2];

            /*
            * Fill the strings with their current values and assign precision
            * */
            String stringX = precision.format(gyroX);
            String stringY = precision.format(gyroY);
            String stringZ= precision.format(gyroZ);

            /*
            * Updates the elapsed seconds
            * */
            if(recordingState == 1 && pauseState == 0) {
                // With angle at its initial 0 this test passes, so useLocalTime alone picks
                // between the two row formats. This one writes seconds since recordStart with
                // three decimals, so 2.5 s becomes 2.500, or 2,500 under a comma locale since
                // DecimalFormat follows the default locale.
                if(angle >= 0 && useLocalTime == false) {
                    elapsedSeconds = (System.currentTimeMillis() - recordStart) / 1000.0;
                    timeText = secondsFormat.format(elapsedSeconds);
                    dataBuffer.add(timeText + separator);
                    dataBuffer.add(stringX + separator);
                    dataBuffer.add(stringY + separator);
                    dataBuffer.add(stringZ + "\n");
                    bufferCount++;
                }
            }
            if(recordingState == 1 && pauseState == 0)
            {   if(angle >= 0 && useLocalTime == true) {
                    Calendar calendar = Calendar.getInstance();
                    // Local clock time with a colon before the milliseconds. The SSS field is
                    // zero-padded, so 5 ms prints as ":005".
                    SimpleDateFormat getTime = new SimpleDateFormat("HH:mm:ss:SSS");
                    dataBuffer.add(getTime.format(calendar.getTime())+ separator);
                    dataBuffer.add(stringX +  separator);
                    dataBuffer.add(stringY + separator);
                    dataBuffer.add(stringZ + "\n");
                    bufferCount++;
                }
            }

            // At exactly 100 rows the 400 pieces are joined in order and appended to writer, which
            // is open whenever rows are being counted. An IOException is printed, but the buffer
            // is still cleared, so those rows are lost.
            if(bufferCount == 100) {
                String text = "";
                Iterator<String> itr = dataBuffer.iterator();
                while(itr.hasNext())
                {
                    text += itr.next();
                }
                try {writer.append(text);}
                catch (IOException e) {
                    e.printStackTrace();
                }
                bufferCount = 0;
                dataBuffer.clear();
            }
            // The text labels update on every event, whether recording, idle or paused, with two
            // decimals each.
            xText.setText("x: " + stringX + " ");
            yText.setText("y: " + stringY + " ");
            zText.setText("z: " + stringZ + " ");

        }
    }
}
