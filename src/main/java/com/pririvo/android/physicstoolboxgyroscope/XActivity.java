/*
 * Shows live gyroscope readings, plots the x reading against time, and can record x, y and z rows
 * to a CSV file on external storage. onResume starts PlotTask, whose background loop ticks every
 * 100 ms; each tick updates the chart window and publishes progress. On the UI thread, the
 * progress handler appends the latest xValue that onSensorChanged stored. The floating button
 * cycles recordState. While it is 1, onSensorChanged buffers rows in rowBuffer and writes them out
 * in batches of 100. The stop tap writes the rest, closes the file, asks for a name, then renames
 * and shares it. The pause button toggles pauseCount and adds paused seconds to totalPaused, which
 * both the chart and the recording check. In onCreate and onResume, any axis choice other than x
 * alone, or none, hands off to the activity for those axes.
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
 * Registered as its own gyroscope listener in onResume. It stays registered through onPause only
 * while a recording runs.
 */
public class XActivity extends AppCompatActivity implements SensorEventListener {


    /**
     * Obtained once in onCreate. It is used to register and unregister this listener and to look
     * up the gyroscope in each sensor event.
     */
    private SensorManager sensorManager;
    Sensor gyroSensor;

    long startTime;
    /**
     * Wall-clock milliseconds taken at the start tap. Each recorded row's time column is the
     * number of seconds since this moment.
     */
    double recordStartMillis = 0;
    double relativeTime = 0;
    /**
     * The x coordinate of the plot. PlotTask adds 0.1 per 100 ms tick, so time on the chart
     * follows the tick loop and not the sensor's event rate.
     */
    double elapsedSeconds;
    /**
     * The only series added to dataset, so the chart shows a single curve, fed from xValue.
     */
    private org.a.b.d xSeries;
    e xLine = new e();
    e yLine = new e();
    e zLine = new e();

    protected PlotTask plotTask;
    /**
     * CSV field separator. loadPreferences switches it to ";" in locales whose decimal separator
     * is a comma, so a value such as "0,50" is not split into two fields.
     */
    String separator = ",";
    String pairPattern = "(\\d+),(\\d+)";
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Open from the start tap until the stop tap, or until onDestroy if the screen goes while
     * recording.
     */
    private BufferedWriter csvWriter;
    /**
     * Counts rows, not strings, added to rowBuffer since the last write. Each row adds four
     * strings.
     */
    private int bufferedRows = 0;
    private String fileName = "";
    int sampleCount = 0;
    /**
     * Formats the recorded relative time to three decimals using the default locale's symbols.
     */
    DecimalFormat valueFormat = new DecimalFormat("0.000");

    /**
     * Read from preferences in loadPreferences.
     */
    private boolean fastestMode;
    private boolean gameMode;
    private boolean uiMode;
    private boolean normalMode;

    private org.a.b.c dataset = new org.a.b.c();
    private b_2 chartView;
    private d chartRenderer = new d();

    /**
     * Uptime milliseconds at the pause tap. Together with resumeTime, it gives the length of one
     * pause.
     */
    long pauseStart = 0;
    long resumeTime = 0;
    double pauseDelta = 0;
    /**
     * Sum of all pauses in seconds. updateProgress subtracts it from elapsedSeconds, so the curve
     * carries on without a gap after a resume.
     */
    double totalPaused = 0;
    private double truncatedX = 0;
    private double pendingAngle = 0;
    private double previousAngle = 0;
    private float xValue = 0;
    private float yValue = 0;
    private float zValue = 0;
    /**
     * Pending CSV text. Each sample adds four strings: time, x and y each followed by the
     * separator, and z followed by a newline.
     */
    ArrayList<String> rowBuffer = new ArrayList<String>();
    /**
     * Partial wake lock held while recording so sensor events keep arriving with the screen off.
     * It is null until the first recording starts.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 0 while running and 1 while paused. The second tap sets it back to 0 at once, so it never
     * stays at 2.
     */
    public int pauseCount = 0;
    private int spareCounter = 0;
    char decimalSeparator;
    String refreshRate = "2";
    /**
     * A row is buffered only when this is >= 0. Its field default is 0.
     */
    double recordThreshold;
    /**
     * 0 means portrait and 1 means landscape. It is persisted under the "orientation" preference
     * so the lock survives restarts.
     */
    int orientation = 0;
    /**
     * 0 when idle and 1 while recording. The fab handler reaches 2 only on the stop tap, and
     * resets it to 0 in the same call.
     */
    int recordState = 0;
    String timeText;
    boolean useLocalTime;
    int progressCount;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");


