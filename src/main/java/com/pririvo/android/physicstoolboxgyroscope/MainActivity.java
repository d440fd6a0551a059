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
 * Gyroscope screen: shows live x, y and z values on a chart and records them to a .csv file.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

	private org.a.b.c chartData = new org.a.b.c(); // holds the graph info
	private org.a.b.d seriesX; // contains the x values and is rendered to the chart
	private org.a.b.d seriesY; // contains the y values and is rendered to the chart
	private org.a.b.d seriesZ; // contains the z values and is rendered to the chart
	private d chartRenderer = new d(); // base renderer for chart
	e rendererX = new e(); // renderer for the x series
	e rendererY = new e();
	e rendererZ = new e();
	private b_2 chartView; // displays the chart

	private SensorManager sensorManager; // handles the gyroscope using the sensor class

	Sensor gyroscope; // gyroscope sensor retrieved from SensorManager

	TextView maxRangeView; // displays the max range of the gyroscope
	TextView xValues; // displays the x values in real time
	TextView yValues; // displays the y values in real time
	TextView zValues; // displays the z values in real time

	private BufferedWriter writer;

	protected SamplerTask sampler; // handles the AsyncTask for the chart

	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	int progressCount; // keeps track of how many times the sampler has published progress

	double elapsedTime; // x position on the chart, advanced by 0.1 on every sampler tick

	/*
	 * This section is for Recording data
	 */
	double recordStartTime = 0; // The moment the user starts recording data.

	/**
	 * Elapsed seconds since recordStartTime, not reduced by pauses.
	 */
	double elapsedSeconds = 0; //how much time has passed in seconds since recording has started
	String elapsedText; //formatted elapsed time

	private long pendingTime = 0;
	String separator = ","; // if the decimal separator is ".", the delimiter becomes ","
	// if it is ",", the delimiter becomes ";"

	String decimalPattern = "(\\d+),(\\d+)"; //regex for decimal pattern

	DecimalFormat twoDecimalFormat = new DecimalFormat("0.00"); //round numbers to 2 decimal places
	DecimalFormat threeDecimalFormat = new DecimalFormat("0.000"); //round numbers to 3 decimal places

	File storageDir = Environment.getExternalStorageDirectory(); //Gets storage directory

	/**
	 * Counts samples, not buffer entries; each sample adds four strings.
	 */
	private int sampleCount = 0; // holds how many samples have been added to the buffer since the last write.

	private String fileName = ""; //name for saving csv

	private float xValue = 0; // Contains the x value.
	private float yValue = 0; // Contains the y value.
	private float zValue = 0; // Contains the z value.

	private PowerManager.WakeLock wakeLock = null;  // keeps the CPU running while recording

	//Pause button values
	long pauseStart = 0; //time when recording is paused
	long pauseEnd = 0; //time when recording is resumed
	long pauseDelta = 0; // difference between pauseStart and pauseEnd
	long totalPaused = 0; // pauseDelta with previous pauseDelta totaled

	double lastRate;
	private boolean fastestMode = false;
	private boolean gameMode = false;
	private boolean uiMode = false;
	private boolean normalMode = false;
	char decimalSeparator;
	boolean useLocalTime = false; //used to switch between elapsed time and local time: true = local | false =
	// elapsed time

	private static long unusedStartTime = 0;
	long deltaTime;
	long lastTimestamp = System.currentTimeMillis();

	private double unusedRateX = 0;
	private double unusedRateY = 0;
	private double unusedRateZ = 0;
	ArrayList<String> buffer = new ArrayList<String>(); //The actual buffer that holds the data.
	//It is written out to the file every 100 samples.


	public int pauseState = 0; //state of pause button, 0 is default, 1 is paused, 2 is not paused

	private int unusedState = 0;

	String refreshRate = "2";

	int orientation = 0; //default orientation is portrait
	int recordState = 0; //state of recording, 0 is off, 1 is on, 2 is saving


	/**
	 * The sampler is cancelled before finishing so its loop ends. The same intent relaunches the
	 * screen with transitions suppressed on both sides of finish().
	 */
	private void restartActivity() {
		sampler.cancel(true);
		Intent intent = getIntent();
		overridePendingTransition(0, 0); // removes activity animation
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0); // removes activity animation
		startActivity(intent);
	}



	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		decimalSeparator = symbols.getDecimalSeparator();

		// A comma decimal separator would clash with a comma delimiter. In that case rows become
		// "1,25;0,50;...". With a '.' separator they stay "1.25,0.50,...". Any other separator
		// leaves the previous value of separator in place.
		if (decimalSeparator == ',') {

			separator = ";";

		}
		if (decimalSeparator == '.') {
			separator = ",";
		}

		useLocalTime = prefs.getBoolean("checkboxPrefLocal", false);

		fastestMode = prefs.getBoolean("fastest", false);
		gameMode = prefs.getBoolean("game", false);
		uiMode = prefs.getBoolean("ui", false);
		normalMode = prefs.getBoolean("normal", false);

	}

	//keeps the CPU awake and still receiving data to save
	public void acquireWakeLock() {
		// A partial wake lock keeps the CPU running with the screen off. It is acquired without a
		// timeout and held until the stopping click, or onDestroy during a recording, releases it.
		PowerManager powerManager = (PowerManager) getSystemService( MainActivity.POWER_SERVICE );
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gyro");
		wakeLock.acquire();
	}




	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//required because we're implementing SensorEventListener and overriding this.

	}

	// This part deals with the file manager
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only results for request code 0, the file picker, are handled. Each chosen file opens
		// LoadActivity and finishes this activity.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// For JellyBean and above
						final ClipData clip = data.getClipData();

						if (clip != null) {
							for (int i = 0; i < clip.getItemCount(); i++) {
								final Uri uri = clip.getItemAt(i).getUri();
								Intent intent = new Intent(MainActivity.this, LoadActivity.class);
								intent.putExtra("file", uri.toString());
								startActivity(intent);
								this.finish();
							}
						}
						// For Ice Cream Sandwich
					} else {
						ArrayList<String> paths = data
								.getStringArrayListExtra("nononsense.intent.PATHS");

						if (paths != null) {
							for (String path: paths) {
								Uri uri = Uri.parse(path);
								Intent intent = new Intent(MainActivity.this, LoadActivity.class);
								intent.putExtra("file", uri.toString());
								startActivity(intent);
								this.finish();

							}
						}
					}

				} else {
					// Single selection: the picker returns the file in the intent data.
					Uri uri = data.getData();
					Intent intent = new Intent(MainActivity.this, LoadActivity.class);
					intent.putExtra("file", uri.toString());
					startActivity(intent);
					this.finish();
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);



		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // get access to sensor
		gyroscope = sensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE); // initialize gyroscope object

		maxRangeView = findViewById(R.id.max_range_textView);
		totalGForce = findViewById(R.id.total_g_force);
		float maxAccRange = gyroscope.getMaximumRange();
		String maxRangeDisplay = twoDecimalFormat.format(maxAccRange);
		maxRangeView.setTextColor(Color.WHITE);
		maxRangeView.setText(getString(R.string.maximum_range) + " " + maxRangeDisplay);

		xValues = findViewById(R.id.x_values);
		yValues = findViewById(R.id.y_values);
		zValues = findViewById(R.id.z_values);


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fileName = prefs.getString("fileName", "default");

		// mkdir creates only the last directory level. Its result is not checked.
		final File dir = new File("/sdcard/PhysicsToolboxGyroscope/");

		if (!dir.exists()) {
			dir.mkdir();
		}

		// The flag is committed before the intro starts, so the intro appears only on the first
		// launch. finish() keeps this screen from staying under it.
		boolean isFirstRun = prefs.getBoolean("FIRSTRUN", true);

		if (isFirstRun) {
			//show app intro slider
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("FIRSTRUN", false);
			editor.commit();
			Intent intro = new Intent(this, AppIntroC.class);
			startActivity(intro);

			finish();
		}

		refreshRate = prefs.getString("rate_refresh", "default");
		boolean axisXstored = prefs.getBoolean("axisXR", true);
		boolean axisYstored = prefs.getBoolean("axisY", true);
		boolean axisZstored = prefs.getBoolean("axisZ", true);

		// Same axis routing as in onResume. Here it runs before the chart is set up, so a
		// redirected launch skips that setup.
		if (axisXstored && axisYstored && !axisZstored){
			finish();
			Intent xy = new Intent(getApplicationContext(), XYActivity.class);
			startActivity(xy);
		}

		if (axisXstored && !axisYstored && axisZstored){
			finish();
			Intent xz = new Intent(getApplicationContext(), XZActivity.class);
			startActivity(xz);
		}

		if (!axisXstored && axisYstored && axisZstored){
			finish();
			Intent yz = new Intent(getApplicationContext(), YZActivity.class);
			startActivity(yz);
		}

		if (axisXstored && !axisYstored && !axisZstored){
			finish();
			Intent xAxis = new Intent(getApplicationContext(), XActivity.class);
			startActivity(xAxis);
		}

		if (!axisXstored && axisYstored && !axisZstored){
			finish();
			Intent yAxis = new Intent(getApplicationContext(), YActivity.class);
			startActivity(yAxis);
		}
		if (!axisXstored && !axisYstored && axisZstored){
			finish();
			Intent zAxis = new Intent(getApplicationContext(), ZActivity.class);
			startActivity(zAxis);
		}

		final FloatingActionButton fab = findViewById(R.id.fab);
		final ImageButton pausebutton = findViewById(R.id.pause_button);
		final ImageButton restartbutton = findViewById(R.id.restart_button);

		// Uptime in milliseconds; it does not advance during deep sleep.
		startUptime = SystemClock.uptimeMillis();

		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// 1 means landscape; any other stored value falls back to portrait.
		orientation = prefs.getInt("orientation", orientation);

		if (orientation == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click moves the state forward. The first click (1) starts recording. The
				// second click (2) stops and saves, then resets to 0.
				recordState++;
				// Called on every click, so the separator and the time mode match the current
				// settings before the header row is written.
				loadPreferences();



				final File userFile = new File(storageDir + "/PhysicsToolboxGyroscope/" + "gyroscope.csv");

				if (recordState == 1) {

					recordStartTime = System.currentTimeMillis();
					Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_started, Snackbar.LENGTH_SHORT).show();

					try {

						// FileWriter without the append flag truncates, so every recording starts
						// the fixed file gyroscope.csv from scratch. The OK handler later renames
						// it to the user's name.
						writer = new BufferedWriter(new FileWriter(storageDir + "/PhysicsToolboxGyroscope/" + "gyroscope.csv"));
						writer.write("time" + separator + "x" + separator + "y" + separator + "z" + "\n");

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

				if (recordState == 2) {

					// Releases the lock taken by acquireWakeLock on the starting click. The lock
					// has no timeout, so it ends only here or in onDestroy.
					wakeLock.release();

					Snackbar.make(findViewById(R.id.max_range_textView), R.string.data_recording_stopped, Snackbar.LENGTH_SHORT).show();

					try {

						// The buffer holds the rows added since the last 100-sample write, between
						// 0 and 99 samples. They are appended before closing so the tail of the
						// recording is not lost.
						String bufferedContents = "";
						Iterator<String> itr = buffer.iterator();
						while (itr.hasNext()) {
							bufferedContents = bufferedContents + itr.next();
						}
						writer.append(bufferedContents);
						writer.flush();
						writer.close();
						buffer.clear();
						recordState = 0; // reset writing state to 0
					} catch (IOException e) {
						Log.e("One", "Could not write file " + e.getMessage());
					}

					final AlertDialog.Builder inputAlert = new AlertDialog.Builder(MainActivity.this);
					inputAlert.setTitle(getString(R.string.file_name));

					final EditText userInput = new EditText(MainActivity.this);
					userInput.setInputType(InputType.TYPE_CLASS_TEXT);
					inputAlert.setView(userInput);

					inputAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							fileName = userInput.getText().toString();
							// All whitespace is stripped, so "my run" becomes "myrun.csv".
							fileName = fileName.replaceAll("\\s+",""); //removes whitespace
							editor.putString("fileName", fileName);
							editor.commit();

							final File newFile = new File(
									storageDir + "/PhysicsToolboxGyroscope/" + fileName + ".csv");

							// Renames the file just closed. If a file with the new name already
							// exists, the outcome depends on the platform's renameTo, and a
							// failure is only printed.
							if (!userFile.renameTo(newFile)) {
								System.out.println("File was not successfully renamed");
							}

							// send stuff
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName + ".csv");
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buffer.toString());
							emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/PhysicsToolboxGyroscope/" + fileName + ".csv"));
							startActivity(Intent.createChooser(emailIntent, "Share via"));

							final View.OnClickListener onClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View view) {

								}
							};
							Snackbar.make(findViewById(R.id.max_range_textView),
									getString(R.string.file_saved) + " sdcard/PhysicsToolboxGyroscope/" +
											fileName + ".csv", Snackbar.LENGTH_INDEFINITE).setAction(
									"dismiss", onClickListener).show();

						}
					});

					inputAlert.show(); // show pop up input dialog for file name
					fab.setImageResource(R.drawable.ic_action_add);
					// inputAlert.show() returns at once, so these resets run before the user
					// presses OK. The rename and share steps in the dialog therefore run after the
					// buffer is already empty and recordState is 0.
					recordState = 0;
					buffer.clear(); // for safety
					pauseState = 0;
					pausebutton.setImageResource(R.drawable.pause);

				}

			}
		});

		pausebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pause state toggles. The first click gives 1 (paused), the second gives 2,
				// which is reset to 0 (running). Only 0 lets onSensorChanged buffer rows.
				pauseState++;

				if (pauseState == 1) {
					pausebutton.setImageResource(R.drawable.play);
					pauseStart = SystemClock.uptimeMillis();

					if (recordState == 1) {
						Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_paused, Snackbar.LENGTH_LONG).show();
					}

				}

				if (pauseState == 2) {
					pauseState = 0;
					pausebutton.setImageResource(R.drawable.pause);
					pauseEnd = SystemClock.uptimeMillis();
					pauseDelta = pauseEnd - pauseStart + totalPaused;

					// Milliseconds are converted to whole seconds. Integer division drops the
					// remainder, so a 1999 ms pause counts as 1.
					pauseDelta = pauseDelta / 1000;

					pauseStart = 0;
					pauseEnd = 0;

					totalPaused = pauseDelta + totalPaused;

					if (recordState == 1) {
						Snackbar.make(findViewById(R.id.max_range_textView), R.string.recording_resumed, Snackbar.LENGTH_LONG).show();
					}

				}


			}
		});

		restartbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartActivity();
			}
		});

		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// Chart margins and text sizes depend on the screen density.
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW: //Low density screen (ldpi)

				chartRenderer.a(new int[]{
						20,30,15,0
				});

				chartRenderer.e(14f);
				chartRenderer.a(14f);
				chartRenderer.b(14f);
				chartRenderer.c(14f);
				break;
			case DisplayMetrics.DENSITY_HIGH: //High density screen (hdpi)

				chartRenderer.a(new int[]{
						20,30,15,0
				});

				chartRenderer.e(21f);
				chartRenderer.a(21f);
				chartRenderer.b(21f);
				chartRenderer.c(21f);
				break;
			case DisplayMetrics.DENSITY_XHIGH: //Extra High density screen (xhdpi)

				chartRenderer.a(new int[]{
						20,30,25,0
				});

				chartRenderer.e(30f);
				chartRenderer.a(30f);
				chartRenderer.b(30f);
				chartRenderer.c(30f);
				break;
			case DisplayMetrics.DENSITY_XXHIGH: //Extra Extra High density screen (xxhdpi, 480)

				chartRenderer.a(new int[]{
						20,45,50,0
				});

				chartRenderer.e(36f);
				chartRenderer.a(36f);
				chartRenderer.b(36f);
				chartRenderer.c(36f);
				break;
			case DisplayMetrics.DENSITY_XXXHIGH: //Extra Extra Extra High density screen (xxxhdpi, 640dpi)

				chartRenderer.a(new int[]{
						20,55,75,0
				});

				chartRenderer.e(55f);
				chartRenderer.a(55f);
				chartRenderer.b(55f);
				chartRenderer.c(55f);
				break;
			default: //All other densities

				chartRenderer.a(new int[]{
						20,35,25,0
				});

				chartRenderer.e(30f);
				chartRenderer.a(30f);
				chartRenderer.b(30f);
				chartRenderer.c(30f);

				// Densities strictly between 480 and 640 (for example 560) have no case of their
				// own. They replace the default values with larger ones.
				if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {

					chartRenderer.a(new int[]{
							20,65,105,0
					});

					chartRenderer.e(55f);
					chartRenderer.a(55f);
					chartRenderer.b(55f);
					chartRenderer.c(55f);
				}

				break;
		}

		/* **************************** Begin chart renderer ***************************************** */

		chartRenderer.a(getString(R.string.angular_vs_time));
		chartRenderer.b(getString(R.string.time));
		chartRenderer.c(getString(R.string.angular_rad));

		chartRenderer.a(true);
		chartRenderer.b(Color.rgb(33, 33, 33));
		chartRenderer.e(true);
		chartRenderer.f(true);
		chartRenderer.p(Color.rgb(33, 33, 33));
		chartRenderer.d(true);

		chartRenderer.c(Color.WHITE);

		chartRenderer.a(true, true);

		chartRenderer.b(true, true);

		chartRenderer.a(Paint.Align.LEFT);



		rendererX.a(Color.rgb(211, 47, 47));
		rendererY.a(Color.rgb(76, 175, 80));
		rendererZ.a(Color.rgb(79, 195, 247));

		chartRenderer.a(rendererX);
		chartRenderer.a(rendererY);
		chartRenderer.a(rendererZ);


		/* **************************** End chart renderer ***************************************** */

		/*
		 * Creates a new series for each axis.
		 * A series is an array of values that displays
		 * as a line on a graph.
		 */
		seriesX = new org.a.b.d("X");
		seriesY = new org.a.b.d("Y");
		seriesZ = new org.a.b.d("Z");




		//	 Adds the series to the chart data

		chartData.a(seriesX);
		chartData.a(seriesY);
		chartData.a(seriesZ);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		switch(id){

			case R.id.action_settings:
				Intent settings = new Intent(getApplicationContext(), PreferencesActivity.class);
				startActivity(settings);
				return true;

			case R.id.menu_portrait_lock:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientation = 0;
				editor.putInt("orientation", orientation);
				editor.commit();
				return true;

			case R.id.menu_load_file:

				final File loadDir = new File("/sdcard/PhysicsToolboxGyroscope");
				String[] loadFiles = loadDir.list();
				int numberFilesLoad;
				// File.list() returns null when the directory is missing or cannot be read. That
				// case is treated like an empty folder.
				numberFilesLoad = loadFiles == null ? 0 : loadFiles.length;

				if (numberFilesLoad > 0) {

					final Intent callbackIntent = new Intent(getApplicationContext(), FilePickerActivity.class);
					callbackIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
					callbackIntent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
					callbackIntent.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);
					callbackIntent.putExtra("nononsense.intent.START_PATH", "/sdcard/PhysicsToolboxGyroscope/");

					// Request code 0 is the value onActivityResult checks for.
					startActivityForResult(callbackIntent, 0);

				} else{

					android.support.v7.app.AlertDialog.Builder alertDialogBuilderEmpty =
							new android.support.v7.app.AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);

					alertDialogBuilderEmpty.setTitle(getString
							(R.string.empty_folder));
					alertDialogBuilderEmpty.setMessage(getString
							(R.string.no_files));

					alertDialogBuilderEmpty.setPositiveButton("OK", null);

					alertDialogBuilderEmpty.show();

				}


				return true;

			case R.id.menu_landscape_lock:
				orientation = 1;
				editor.putInt("orientation", orientation);
				editor.commit();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


				return true;

			default:
				return super.onOptionsItemSelected(item);
		}


	}

	@Override
	public void onPause() {

		// While recording (state 1), the sampler and the listener stay active after the activity
		// leaves the screen. Together with the partial wake lock, this keeps samples arriving and
		// being buffered in the background.
		if (recordState != 1) {
			sampler.cancel(true);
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
			sampler.cancel(true);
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


	// When the activity is brought back to focus, do basic setup similar to onCreate.
	@Override
	protected void onResume() {
		// The chart view is created here so that the size of the view
		// has time to stabilize by the time it gets used.
		super.onResume();

		loadPreferences();

		// Only one sampler may run. Two loops would each add 0.1 to elapsedTime per tick and
		// double the chart's time step.
		if (sampler != null && sampler.getStatus() != AsyncTask.Status.FINISHED) {
			sampler.cancel(true);
		}

		sampler = new SamplerTask();
		sampler.execute(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		refreshRate = prefs.getString("rate_refresh", "default");
		boolean axisXstored = prefs.getBoolean("axisXR", true);
		boolean axisYstored = prefs.getBoolean("axisY", true);
		boolean axisZstored = prefs.getBoolean("axisZ", true);
		boolean smallLine = prefs.getBoolean("linesmall", false);
		boolean mediumLine = prefs.getBoolean("linemedium", false);
		boolean largeLine = prefs.getBoolean("linelarge", false);

		// The width is reset to 2.0 on every resume before the preferences apply. When several
		// flags are set, the later check wins: large over medium over small.
		rendererX.a(2.0f);
		rendererY.a(2.0f);
		rendererZ.a(2.0f);


		if (smallLine) {
			rendererX.a(1.0f);
			rendererY.a(1.0f);
			rendererZ.a(1.0f);
		}
		if (mediumLine) {
			rendererX.a(2.0f);
			rendererY.a(2.0f);
			rendererZ.a(2.0f);
		}
		if (largeLine) {
			rendererX.a(5.0f);
			rendererY.a(5.0f);
			rendererZ.a(5.0f);
		}



		// Exactly one or two selected axes hand off to a dedicated activity. With all three, or
		// none, this screen stays.
		if (axisXstored && axisYstored && !axisZstored) {
			finish();
			Intent xy = new Intent(getApplicationContext(), XYActivity.class);
			startActivity(xy);
		}

		if (axisXstored && !axisYstored && axisZstored) {
			finish();
			Intent xz = new Intent(getApplicationContext(), XZActivity.class);
			startActivity(xz);
		}

		if (!axisXstored && axisYstored && axisZstored) {
			finish();
			Intent yz = new Intent(getApplicationContext(), YZActivity.class);
			startActivity(yz);
		}

		if (axisXstored && !axisYstored && !axisZstored) {
			finish();
			Intent xAxis = new Intent(getApplicationContext(), XActivity.class);
			startActivity(xAxis);
		}

		if (!axisXstored && axisYstored && !axisZstored) {
			finish();
			Intent yAxis = new Intent(getApplicationContext(), YActivity.class);
			startActivity(yAxis);
		}

		if (!axisXstored && !axisYstored && axisZstored) {
			finish();
			Intent zAxis = new Intent(getApplicationContext(), ZActivity.class);
			startActivity(zAxis);
		}


		/*
		 * Creates the chart
		 */
		if (chartView == null) {

			// Gets the chart view object ready
			LinearLayout chartLayout = findViewById(R.id.chart);
			// Created only on the first resume. Later resumes take the else branch and keep the
			// existing view.
			chartView = a_2.a(this, chartData, chartRenderer);

			chartRenderer.f(true);


			// A long click is handled only when a point of a series is selected.
			chartView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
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
					String out = zoomEvent.a()? "in" : "out";
					System.out.println("Zoom " + out + " rate " + zoomEvent.b());
				}

			}, true, true);

			chartView.a(new org.a.d.d(){
				@Override
				public void a() {

				}
			});

			// Adds the graph to the interface.
			chartLayout.addView(chartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			if (chartData.a() > 0) {
			}
		} else {
			chartView.d();
		}

		// Without a rate preference, the sensor runs at the fastest rate. Each rate flag that is
		// set registers the listener again with its own delay.
		if (fastestMode || normalMode || uiMode || gameMode){
			if (fastestMode) {

				sensorManager.registerListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
						SensorManager.SENSOR_DELAY_FASTEST);

			}
			if (gameMode) {

				sensorManager.registerListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
						SensorManager.SENSOR_DELAY_GAME);

			}
			if (uiMode) {

				sensorManager.registerListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
						SensorManager.SENSOR_DELAY_UI);

			}
			if (normalMode) {

				sensorManager.registerListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
						SensorManager.SENSOR_DELAY_NORMAL);

			}

		} else {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_FASTEST);

		}



	}


	@Override
	public void onSensorChanged(SensorEvent event) {

		// Milliseconds between the last two sensor events. The first event measures from when the
		// field was created.
		long now = System.currentTimeMillis();
		deltaTime = now - lastTimestamp;
		lastTimestamp = now;


		// Gyroscope values in order x, y, z. They are also read by the sampler for the chart.
		xValue = event.values[0];
		yValue = event.values[1];
		zValue = event.values[2];


		// Two decimals are used both for the display and for the saved rows.
		String savedX = twoDecimalFormat.format(xValue);
		String savedY = twoDecimalFormat.format(yValue);
		String savedZ = twoDecimalFormat.format(zValue);



		// A row is buffered only while recording (state 1) and not paused (state 0). This branch
		// writes elapsed seconds; the next one writes local clock time. The two are exclusive on
		// useLocalTime.
		if (recordState == 1 && pauseState == 0 && lastRate >= 0 && useLocalTime == false) {

			// Converts the elapsed time to seconds
			elapsedSeconds = ((System.currentTimeMillis() - recordStartTime)) / 1000.0;
			elapsedText = threeDecimalFormat.format(elapsedSeconds);

			buffer.add(elapsedText + separator);
			buffer.add(savedX + separator);
			buffer.add(savedY + separator);
			buffer.add(savedZ + "\n");

			sampleCount++;
		}


		if (recordState == 1 && pauseState == 0 && lastRate >= 0 && useLocalTime == true) {

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");


			buffer.add(sdf.format(cal.getTime()) + separator);
			buffer.add(savedX + separator);
			buffer.add(savedY + separator);
			buffer.add(savedZ + "\n");

			sampleCount++;

		}


		// Both recording branches add four strings per sample, so 100 samples means 400 entries
		// are joined and appended in one write. When not recording, sampleCount does not move, so
		// no write happens here.
		if (sampleCount == 100) {
			String bufferedContents = "";
			Iterator<String> itr = buffer.iterator();
			while (itr.hasNext()) {
				bufferedContents += itr.next();
			}
			try {
				writer.append(bufferedContents);
			} catch (IOException e) {
				e.printStackTrace();
			}
			sampleCount = 0; //reset
			buffer.clear();//clear buffer
		}


		xValues.setText("x: " + savedX + " ");
		yValues.setText("y: " + savedY + " ");
		zValues.setText("z: " + savedZ + " ");



	}

	long startUptime;



	/*
	 * Sampler: advances the chart and scrolls the x-axis.
	 */
	protected class SamplerTask extends AsyncTask<Context, Integer, String> {

		/**
		 * Sample infinitely until this task is cancelled
		 */
		protected String sampleLoop(Context... contexts) {


			//Resets the progress. Used to trigger the update in onProgressUpdate
			progressCount = 0;


			// Runs until cancelled. cancel(true) interrupts the sleep, and the catch below
			// swallows the exception. The next pass then reaches the isCancelled check and
			// returns, so that check is the only way out of the loop.
			while (true) {
				try {

					/*
					 * Updates the chart every 1/10th of a second.
					 */

					Thread.sleep(100);

					//gets the current min and max X bounds of the chart.
					double boundaryMinX = chartRenderer.L();

					double boundaryMaxX = chartRenderer.K();


					//increases the elapsed time to plot the data.
					elapsedTime = elapsedTime + 0.1;


					if (isCancelled()) {

						return "COMPLETE!";

					}

					//the bounds are only used once they hold real values
					if ((boundaryMinX != Double.MAX_VALUE && boundaryMinX != -Double.MAX_VALUE)
							|| (boundaryMaxX != Double.MAX_VALUE && boundaryMaxX != -Double.MAX_VALUE)) {

						double oldMaxHistory = chartData.a(0).h();
						// Worked example: oldMaxHistory 30.0 with bounds 5.0 and 25.0 gives a
						// width of 20.0 and newMaxHistory 10.0.
						double newMaxHistory = oldMaxHistory - Math.abs(boundaryMinX - boundaryMaxX);

							// Paused: the first of the two renderer calls is made without the two
							// bound updates.
							if (pauseState == 1) {
								chartRenderer.a(false, true);

							} else {
								// scrolls the x-axis to the right
								chartRenderer.a(false, true);
								chartRenderer.b(oldMaxHistory);
								chartRenderer.a(newMaxHistory);
							}

						}

					//tells the sampler that it should display the data to the graph

					publishProgress(progressCount++);
				} catch (Exception e) {
				}
			}
		}


		@Override
		protected String doInBackground(Context... contexts) {
			return sampleLoop(contexts);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}


		/**
		 * Reached only through onPostExecute, which finishes the activity when the task completes.
		 */
		protected void onSamplingFinished(String result) {
			super.onPostExecute(result);
			finish();
		}

		@Override
		protected void onPostExecute(String result) {
			onSamplingFinished(result);
		}


		/*
		 * Adds the latest values from onSensorChanged() to the chart
		 */
		protected void onSampleProgress(Integer... progress) {
			super.onProgressUpdate(progress);

			//the series only receive new values while not paused
			if (pauseState != 1) {

				seriesX.a(elapsedTime, xValue);
				seriesY.a(elapsedTime, yValue);
				seriesZ.a(elapsedTime, zValue);

			}

			double boundaryMaxX = seriesX.h();
			// The value passed on is 20.0 below seriesX.h(). For example, 42.3 gives 22.3. At 0.1
			// per tick that span is about 200 ticks.
			double newBms2 =  boundaryMaxX - 20.0;

			chartRenderer.a(newBms2);


			//If the chartView exists it is redrawn with the new values
			if (chartView != null) {

				// While paused, the view is not redrawn, so the chart holds still.
				if (pauseState != 1) {

					chartView.d();

				}
			}



		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			onSampleProgress(progress);
		}

	}

	TextView totalGForce;
}
