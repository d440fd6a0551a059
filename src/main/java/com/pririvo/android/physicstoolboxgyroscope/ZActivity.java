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
 * Shows the z-axis gyroscope chart with live x, y and z readouts, and records all three axes to
 * CSV. onCreate and onResume switch to sibling activities for other axis combinations.
 */
public class ZActivity extends AppCompatActivity implements SensorEventListener {

    protected ChartTask chartTask;

    // events per second refresh rate adaptation
    private boolean fastestMode;
    private boolean gameMode;
    private boolean normalMode;
    private boolean uiMode;

    // Time variables
    long startTime;
    private org.a.b.d series;
    /**
     * Chart time in seconds, advanced by 0.1 per ChartTask tick.
     */
    double elapsedTime;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    boolean useLocalTime ;
    double recordStartMillis = 0;
    double elapsedSeconds = 0;
    String formattedTime;

    String decimalPattern = "(\\d+),(\\d+)";
    double threshold;

    File externalDir = Environment.getExternalStorageDirectory();
    /**
     * Rows added to buffer since the last write.
     */
    private int bufferCount =0;
    private BufferedWriter writer;
    private SensorManager sensorManager;
    Sensor gyroscope;
    private String fileName ="";
    char decimalSeparator;
    String delimiter = ",";
    int counter =0;
    DecimalFormat secondsFormat = new DecimalFormat("0.000");
    private org.a.b.c chartData = new org.a.b.c();
    private d chartRenderer = new d();
    private b_2 chartView;
    long pauseStart =0;
    long pauseEnd=0;
    double pausedDelta=0;
    /**
     * Total paused time in seconds, subtracted from chart time.
     */
    double totalPaused=0;
    private double lastXInt = 0;
    private double placeholderY=0;
    private double placeholderZ=0;
    private float xValue=0;
    private float yValue=0;
    private float zValue=0;
    int progressCount;
    /**
     * Pending CSV text, four entries per row.
     */
    ArrayList<String> buffer = new ArrayList<String>();
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 0 means running and 1 paused.
     */
    public int pauseState =0;
    private int unusedState = 0;
    String refreshRate = "2";
    e xStyle = new e();
    e yStyle = new e();
    e zStyle = new e();
    int orientation = 0;

    // Defines if recording is ongoing or not
    int recordState = 0;



    /**
     * Cancelling the chart loop first stops it advancing elapsedTime after the activity is
     * replaced. The zero transitions and the NO_ANIMATION flag make the restart look like a reset
     * of the same screen. The same intent is reused, so the new instance gets the same extras.
     */
    private void restartActivity() {
        chartTask.cancel(true);
        Intent intent = this.getIntent();
        overridePendingTransition( 0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // DecimalFormatSymbols() takes the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        // A comma decimal separator forces ";" between columns, because the "0.00" formats then
        // print values like "0,12" and a comma delimiter would split them. Separators other than
        // ',' and '.' leave delimiter as it was, and it starts as ",".
        if (decimalSeparator == ','){
            delimiter = ";";
        }
        if (decimalSeparator == '.'){
            delimiter = ",";
        }
        // Load local time preference
        useLocalTime = sharedPref.getBoolean("checkboxPrefLocal",false);



        // Load refresh rate adaptation mode
        fastestMode = sharedPref.getBoolean("fastest",false);
        gameMode = sharedPref.getBoolean("game",false);
        uiMode = sharedPref.getBoolean("ui",false);
        normalMode = sharedPref.getBoolean("normal",false);

    }

    /**
     * A partial wake lock keeps the CPU running with the screen off, so sensor events keep
     * arriving while recording. A new lock is created on each call and the stop branch releases
     * it, so starts and stops must stay paired.
     */
    public void acquireWakeLock() {
        // lock device to not go to sleep
        PowerManager pM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gyro");
        wakeLock.acquire();
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the one used when the menu starts the file picker. Each chosen file
        // starts LoadActivity, and this activity finishes.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            // The multiple-selection flag is read from the result; when it is absent, the
            // single-URI branch runs.
            if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                // For JellyBean and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            // Open the file in LoadActivity
                            Intent intent = new Intent(ZActivity.this, LoadActivity.class);
                            intent.putExtra("file",uri.toString());
                            startActivity(intent);
                            finish();

                        }
                    }
                    // For older versions
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");

