/*
 * Opens a recorded CSV named by the "file" intent extra, plots it, and offers sharing, deletion
 * and an orientation lock. onCreate hands the path to readCsvFile. That method picks comma or
 * semicolon columns from the locale's decimal separator, fills four parallel string lists, drops
 * the header row and calls drawChart. drawChart reads rows 0, 15, 30 and so on from those lists
 * into three series and replaces the contents of the chart layout with a new chart view. The menu
 * saves the orientation choice in shared preferences, and onCreate reads it back on the next
 * start.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.a.a_2;
import org.a.c.d;
import org.a.c.e;

public class LoadActivity extends AppCompatActivity {
    TextView xValuesView;
    /**
     * Cut from filePath in readCsvFile, with %20 turned into spaces; it is used as the title and
     * to build the delete path.
     */
    String fileName;
    private View chartView;
    /**
     * xValues, yValues, yValues2 and yValues3 are parallel: index i holds columns 0 to 3 of data
     * row i as text. readCsvFile appends to all four together and drawChart indexes them with one
     * counter, so they must stay equal in length.
     */
    ArrayList<String> xValues = new ArrayList<String>();
    ArrayList<String> yValues = new ArrayList<String>();
    ArrayList<String> yValues2 = new ArrayList<String>();
    ArrayList<String> yValues3 = new ArrayList<String>();
    private d chartRenderer = new d();
    /**
     * Sets up chartRenderer for the screen density, builds the X, Y and Z series from the parallel
     * lists and swaps the result into the chart layout. The header row must already be removed,
     * because every sampled field is parsed as a number.
     */
    private void drawChart(){

        // Fine-tuning chart margins and text size
        switch (this.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                chartRenderer.a(new int[]{20, 30, 15, 0});
                chartRenderer.e(14f);
                chartRenderer.a(14f);
                chartRenderer.b(14f);
                chartRenderer.c(14f);
                break;
            // Any density without its own case, such as DENSITY_MEDIUM or 560 dpi, lands here.
            // Each case breaks, so the position of default in the switch does not matter.
            default:
                chartRenderer.a(new int[]{20, 35, 25, 0});
                chartRenderer.e(30f);
                chartRenderer.a(30f);
                chartRenderer.b(30f);
                chartRenderer.c(30f);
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
                chartRenderer.e(30f);
                chartRenderer.a(30f);
                chartRenderer.b(30f);
                chartRenderer.c(30f);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                chartRenderer.a(new int[]{20, 38, 30, 0});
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
        // Strictly between DENSITY_XXHIGH (480) and DENSITY_XXXHIGH (640), these values replace
        // whatever the switch set. For 560 dpi the default values are applied first and then
        // overwritten here, while 480 and 640 keep their own cases.
        if (this.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH && this.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH){
            chartRenderer.a(new int[]{20, 65, 105, 0});
            chartRenderer.e(55f);
            chartRenderer.a(55f);
            chartRenderer.b(55f);
            chartRenderer.c(55f);
        }

        // Column 1 feeds the X series, column 2 feeds Y and column 3 feeds Z.
        org.a.b.d xSeries = new org.a.b.d("X");
        org.a.b.d ySeries = new org.a.b.d("Y");
        org.a.b.d zSeries = new org.a.b.d("Z");

        chartRenderer.b(getString(R.string.time));
        chartRenderer.a(getString(R.string.angular_vs_time));
        chartRenderer.c(getString(R.string.angular_rad));

        // A single x field containing ':' anywhere switches the whole chart to sample numbering.
        boolean containsNumbering = false;
        int row = 0;
        while(row<xValues.size()) {
            if(xValues.get(row).contains(Character.toString(':'))){
                containsNumbering = true;
            }
            row++;
        }
        if(containsNumbering){
            // Runs after b(getString(R.string.time)), so this is the last value given to
            // b(String).
            chartRenderer.b("Sample #");
        }
        int count = 0;

        // Only rows 0, 15, 30 and so on are plotted. For example, 100 data rows give points from
        // rows 0 to 90, seven per series. The comma branch of readCsvFile converts exactly these
        // rows.
        int incr = 15;

        while (count < xValues.size()){

            if(containsNumbering){
                // The x coordinate here is the row index, and the x strings are never parsed, so
                // text such as a clock time is accepted.
                xSeries.a(count, Double.parseDouble(yValues.get(count)));
                ySeries.a(count, Double.parseDouble(yValues2.get(count)));
                zSeries.a(count, Double.parseDouble(yValues3.get(count)));

                count = count + incr;
            }
            else {
                // Each sampled field must parse with Double.parseDouble, which needs '.' as the
                // decimal point. A NumberFormatException is not among the exceptions readCsvFile
                // catches.
                xSeries.a(Double.parseDouble(xValues.get(count)), Double.parseDouble(yValues.get(count)));
                ySeries.a(Double.parseDouble(xValues.get(count)), Double.parseDouble(yValues2.get(count)));
                zSeries.a(Double.parseDouble(xValues.get(count)), Double.parseDouble(yValues3.get(count)));

                count = count +incr;
            }
        }

        //This introduces a colour scheme to the graph
        org.a.b.c dataset = new org.a.b.c();
        // Keep this X, Y, Z order matched with the xRenderer, yRenderer, zRenderer calls below.
        dataset.a(xSeries);
        dataset.a(ySeries);
        dataset.a(zSeries);


        // Each series renderer gets its own colour, red for X, green for Y and light blue for Z,
        // plus the same 2f value.
        e xRenderer = new e();
        xRenderer.a(Color.rgb(211,47,47));
        xRenderer.a(2f);

        e yRenderer = new e();
        yRenderer.a(Color.rgb(76,175,80));
        yRenderer.a(2f);


        e zRenderer = new e();
        zRenderer.a(Color.rgb(79,195,247));
        zRenderer.a(2f);

        chartRenderer.a(Paint.Align.LEFT);
        chartRenderer.d(true);
        chartRenderer.b(Color.rgb(33, 33, 33));
        chartRenderer.p(Color.rgb(33,33,33));
        chartRenderer.a(true);
        chartRenderer.e(true);
        chartRenderer.a(xRenderer);
        chartRenderer.a(yRenderer);
        chartRenderer.a(zRenderer);

        LinearLayout layout = findViewById(R.id.chart);
        // Clearing first leaves the new chart as the container's only child, even if an earlier
        // chart view is still there.
        layout.removeAllViews();
        chartView = a_2.a(this, dataset, chartRenderer);


        layout.addView(chartView);

    }
    /**
     * Captures the coordinatorLayout view as a bitmap, writes it as screenshot.png in the external
     * storage root and opens a share chooser for it.
     */
    private void shareScreenshot(){
        View v = findViewById(R.id.coordinatorLayout);
        //Cache the root view
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        //Get the bitmap from the cached rootview
        Bitmap b =  Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "screenshot.png");
        try {
            // createNewFile just returns false if the file exists, and FileOutputStream then
            // truncates it, so an earlier screenshot is overwritten.
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
        } catch (Exception e) {
            // A failed write is logged and nothing is shared, as there is no picture to send.
            e.printStackTrace();
            return;
        }
        Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
        newIntent.setType("image/*");
        newIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/screenshot.png"));
        startActivity(Intent.createChooser(newIntent, getString(R.string.share_file_using)));

    }
    /**
     * Raw string from the "file" extra. readCsvFile trims and decodes its own copy, while the
     * share button and the media scanner broadcast use this string unchanged.
     */
    String filePath;

    /**
     * Tells the user that the picked file could not be read as a recording.
     */
    private void showOpenError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);
        builder.setTitle(R.string.error);
        builder.setMessage("Error opening file");
        builder.setPositiveButton("OK", null);
        builder.show();
    }


    /**
     * Parses filePath into the four lists and draws the chart. The column separator follows the
     * default locale's decimal separator. With '.', columns split on ','; with ',', they split on
     * ';' and decimal commas become points. Any other separator matches neither branch, so the
     * lists stay empty and no chart is drawn. Only the Scanner's file open throws
     * FileNotFoundException.
     */
    public void readCsvFile() throws FileNotFoundException {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        char decSeparator = symbols.getDecimalSeparator();

        // Skip the first seven characters to get the local path
        String localPath = filePath.substring(7);
        // Skip the next 32 characters to keep only the file name
        fileName = localPath.substring(32);
        String old = fileName;
        // Only "%20" is decoded in the shown name, and a decoded space brings up the error dialog,
        // but loading continues. localPath is fully decoded below before the file is opened.
        fileName = fileName.replaceAll("%20", " ");

        if(!fileName.equals(old)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.error);
            builder.setPositiveButton("OK", null);
            builder.show();
        }
        // Decoding comes after fileName was cut. The shown name therefore has only %20 replaced,
        // while the opened path has every escape decoded.
        localPath = Uri.decode(localPath);


        final Scanner scanner = new Scanner (new File(localPath));

        List<String[]> sets = new ArrayList<String[]>();
        String line;
        String[] parts;

        if(decSeparator == '.'){

            try {
                // hasNext looks for a token, so trailing blank lines end the loop. A blank line in
                // the middle splits into one empty field and brings up the error dialog.
                while(scanner.hasNext()) {
                    line = scanner.nextLine();
                    // split drops trailing empty strings, so "1,2,3," gives three parts and
                    // parts[3] fails like a short row. Columns beyond the fourth are ignored.
                    parts = line.split(",");
                    xValues.add(parts[0]);
                    yValues.add(parts[1]);
                    yValues2.add(parts[2]);
                    yValues3.add(parts[3]);
                    sets.add(parts);
                }
                // Drops the header row. An empty file leaves the lists empty, and remove(0) then
                // throws IndexOutOfBoundsException, which the catch below also covers.
                xValues.remove(0);
                yValues.remove(0);
                yValues2.remove(0);
                yValues3.remove(0);
                drawChart();
            }catch(IndexOutOfBoundsException e){
                showOpenError();
            }

    }
    // This is a separate if rather than an else, but the two conditions cannot both hold, so at
    // most one branch runs.
    if(decSeparator == ','){


            try {
                    while(scanner.hasNext()) {
                        line = scanner.nextLine();
                        // A row with fewer than four fields throws ArrayIndexOutOfBoundsException,
                        // and an empty file an IndexOutOfBoundsException at remove(0); the catch
                        // below shows the same error dialog as the '.' branch for both.
                        parts = line.split(";");
                        xValues.add(parts[0]);
                        yValues.add(parts[1]);
                        yValues2.add(parts[2]);
                        yValues3.add(parts[3]);
                        sets.add(parts);
                    }

                    xValues.remove(0);
                    yValues.remove(0);
                    yValues2.remove(0);
                    yValues3.remove(0);

                    // Steps by 15 from 0 like drawChart, so only the rows it plots are converted.
                    // With 31 data rows, indexes 0, 15 and 30 change.
                    int n = 0;
                    int incr = 15;
                    while(n<xValues.size()) {
                        // Every comma in a field becomes a point, so "1,5" turns into "1.5".
                        xValues.set(n, xValues.get(n).replace(",", "."));
                        yValues.set(n, yValues.get(n).replace(",", "."));
                        yValues2.set(n, yValues2.get(n).replace(",", "."));
                        yValues3.set(n, yValues3.get(n).replace(",", "."));

                        n = n + incr;
                    }


                    drawChart();
            }catch(IndexOutOfBoundsException e){
                showOpenError();
            }

    }

        // Runs after either branch, including when a catch showed the error dialog, since the
        // catch returns normally.
        scanner.close();


    }

    /**
     * 0 means portrait and 1 means landscape. The menu lock items save it under the "orientation"
     * key, and an absent key keeps 0.
     */
    int orientation = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final ImageButton screenshotButton = findViewById(R.id.pause_button);
        orientation = prefs.getInt("orientation", orientation);
        if (orientation==1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }

        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        final FloatingActionButton fab = findViewById(R.id.fab);
        Intent caller = getIntent();
        Bundle b = caller.getExtras();
        if (caller!=null){
            filePath =b.getString("file");
        }
        try {
            // Must run before the title is set, because fileName is assigned inside readCsvFile.
            readCsvFile();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // fileName is cut before the Scanner opens the file, so the title still shows the name
            // when the file is missing.
            showOpenError();
        }
        xValuesView = findViewById(R.id.x_values);
        xValuesView.setText(fileName);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                        shareScreenshot();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares the unchanged filePath string as the stream extra, with type text/plain.
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,  Uri.parse(filePath));
                startActivity(Intent.createChooser(shareIntent, "Share .csv file using"));

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_load, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.chart:
                Intent chartIntent = new Intent(getApplicationContext(), MainActivity .class);
                startActivity(chartIntent);
                return true;
            case R.id.action_settings:
                Intent i = new Intent(getApplicationContext(), PreferencesActivity .class);
                startActivity(i);
                return true;

            case R.id.menu_portrait_lock:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientation = 0;
                editor.putInt("orientation", orientation);
                // commit writes synchronously, so the next onCreate reads the new lock.
                editor.commit();
                return true;
            case R.id.menu_landscape_lock:
                orientation = 1;
                editor.putInt("orientation", orientation);
                editor.commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;

            case R.id.delete:
                // Starts with the Holo dialog theme and switches to FilePickerAlertDialogTheme on
                // API 21 and later.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme);
                }
                builder.setTitle("Delete file");
                builder.setMessage("Are you sure you want to delete this .csv file?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is built from fileName, with %20 already turned into spaces,
                        // under a fixed folder. The boolean result of delete is ignored.
                        String path = "/sdcard/PhysicsToolboxGyroscope/" + fileName;
                        File file = new File(path);
                        file.delete();
                        // Asks the media scanner to rescan the original filePath so the media
                        // index is updated for that entry.
                        LoadActivity.this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filePath)));
                        Intent mainIntent = new Intent(LoadActivity.this, MainActivity.class);
                        mainIntent.putExtra("file", filePath);
                        startActivity(mainIntent);



                    }
                });
                // AlertDialog dismisses itself on either button, so No needs no action.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