    /**
     * Cancels the chart task before finishing, then relaunches the same intent with animations
     * suppressed on both sides. A fresh instance starts with an empty chart and zeroed counters.
     */
    private void restartActivity() {
        plotTask.cancel(true);
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Re-derives the CSV separator from the current locale. It runs on every resume and every fab
     * tap, so a locale change applies to the next file. A locale with neither '.' nor ',' keeps
     * the previous separator.
     */
    private void loadPreferences() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();

        // With a comma decimal locale the header becomes "time;x;y;z" and rows look like
        // "1,234;0,05;…".
        if (decimalSeparator == ',') {
            separator = ";";
        }
        if (decimalSeparator == '.') {
            separator = ",";
        }

        useLocalTime = sharedPrefs.getBoolean("checkboxPrefLocal", false);
        fastestMode = sharedPrefs.getBoolean("fastest", false);
        gameMode = sharedPrefs.getBoolean("game", false);
        uiMode = sharedPrefs.getBoolean("ui", false);
        normalMode = sharedPrefs.getBoolean("normal", false);

    }


    /**
     * Each call creates and acquires a new lock, so each start tap must be matched by the stop tap
     * or by onDestroy, which both release the field's current lock.
     */
    public void acquireWakeLock() {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gyro");
        wakeLock.acquire();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(XActivity.this);

        // The last name saved from the file-name dialog. The stop tap writes it back to this key.
        fileName = prefs.getString("fileName", "default");


        // mkdir creates only the last level, which is enough because /sdcard already exists.
        // Recordings and the load-file menu both use this folder.
        File gyroscopeDir = new File("/sdcard/PhysicsToolboxGyroscope/");
        if (!gyroscopeDir.exists()) {
            gyroscopeDir.mkdir();
        }

        refreshRate = prefs.getString("rate_refresh", "default");

        // All three axes default to true. With no saved choice, the first branch below sends the
        // user to MainActivity.
        boolean prefsX = prefs.getBoolean("axisXR", true);
        boolean prefsY = prefs.getBoolean("axisY", true);
        boolean prefsZ = prefs.getBoolean("axisZ", true);

        // finish() does not end onCreate, so the rest of this method still runs before the
        // handed-off activity replaces this one.
        if (prefsX && prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

        if (prefsX && prefsY && !prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), XYActivity.class);
            startActivity(intent);
        }