                    if (paths != null) {
                        for (String path: paths) {
                            Uri uri = Uri.parse(path);
                            // Open the file in LoadActivity
                            Intent intent = new Intent(ZActivity.this, LoadActivity.class);
                            intent.putExtra("file", uri.toString());
                            startActivity(intent);
                            finish();

                        }
                    }
                }

            } else {
                Uri uri = data.getData();
                // Open the file in LoadActivity
                Intent intent = new Intent(ZActivity.this, LoadActivity.class);
                intent.putExtra("file",uri.toString());
                startActivity(intent);
                finish();
            }
        }
    }

    // onResume() registers the gyroscope for listening the events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Get an instance of the SensorManager
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        // Load prefernces and set field name to default if there is no previoous name entered.
        // Then check displays panels and load prefs

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        fileName = defaultPrefs.getString("fileName", "default");

        // Create directory for samples
        File file = new File("/sdcard/PhysicsToolboxGyroscope/");
        if (!file.exists()){
            file.mkdir();
        }

        refreshRate = defaultPrefs.getString("rate_refresh", "default");


        boolean displayPanelX = defaultPrefs.getBoolean("axisXR", true);
        boolean displayPanelY = defaultPrefs.getBoolean("axisY", true);
        boolean displayPanelZ = defaultPrefs.getBoolean("axisZ", true);


        //  Check if all panels are visible and start new activity accordingly
        if(displayPanelX && displayPanelY && displayPanelZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        if(displayPanelX && displayPanelY && !displayPanelZ){
            finish();
            startActivity(new Intent(getApplicationContext(), XYActivity.class));
        }
        if(displayPanelX && !displayPanelY && displayPanelZ){
            finish();
            startActivity(new Intent(getApplicationContext(), XZActivity.class));

        }
        if (!displayPanelX && displayPanelY && displayPanelZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YZActivity.class));
        }
        if (displayPanelX && !displayPanelY && !displayPanelZ){
            finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }
        if (!displayPanelX && displayPanelY && !displayPanelZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }

        // Define buttons
        final FloatingActionButton fab = findViewById(R.id.fab);
        final ImageButton pauseButton = findViewById(R.id.pause_button);
        final ImageButton resetButton = findViewById(R.id.restart_button);
        // Set start time mark
        startTime = SystemClock.uptimeMillis();
        final android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // 1 selects landscape; any other stored value, including the default 0, selects portrait.
        orientation = prefs.getInt("orientation", orientation);

        if(orientation == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press advances recordState: 1 starts a recording and 2 stops it. Both stop
                // paths set it back to 0, so it never stays at 2.
                recordState++;
                // Preferences are reloaded on every press, so the delimiter and the local-time
                // choice used for the header and rows match the current settings.
                loadPreferences();



                // Recording always goes to the fixed name gyroscope.csv. It is renamed only after
                // the user confirms a name when stopping, and FileWriter overwrites it on the next
                // start.
                final File f = new File(externalDir + "/PhysicsToolboxGyroscope/gyroscope.csv");
                if(recordState ==1) {
                    recordStartMillis = System.currentTimeMillis();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_started, Snackbar.LENGTH_SHORT)
                            .show();

                    try {

                        // Create a  writer
                        writer = new BufferedWriter(
                                new FileWriter(externalDir + "/PhysicsToolboxGyroscope/gyroscope.csv"));
                        // Write the header to the file
                        writer.write("time" + delimiter + "x" + delimiter + "y" + delimiter+ "z"+"\n");

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Without the file there is nothing to record into, so this tap starts nothing.
                        recordState = 0;
                        Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.error) + " " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    fab.setImageResource(R.drawable.ic_action_av_stop);
                    acquireWakeLock();
                }
                if(recordState ==2){
                    wakeLock.release();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT)
                            .show();

                    try {
                        String text = "";
                        // Append the buffer array to text

                        for(String item : buffer){
                            text+=item;
                        }
                        // Rows still buffered here number fewer than 100, because onSensorChanged
                        // writes out every full batch of 100. They must be appended before close
                        // or the end of the recording is lost.
                        writer.append(text);
                        // Flush and close the writer
                        writer.flush();
                        writer.close();
                        buffer.clear();
                        // Reset state of recorder
                        recordState = 0;

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }



                    AlertDialog.Builder alert = new AlertDialog.Builder(ZActivity.this);
                    alert.setTitle(getString(R.string.file_name));  // Popup the Android Alert Dialog.
                    final EditText text = new EditText(ZActivity.this);   //Set the EditText field to take input.
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    alert.setView(text);     // Append the text input to the Alert Dialog.
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {  // Set the positive button on the Dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fileName = text.getText().toString();
                            // All whitespace is removed from the entered name, so "run 1 a"
                            // becomes "run1a" and the file "run1a.csv". The name is saved so
                            // onCreate reads it back as the default.
                            fileName = fileName.replaceAll("\\s+", "");

                            // SharedPreferences
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("fileName", fileName);
                            editor.commit();

                            File newFile = new File(externalDir + "/PhysicsToolboxGyroscope/"+fileName+".csv");
                            // renameTo returns false on failure, leaving the data under
                            // gyroscope.csv with only a console message.
                            boolean success = f.renameTo(newFile);

                            if (!success) {

                                System.out.println("File was not successfully renamed");
                            }

                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
                            emailIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse("file:///sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv"));
                            startActivity(Intent.createChooser(emailIntent, "Share via"));

                            final View.OnClickListener undoOnClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            };


                             // Notify the user that the file was saved successfully
                            Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.file_saved) +" sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("dismiss", undoOnClickListener).show();

                            return;
                        }

                    });
                    // show() does not block. The lines below run at once, before OK is pressed, so
                    // recordState, buffer and pauseState are reset while the dialog is still open.
                    alert.show(); // show the dialog
                    fab.setImageResource(R.drawable.ic_action_add);
                    recordState = 0;
                    buffer.clear();
                    pauseState =0;
                    pauseButton.setImageResource(R.drawable.pause);
                }

            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pauseState goes 0, then 1 (paused), then 2. The value 2 is reset to 0 in the
                // same click, so outside this handler it is only 0 or 1.
                pauseState++;
                if(pauseState ==1){
                    pauseButton.setImageResource(R.drawable.play);
                    pauseStart = SystemClock.uptimeMillis();

                    if(recordState ==1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }
                }
                if(pauseState ==2) {
                    pauseState = 0;
                    pauseButton.setImageResource(R.drawable.pause);

                    pauseEnd = SystemClock.uptimeMillis();
                    // pausedDelta turns the pause into seconds, and totalPaused keeps that unit
                    // for the chart's time axis. Example: a first pause of 2500 ms with
                    // totalPaused 0 gives 2500 / 1000 = 2.5, so totalPaused becomes 2.5.
                    pausedDelta = pauseEnd - pauseStart;
                    pausedDelta = pausedDelta / 1000;
                    pauseStart =0;
                    pauseEnd =0;
                    totalPaused = pausedDelta+totalPaused;
                    if(recordState ==1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            restartActivity();
            }
        });




        // set different chart style parameters according to the screen density
        switch (this.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                chartRenderer.a(new int[] {20, 30, 15, 0});
                chartRenderer.e(21.0f);
                chartRenderer.a(21.0f);
                chartRenderer.b(21.0f);
                chartRenderer.c(21.0f);
                break;
            case DisplayMetrics.DENSITY_LOW:
                chartRenderer.a(new int[] {20, 30, 15, 0});
                chartRenderer.e(14.0f);
                chartRenderer.a(14.0f);
                chartRenderer.b(14.0f);
                chartRenderer.c(14.0f);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                chartRenderer.a(new int[] {20, 30, 25, 0});
                chartRenderer.e(28.0f);
                chartRenderer.a(28.0f);
                chartRenderer.b(28.0f);
                chartRenderer.c(28.0f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                chartRenderer.a(new int[] {20, 45, 50, 0});
                chartRenderer.e(36.0f);
                chartRenderer.a(36.0f);
                chartRenderer.b(36.0f);
                chartRenderer.c(36.0f);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                chartRenderer.a(new int[] {20, 55, 75, 0});
                chartRenderer.e(55.0f);
                chartRenderer.a(55.0f);
                chartRenderer.b(55.0f);
                chartRenderer.c(55.0f);
                break;
            default:
                chartRenderer.a(new int[] {20, 35, 25, 0});
                chartRenderer.e(28.0f);
                chartRenderer.a(28.0f);
                chartRenderer.b(28.0f);
                chartRenderer.c(28.0f);
                if(this.getResources().getDisplayMetrics().densityDpi>DisplayMetrics.DENSITY_XXHIGH && this.getResources().getDisplayMetrics().densityDpi <DisplayMetrics.DENSITY_XXXHIGH) {
                    chartRenderer.a(new int[] {20, 65, 105, 0});
                    chartRenderer.e(55.0f);
                    chartRenderer.a(55.0f);
                    chartRenderer.b(55.0f);
                    chartRenderer.c(55.0f);
                }
                break;
        }

        // customize a few chart renderer properties
        chartRenderer.a(getString(R.string.angular_vs_time));
        chartRenderer.b(getString(R.string.time));
        chartRenderer.c(getString(R.string.angular_rad));
        chartRenderer.a(true);
        chartRenderer.b(Color.rgb(0x21, 0x21, 0x21));
        chartRenderer.e(true);
        chartRenderer.d(true);
        chartRenderer.f(true);
        chartRenderer.p(Color.rgb(0x21, 0x21, 0x21));
        chartRenderer.d(true);
        chartRenderer.c(Color.WHITE);
        chartRenderer.a(true, true);
        chartRenderer.b(true, true);
        chartRenderer.a(Paint.Align.LEFT);


        // set the series colors
        xStyle.a(Color.rgb(0xD3, 0x2F, 0x2F));
        yStyle.a(Color.rgb(0x4C, 0xAF, 0x50));
        zStyle.a(Color.rgb(0x4f, 0xc3, 0xf7));

        // Only the Z style is passed to the renderer, matching the single Z series created below.
        chartRenderer.a(zStyle);

        // create a new series of data
        series = new org.a.b.d("Z");
        chartData.a(series);





    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        switch (item.getItemId()) {

            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
                break;
            // The chosen orientation is saved so onCreate applies it on the next start: 1 means
            // landscape, anything else portrait.
            case R.id.menu_portrait_lock:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientation = 0;
                editor.putInt("orientation", orientation);
                editor.commit();
                break;
            case R.id.menu_landscape_lock:
                orientation = 1;
                editor.putInt("orientation", orientation);
                editor.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.menu_load_file:
                final File file = new File("/sdcard/PhysicsToolboxGyroscope");
                // The picker opens only when the folder has at least one entry; an empty folder, or
                // a missing one for which list() gives null, shows a dialog instead.
                String[] entries = file.list();
                int fileCount = entries == null ? 0 : entries.length;
                if (fileCount > 0) {
                    Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);
                    i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                    i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                    i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);

                    // Configure initial directory by specifying a String.
                    i.putExtra("nononsense.intent.START_PATH", "/sdcard/PhysicsToolboxGyroscope/");

                    // Request code 0 must match the check in onActivityResult.
                    startActivityForResult(i, 0);

                }
                else {

                    android.support.v7.app.AlertDialog.Builder builder;
                    builder = new android.support.v7.app.AlertDialog.Builder(ZActivity.this, R.style.FilePickerAlertDialogTheme);
                    builder.setTitle(getString(R.string.empty_folder));
                    builder.setMessage(getString(R.string.no_files));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause(){
        // While recording, the chart loop and the sensor listener stay active after the activity
        // leaves the foreground, so samples keep reaching the buffer. The partial wake lock taken
        // in acquireWakeLock keeps the CPU running for this. Otherwise both are stopped here and
        // restarted in onResume.
        if(recordState !=1) {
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
        if (recordState == 1) {
            chartTask.cancel(true);
            sensorManager.unregisterListener(this);
            wakeLock.release();
            try {
                for (String row : buffer) {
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
    protected void onResume() {
        super.onResume();
        loadPreferences();
        // Only one ChartTask should advance elapsedTime, because a second loop would add another
        // 0.1 per tick. A task left running through onPause during a recording is cancelled here
        // before the new one starts.
        if (chartTask != null && chartTask.getStatus() != AsyncTask.Status.FINISHED)
            chartTask.cancel(true);
        chartTask = new ChartTask();
        chartTask.execute(new Context[]{this});
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Load the saved refresh rate
        refreshRate = defaultPrefs.getString("rate_refresh", "default");
        boolean displayPanelX = defaultPrefs.getBoolean("axisXR", true);
        boolean displayPanelY = defaultPrefs.getBoolean("axisY", true);
        boolean displayPanelZ = defaultPrefs.getBoolean("axisZ", true);

        // All three width flags default to true and are applied in order, so the last enabled one
        // wins: large (5.0) over medium (2.0) over small (1.0). With no saved settings the lines
        // are 5.0 wide.
        boolean lineSmall = defaultPrefs.getBoolean("linesmall", true);
        boolean lineMedium = defaultPrefs.getBoolean("linemedium", true);
        boolean lineLarge = defaultPrefs.getBoolean("linelarge", true);


        if(lineSmall){
            xStyle.a(1.0f);
            yStyle.a(1.0f);
            zStyle.a(1.0f);
        }
        if(lineMedium){
            xStyle.a(2.0f);
            yStyle.a(2.0f);
            zStyle.a(2.0f);
        }
        if(lineLarge){
            xStyle.a(5.0f);
            yStyle.a(5.0f);
            zStyle.a(5.0f);
        }

        //  Check to see any panels are hidden and load activity accordingly
        if(displayPanelX && displayPanelY && displayPanelZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        if(displayPanelX && displayPanelY && !displayPanelZ){
            finish();
            startActivity(new Intent(getApplicationContext(), XYActivity.class));
        }
        if(displayPanelX && !displayPanelY && displayPanelZ){
            finish();
            startActivity(new Intent(getApplicationContext(), XZActivity.class));

        }
        if (!displayPanelX && displayPanelY && displayPanelZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YZActivity.class));
        }
        if (displayPanelX && !displayPanelY && !displayPanelZ){
            finish();
            startActivity(new Intent(getApplicationContext(), XActivity.class));
        }
        if (!displayPanelX && displayPanelY && !displayPanelZ) {
            finish();
            startActivity(new Intent(getApplicationContext(), YActivity.class));
        }

        // The chart view is built once per activity instance; later resumes only repaint it.
        if (chartView == null) {
            final LinearLayout layout = findViewById(R.id.chart);

            chartView = a_2.a(this, chartData,chartRenderer);
            // enable the chart click events
            chartRenderer.f(true);

            chartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    Object seriesSelection = chartView.getCurrentSeriesAndPoint();

                    if (seriesSelection == null) {

                        return false;
                    } else {

                        return true;

                    }
                }
            });


            chartView.a(new g() {
                @Override
                public void a() {
                    System.out.println("Reset");
                }

                // handle the zoom in and out events
                @Override
                public void a(f zoomEvent) {
                    String zoomType = zoomEvent.a() ? "in" : "out";
                    System.out.println("Zoom " + zoomType + " rate " + zoomEvent.b());
                }
            }, true, true);

            chartView.a(new org.a.d.d() {

                @Override
                public void a() {

                }
            });


            // add the chart at the parent's view
            layout.addView(chartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            if (chartData.a() > 0) {

            }
        } else {
            chartView.d();
        }
        sensorManager.registerListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
    }


    protected class ChartTask extends AsyncTask {



        // update the axis range of the chart every 100 ms until cancelled
        protected String runUpdateLoop(Context... contexts) {
            progressCount = 0;

            while (true) {




                try {
                    //  Here you want to control the frame rate for the animation.

                    Thread.sleep(100);

                    double rangeMin = chartRenderer.L();
                    double rangeMax = chartRenderer.K();

                    // Chart time advances by a fixed 0.1 per tick, not by measured time, so 50
                    // ticks always read 5.0 even if the sleeps ran long. The CSV time column does
                    // not use this value; it uses the wall clock.
                    elapsedTime = elapsedTime+0.1;

                    // Call this method when you want to stop the scheduled thread.
                    if (isCancelled()) return "COMPLETE!";

                    // The window moves only when one of the two values is not ±Double.MAX_VALUE.
                    // minX keeps the width equal to the distance between them, ending at maxX. For
                    // example, maxX 30 with values 10 and 0 gives minX 20.
                    if((rangeMin !=  Double.MAX_VALUE && rangeMin != -Double.MAX_VALUE) || (rangeMax != Double.MAX_VALUE && rangeMax != -Double.MAX_VALUE)) {

                        double maxX = chartData.a(0).h();
                        double minX = maxX - Math.abs(rangeMin - rangeMax);

                        // While paused the range is not moved to the newest data.
                        if(pauseState ==1) {
                            chartRenderer.a(false, true);

                        } else { // While running, keep the visible range at the newest data
                            chartRenderer.a(false,true);
                            chartRenderer.b(maxX);
                            chartRenderer.a(minX);

                        }
                    }


                    //  After calculting, you need to call 'publishProgress' which causes
                    //  'onProgressUpdate' method to be called.

                    publishProgress(new Integer[]{progressCount});
                    progressCount++;
                } catch (Exception e) {
                }


            }


        }

        // onProgressUpdate is called in the UI Thread.
        // This series was created in onCreate method.
        protected void refreshChart(Integer... progress) {
            // This runs on the UI thread once per loop tick.
            super.onProgressUpdate(progress);

            // Add the angular velocity on the z axis at the current elapsed time.
            if (pauseState != 1) {

                // Plotted time subtracts the paused seconds. For example, elapsedTime 12.3 with
                // totalPaused 2 puts the point at 10.3. Nothing is added while paused, so on
                // resume the line continues with the paused stretch closed.
                series.a(elapsedTime-totalPaused, zValue);

            }
            // Get last x value as a double
            double lastX = series.h();

            // The axis is set 20 below the last value read from the series, so 35 gives 15.
            double adjustedAxis = lastX - 20;

            // Set New Axis settings accordingly
            chartRenderer.a(adjustedAxis);

            // repaint the chart to see the changes
            if(chartView != null && pauseState !=1) {
                chartView.d();
            }


        }

        /**
         * AsyncTask routes the result of a cancelled task to onCancelled, not to onPostExecute.
         */
        protected void onFinished(String result) {
            super.onPostExecute(result);
            ZActivity.this.finish();
        }

        /**
         * Casts bridge the raw AsyncTask types to the typed helpers. execute must get a Context[]
         * and publishProgress an Integer[], or these casts fail.
         */
        @Override
        protected Object doInBackground(Object[] arg0) {
            return runUpdateLoop((Context[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result){
            onFinished((String) result);
        }

        @Override
        protected void onPreExecute(){

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] progress){
            refreshChart((Integer[])progress);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Many sensors return 3 values, one for each axis.
        TextView xValuesView, yValuesView, zValuesView;
        xValuesView = findViewById(R.id.x_values);
        yValuesView = findViewById(R.id.y_values);
        zValuesView = findViewById(R.id.z_values);
        // As well as the sensors max range on the current phone
        DecimalFormat df = new DecimalFormat("0.00");
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // The maximum range label is recomputed on every event, at the fastest delivery rate.
        String maxRange = df.format(gyroscope.getMaximumRange());
        TextView maxRangeText = findViewById(R.id.max_range_textView);
        maxRangeText.setTextColor(Color.WHITE);
        maxRangeText.setText(getString(R.string.maximum_range) + " " + maxRange);

        // Make sure it's the gyroscope seneor
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE){

            xValue = event.values[0];
            // lastXInt keeps the x reading truncated toward zero, so -1.7 becomes -1.0.
            lastXInt = (int) event.values[0];

            yValue = event.values[1];

            zValue = event.values[2];



            String rounded_x_value = df.format(xValue);
            String rounded_y_value = df.format(yValue);
            String rounded_z_value = df.format(zValue);


            // Check if recording started and store the data
            if(recordState == 1 && pauseState ==0 && threshold>=0 && useLocalTime==false){
                // Update the elapsed time since recording started.
                elapsedSeconds = ((System.currentTimeMillis()- recordStartMillis) / 1000.000);
                // Make sure there is always 3 decimal Palces by declaring the format variable
                formattedTime = secondsFormat.format(elapsedSeconds);


                buffer.add(formattedTime+delimiter);
                buffer.add(rounded_x_value+delimiter);
                buffer.add(rounded_y_value+delimiter);
                buffer.add(rounded_z_value+"\n");
                bufferCount++;
            }

            // Check if recording started and store the data, based on Local Time
            if(recordState == 1 && pauseState ==0 && threshold>=0 && useLocalTime){

                Calendar c = Calendar.getInstance();
                // "SSS" pads milliseconds to three digits, so 7 ms past a second appears as
                // ":007" and 70 ms as ":070".
                SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss:SSS");
                String time = df2.format(c.getTime());


                buffer.add( time + delimiter);

                buffer.add(rounded_x_value+delimiter);
                buffer.add(rounded_y_value+delimiter);
                buffer.add(rounded_z_value+"\n");
                bufferCount++;

            }

            // bufferCount counts rows, not strings, since each row adds four entries. Every 100
            // rows the batch goes to the BufferedWriter and the buffer is emptied, which bounds
            // memory during long recordings.
            if(bufferCount == 100){
                String text = "";
                // Append the buffer array to text
                for(String item : buffer){
                    text+=item;
                }
                try {
                    writer.append(text);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                bufferCount =0;
                buffer.clear();
            }

            xValuesView.setText("x: " + rounded_x_value + " ");
            yValuesView.setText("y: " + rounded_y_value + " ");
            zValuesView.setText("z: " + rounded_z_value + " ");

        }

    }

}