        if (prefsX && !prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), XZActivity.class);
            startActivity(intent);
        }

        if (!prefsX && prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), YZActivity.class);
            startActivity(intent);
        }
        if (!prefsX && prefsY && !prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), YActivity.class);
            startActivity(intent);
        }
        if (!prefsX && !prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), ZActivity.class);
            startActivity(intent);
        }

        final FloatingActionButton fab = findViewById(R.id.fab);
        final ImageButton pauseButton = findViewById(R.id.pause_button);
        ImageButton restartButton = findViewById(R.id.restart_button);


        startTime = SystemClock.uptimeMillis();
        final SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the saved orientation lock, falling back to the field's default 0, which is
        // portrait.
        orientation = mSharedPreference.getInt("orientation", orientation);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each tap increments recordState. A tap from 0 opens the file and starts recording, and
        // the next tap reaches 2, which stops and saves.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordState = recordState + 1;
                loadPreferences();
                // Fixed working file for every recording. The OK handler renames this same object
                // to the user's name.
                final File csv = new File(storageDir + "/PhysicsToolboxGyroscope/gyroscope.csv");

                if (recordState == 1) {
                    recordStartMillis = System.currentTimeMillis();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_started, Snackbar.LENGTH_SHORT).show();

                    try {

                        // FileWriter without append truncates any gyroscope.csv left over from an
                        // unnamed earlier recording. The header is written first, so every later
                        // row sits under time, x, y, z.
                        csvWriter = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxGyroscope/gyroscope.csv"));
                        csvWriter.write("time" + separator + "x" + separator + "y" + separator + "z" + "\n");

                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                        // Without the file there is nothing to record into, so this tap starts nothing.
                        recordState = 0;
                        Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.error) + " " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        return;
                    }


                    // The icon changes and the wake lock is taken only after the file opened. The
                    // failure path above returns before reaching here.
                    fab.setImageResource(R.drawable.ic_action_av_stop);
                    acquireWakeLock();
                }
                // Stop branch. It runs only on the tap that follows a successful start, because a
                // failed start resets recordState to 0.
                if (recordState == 2) {
                    wakeLock.release();
                    Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();

                    try {
                        // Joins the fewer than 100 rows left since the last batch write into one
                        // string, so they go out in a single append before close.
                        String rowsAppend = "";
                        for (String row : rowBuffer) {
                            rowsAppend += row;
                        }
                        csvWriter.append(rowsAppend);
                        csvWriter.flush();
                        csvWriter.close();
                        rowBuffer.clear();
                        recordState = 0;


                    } catch (IOException e) {
                        Log.e("One", "Could not write file " + e.getMessage());
                    }

                    // The rename happens only on OK. If the dialog is dismissed, the data stays in
                    // gyroscope.csv until the next start tap overwrites it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(XActivity.this);
                    builder.setTitle(getString(R.string.file_name));

                    final EditText text = new EditText(XActivity.this);
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(text);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Whitespace is removed, so "run 1 test" becomes "runtest1"… more
                            // precisely "run1test", and an empty entry yields a file named ".csv".
                            fileName = text.getText().toString();
                            fileName = fileName.replaceAll("\\s+", "");

                            // commit() writes synchronously, so the name is stored before the
                            // share chooser opens.
                            SharedPreferences.Editor ed = mSharedPreference.edit();
                            ed.putString("fileName", fileName);
                            ed.commit();

                            File newFile = new File(storageDir + "/PhysicsToolboxGyroscope/" + fileName + ".csv");
                            // A failed rename is only logged. The share intent and snackbar below
                            // still point at the new name.
                            boolean success = csv.renameTo(newFile);

                            if (!success) {
                                System.out.println("File was not successfully renamed");
                            }

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");
                            intent.putExtra(Intent.EXTRA_TEXT, rowBuffer.toString());
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv"));
                            startActivity(Intent.createChooser(intent, "Share via"));


                            // A snackbar action needs a listener, and tapping the action closes
                            // the snackbar. This listener has nothing further to do.
                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            };

                            // LENGTH_INDEFINITE keeps the saved path on screen until the user taps
                            // dismiss.
                            Snackbar.make(findViewById(R.id.max_range_textView), getString(R.string.file_saved) + " " + "sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv",
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setAction("dismiss", onClickListener)
                                    .show();

                        }
                    });

                    builder.show();

                    // Runs right after the dialog is shown, without waiting for OK. The activity
                    // returns to idle, unpaused and with an empty buffer while the dialog is still
                    // open.
                    fab.setImageResource(R.drawable.ic_action_add);
                    recordState = 0;
                    rowBuffer.clear();
                    pauseCount = 0;
                    pauseButton.setImageResource(R.drawable.pause);
                }
            }
        });


        // Toggles pause. While pauseCount is 1, onSensorChanged buffers no rows and updateProgress
        // adds no chart points.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseCount++;
                if (pauseCount == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                    // Uptime is used rather than wall-clock time, so a clock change during the
                    // pause cannot distort its length.
                    pauseStart = SystemClock.uptimeMillis();
                    if (recordState == 1) {
                        Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
                    }

                }
                if (pauseCount == 2) {
                    pauseCount = 0;
                    pauseButton.setImageResource(R.drawable.pause);
                    resumeTime = SystemClock.uptimeMillis();
                    // The pause in milliseconds becomes seconds, fraction kept: a 3500 ms pause
                    // adds 3.5 to totalPaused.
                    pauseDelta = resumeTime - pauseStart;
                    pauseDelta = pauseDelta / 1000;
                    // Both stamps are cleared, so each pause is measured on its own.
                    pauseStart = 0;
                    resumeTime = 0;
                    totalPaused = pauseDelta + totalPaused;
                    // The resume snackbar appears only during a recording. Pausing the chart alone
                    // gives no message.
                    if (recordState == 1) {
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

        // Renderer values are chosen per density bucket. Only the exact bucket constants match a
        // case, and every other density falls to default.
        int dpi = getResources().getDisplayMetrics().densityDpi;


        switch (dpi) {

            // 480dpi (~3.0, xxhdpi)
            case (DisplayMetrics.DENSITY_XXHIGH):
                chartRenderer.a(new int[]{20, 45, 50, 0});
                chartRenderer.e(36f);
                chartRenderer.a(36f);
                chartRenderer.b(36f);
                chartRenderer.c(36f);
                break;

            case (DisplayMetrics.DENSITY_XXXHIGH): // 640dpi (~4.0, xxxhdpi)
                chartRenderer.a(new int[]{20, 55, 75, 0});
                chartRenderer.e(55f);
                chartRenderer.a(55f);
                chartRenderer.b(55f);
                chartRenderer.c(55f);
                break;

            case (DisplayMetrics.DENSITY_HIGH): // 240 dpi (~1.5)(hdpi)
                chartRenderer.a(new int[]{20, 30, 15, 0});
                chartRenderer.e(21f);
                chartRenderer.a(21f);
                chartRenderer.b(21f);
                chartRenderer.c(21f);
                break;

            case (DisplayMetrics.DENSITY_XHIGH): // 320dpi (~2.0)(xhdpi)
                chartRenderer.a(new int[]{20, 30, 25, 0});
                chartRenderer.e(28f);
                chartRenderer.a(28f);
                chartRenderer.b(28f);
                chartRenderer.c(28f);
                break;
            case (DisplayMetrics.DENSITY_LOW): // low dpi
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
                // Densities strictly between 480 and 640, for example 560, override the default
                // values with a larger set than even the 640 case uses.
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    chartRenderer.a(new int[]{20, 65, 105 ,0});
                    chartRenderer.e(55f);
                    chartRenderer.a(55f);
                    chartRenderer.b(55f);
                    chartRenderer.c(55f);
                }
                break;


        }

        // Chart and axis titles come from string resources, so they follow the app's language.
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
        xLine.a(Color.rgb(211, 47, 47));
        yLine.a(Color.rgb(76, 175, 80));
        zLine.a(Color.rgb(79, 195, 247));

        // Only xLine goes to the renderer and only xSeries goes to the dataset, matching the
        // single x curve fed in updateProgress.
        chartRenderer.a(xLine);
        xSeries = new org.a.b.d("X");
        dataset.a(xSeries);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Handles the settings, orientation-lock and load-file menu items. Any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        SharedPreferences.Editor ed;
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        ed = mSharedPreference.edit();

        int id = item.getItemId();

        switch (id) {
            // The new settings take effect when this activity resumes, because onResume re-reads
            // the axis, line and rate preferences.
            case R.id.action_settings:
                Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
                startActivity(intent);
                return true;

            // Both lock items apply the orientation at once and commit it, so onCreate restores
            // the same lock on the next launch.
            case R.id.menu_portrait_lock:

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientation = 0;
                ed.putInt("orientation", orientation);
                ed.commit();
                return true;

            case R.id.menu_landscape_lock:
                orientation = 1;
                ed.putInt("orientation", orientation);
                ed.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;


            case R.id.menu_load_file:

                File file = new File("/sdcard/PhysicsToolboxGyroscope");
                // The file picker opens only when the folder holds at least one entry. Otherwise a
                // dialog says it is empty, as it does when list() gives null for a missing folder.
                String[] entries = file.list();
                int fileCount = entries == null ? 0 : entries.length;

                if (fileCount > 0) {
                    // Single-file selection with no folder creation, starting in the recordings
                    // folder.
                    Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);

                    i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                    i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                    // file selection mode
                    i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);

                    // Configure initial directory by specifying a String.
                    i.putExtra("nononsense.intent.START_PATH", "/sdcard/PhysicsToolboxGyroscope/");

                    // Request code 0 is the only one onActivityResult acts on.
                    startActivityForResult(i, 0);
                } else {
                    // Alert dialog styled like the file picker
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);
                    builder.setTitle(getString(R.string.empty_folder));
                    builder.setMessage(getString(R.string.no_files));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the picked file in LoadActivity and finishes this screen. Only request code 0 with
     * RESULT_OK is handled, and a cancelled pick does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Do something when user returned from filepicker.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The multi-select branch runs only when the returned data carries this extra as
                // true. Otherwise the single URI from getData() is used.
                if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        ClipData clip = data.getClipData();

                        if (clip != null) {
                            for (int i = 0; i < clip.getItemCount(); i++) {
                                Uri uri = clip.getItemAt(i).getUri();

                                Intent intent = new Intent(this, LoadActivity.class);
                                intent.putExtra("file", uri.toString());
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {

                        // Paths come back as a string list from the picker. Each one is parsed to
                        // a Uri only to be turned back into a string for LoadActivity.
                        ArrayList<String> paths = data.getStringArrayListExtra
                                ("nononsense.intent.PATHS");

                        if (paths != null) {
                            for (String path : paths) {
                                Uri uri = Uri.parse(path);
                                Intent intent = new Intent(this, LoadActivity.class);
                                intent.putExtra("file", uri.toString());
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                } else {

                    Uri uri = data.getData();
                    Intent intent = new Intent(this, LoadActivity.class);
                    intent.putExtra("file", uri.toString());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // While recording, the chart task and the sensor listener keep running so rows keep
        // arriving in the background. Otherwise both stop here, and onResume restarts them.
        if (recordState == 1) {
        } else {
            plotTask.cancel(true);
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
            plotTask.cancel(true);
            sensorManager.unregisterListener(this);
            wakeLock.release();
            try {
                // close() on a BufferedWriter flushes, so the rows appended here reach the file
                // without a separate flush.
                for (String row : rowBuffer) {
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
        // Refreshes the separator and sampling flags, which may have changed in settings.
        loadPreferences();
        // A recording keeps the previous task alive through onPause, so it is cancelled here
        // before a new one starts. Otherwise two loops would both publish points.
        if (plotTask != null && plotTask.getStatus() != AsyncTask.Status.FINISHED) {
            plotTask.cancel(true);
        }
        plotTask = new PlotTask();
        plotTask.execute(new Context[]{this});

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(XActivity.this);

        refreshRate = prefs.getString("rate_refresh", "default");

        boolean prefsX = prefs.getBoolean("axisXR", true);
        boolean prefsY = prefs.getBoolean("axisY", true);
        boolean prefsZ = prefs.getBoolean("axisZ", true);

        // All three line options default to true and are applied in order small, medium, large.
        // When several are set, the value passed last is the one left, so 5f wins with the
        // defaults.
        boolean prefsSmall = prefs.getBoolean("linesmall", true);
        boolean prefsMedium = prefs.getBoolean("linemedium", true);
        boolean prefsLarge = prefs.getBoolean("linelarge", true);

        if (prefsSmall) {
            xLine.a(1f);
            yLine.a(1f);
            zLine.a(1f);
        }
        if (prefsMedium) {
            xLine.a(2f);
            yLine.a(2f);
            zLine.a(2f);
        }
        if (prefsLarge) {
            xLine.a(5f);
            yLine.a(5f);
            zLine.a(5f);
        }

        // Repeats the onCreate hand-off, so changing the axis choice in settings switches screens
        // when this activity resumes.
        if (prefsX && prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

        if (prefsX && prefsY && !prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), XYActivity.class);
            startActivity(intent);
        }

        if (prefsX && !prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), XZActivity.class);
            startActivity(intent);
        }

        if (!prefsX && prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), YZActivity.class);
            startActivity(intent);
        }

        if (!prefsX && prefsY && !prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), YActivity.class);
            startActivity(intent);
        }

        if (!prefsX && !prefsY && prefsZ) {
            finish();
            Intent intent = new Intent(getApplicationContext(), ZActivity.class);
            startActivity(intent);
        }

        // The chart view is built and added once per instance. Later resumes only call
        // chartView.d() rather than adding a second view to the layout.
        if (chartView == null) {
            LinearLayout layout = findViewById(R.id.chart);

            chartView = a_2.a(this, dataset, chartRenderer);
            chartRenderer.f(true);
            chartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The long click is consumed only when the press is on a plotted point.
                    // Elsewhere it passes through.
                    return chartView.getCurrentSeriesAndPoint() != null;
                }
            });
            // The zoom and reset callbacks only log to standard output.
            chartView.a(new g() {
                @Override
                public void a(f zoomEvent) {
                    String type = "out";
                    if (zoomEvent.a()) {
                        type = "in";
                    }
                    System.out.println("Zoom " + type + " rate " + zoomEvent.b());
                }

                @Override
                public void a() {
                    System.out.println("Reset");
                }

            }, true, true);

            chartView.a(new org.a.d.d() {
                @Override
                public void a() {

                }


            });


            layout.addView(chartView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            if (dataset.a() > 0) {
            }

        } else {
            chartView.d();
        }

        // SENSOR_DELAY_FASTEST is used on every resume, whatever the sampling preferences say. The
        // onPause unregister pairs with this call when not recording.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);


    }


    /**
     * The raw AsyncTask splits the work: a background loop times the chart, and progress callbacks
     * touch the chart on the UI thread.
     */
    protected class PlotTask extends AsyncTask {


        /**
         * Loops until cancelled. Each pass sleeps 100 ms and adds 0.1 to elapsedSeconds, so ten
         * passes advance the plot by 1.0 s. It returns only through the isCancelled check.
         */
        protected String sampleSensorLoop(Context... contextArray) {
            progressCount = 0;

            while (true) {
                try {

                    Thread.sleep(100);
                    double min = chartRenderer.L();
                    double max = chartRenderer.K();
                    elapsedSeconds += 0.1;

                    // cancel(true) interrupts the sleep. That throws into the catch below, which
                    // swallows it, and the next pass's sleep completes so this check returns.
                    if (isCancelled()) return "COMPLETE!";


                    // The window moves only when at least one of min and max is finite, that is,
                    // neither Double.MAX_VALUE nor its negative.
                    if ((min != Double.MAX_VALUE && min != -Double.MAX_VALUE) || (max != Double.MAX_VALUE && max != -Double.MAX_VALUE)) {
                        double newMax = dataset.a(0).h();
                        // Keeps the window as wide as the current range and ends it at newMax. For
                        // example, min 10, max 30 and newMax 42 give newMin 22.
                        double newMin = newMax - Math.abs((min - max));
                        // While paused, the bounds are not moved, so the view stays where it was.
                        // Both branches make the same a(false, true) call.
                        if (pauseCount == 1) {
                            chartRenderer.a(false, true);
                        } else {
                            chartRenderer.a(false, true);
                            chartRenderer.b(newMax);
                            chartRenderer.a(newMin);
                        }
                    }


                    // The boxed Integer[] reaches onProgressUpdate as the varargs array itself,
                    // which is why the cast there succeeds.
                    publishProgress(new Integer[]{progressCount});

                    progressCount++;

                } catch (Exception ignored) {
                }

            }

        }


        /**
         * Called from onPostExecute with the loop's result string, and ends the activity.
         */
        protected void finishTask(String resultString) {
            super.onPostExecute(resultString);
            finish();
        }

        /**
         * Runs on the UI thread once per tick. It plots the most recent xValue, so sensor readings
         * between ticks never appear on the chart.
         */
        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            if (pauseCount != 1) {
                // No point is added while paused. The x position subtracts the seconds spent
                // paused so the curve resumes where it stopped.
                xSeries.a(elapsedSeconds - totalPaused, xValue);
            }


            double newMin2 = xSeries.h() - 20;
            chartRenderer.a(newMin2);

            // The task starts in onResume before the chart view is built, so early ticks can
            // arrive while chartView is still null. While paused, no redraw is requested.
            if (chartView != null) {
                if (pauseCount != 1) {
                    chartView.d();
                }
            }


        }


        @Override
        protected Object doInBackground(Object[] args) {

            return sampleSensorLoop((Context[]) args);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            this.finishTask((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            this.updateProgress((Integer[]) progress);
        }
    }


    /**
     * Delivered on the main thread. It refreshes the three readouts and the maximum-range label,
     * stores the reading for PlotTask, and buffers a CSV row while recording unpaused.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        TextView xText = findViewById(R.id.x_values);
        TextView yText = findViewById(R.id.y_values);
        TextView zText = findViewById(R.id.z_values);
        DecimalFormat numberFormat = new DecimalFormat("0.00");
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        String maxRange = numberFormat.format(gyroSensor.getMaximumRange());
        TextView maxRangeText = findViewById(R.id.max_range_textView);
        maxRangeText.setTextColor(Color.WHITE);
        maxRangeText.setText(getString(R.string.maximum_range) + " " + maxRange);


        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Kept in fields because PlotTask reads xValue at its own 10 Hz pace, independently of
            // this callback's rate.
            xValue = event.values[0];
            // The int cast truncates toward zero, so -1.7 becomes -1.0 and 2.9 becomes 2.0.
            truncatedX = (int) event.values[0];
            yValue = event.values[1];
            zValue = event.values[2];


            String xString = numberFormat.format(xValue);
            String yString = numberFormat.format(yValue);
            String zString = numberFormat.format(zValue);


            // The two recording branches differ only in the time column. This one writes seconds
            // since the start tap, and the next writes the local clock time.
            if (recordState == 1 && pauseCount == 0 && recordThreshold >= 0 && !useLocalTime) {
                // An event 1234 ms after the start gives 1.234, formatted "1.234", or "1,234" in a
                // comma decimal locale where the separator is ";".
                relativeTime = (System.currentTimeMillis() - recordStartMillis) / 1000;
                timeText = valueFormat.format(relativeTime);
                rowBuffer.add(timeText + separator);
                rowBuffer.add(xString + separator);
                rowBuffer.add(yString + separator);
                rowBuffer.add(zString + "\n");
                bufferedRows++;
            }


            if (recordState == 1 && pauseCount == 0 && recordThreshold >= 0 && useLocalTime) {
                Calendar calendar = Calendar.getInstance();

                // A colon separates the milliseconds, giving times such as 14:05:09:042, unlike
                // the dot in the unused-here timeFormat field pattern.
                SimpleDateFormat formattedDate = new SimpleDateFormat(
                        "HH:mm:ss:SSS");

                String formatted = formattedDate.format(calendar.getTime());

                rowBuffer.add(formatted + separator);
                rowBuffer.add(xString + separator);
                rowBuffer.add(yString + separator);
                rowBuffer.add(zString + "\n");
                bufferedRows++;
            }


            // At exactly 100 rows, the 400 buffered strings are joined and appended in one write,
            // then the count and buffer restart. The stop tap writes any remainder.
            if (bufferedRows == 100) {

                String rowsAppend = "";
                for (String row : rowBuffer) {
                    rowsAppend += row;
                }
                try {
                    csvWriter.append(rowsAppend);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                bufferedRows = 0;
                rowBuffer.clear();
            }

            // The readouts keep updating while paused. Only chart points and recorded rows stop.
            xText.setText("x: " + xString + " ");
            yText.setText("y: " + yString + " ");
            zText.setText("z: " + zString + " ");
        }


    }

    /**
     * Accuracy changes are ignored. Every reading is displayed and recorded as delivered.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
