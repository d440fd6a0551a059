/*
 * Drives the app end to end under Robolectric and checks nothing. It starts the launcher intent,
 * steps through the intro and gives the live screen varied gyroscope readings while its sampler
 * ticks, then draws the screen to a PNG. It then records readings, saves them as launch.csv, hands
 * that file back as the load menu's picked file and draws the screen that opens. Each step finds
 * the next activity through Phone.nextStarted, so any intent left unread in that queue would be
 * taken for the next screen.
 */
package com.pririvo.android.physicstoolboxgyroscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app under Robolectric as a phone would, from the launcher
 * activity through the first-run intro to the live screen, feeds it gyroscope readings and saves a
 * picture of it to target/screen.png, then records them and saves a picture of the CSV loaded back
 * to target/load.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        Phone.setUp();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // On a first run the launcher activity finishes itself and starts the intro, so the next
        // started intent is the intro's.
        ActivityController<Activity> first = Phone.start(launcher);
        ActivityController<Activity> intro = Phone.start(Phone.nextStarted());
        // The launcher activity is taken through its end once the intro is up, since nothing more
        // is asked of it.
        first.pause().stop().destroy();
        System.out.println("Showing " + intro.get().getLocalClassName());
        // next moves to the second slide, and done starts the live screen and finishes the intro.
        intro.get().findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        intro.get().findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        ActivityController<Activity> live = Phone.start(Phone.nextStarted());
        Activity screen = live.get();

        float[][] readings = {{0.12f, -0.40f, 1.05f}, {0.35f, -0.10f, 0.80f}, {-0.25f, 0.30f, 0.45f}};
        for (int i = 0; i < 30; i++) {
            float[] reading = readings[i % readings.length];
            // Scaling by i % 7, i % 5 and i % 3 makes the values vary. For example, i = 4 uses the
            // second reading and gives 1.4, -0.4 and 0.8. tick(1) then lets the sampler take one
            // point, so the chart gets about 30.
            Phone.rotate(reading[0] * (i % 7), reading[1] * (i % 5), reading[2] * (i % 3));
            Phone.tick(1);
        }

        System.out.println("Showing " + screen.getLocalClassName());
        for (int id : new int[]{R.id.max_range_textView, R.id.x_values, R.id.y_values, R.id.z_values}) {
            System.out.println(((TextView) screen.findViewById(id)).getText());
        }
        picture(screen, "target/screen.png");

        // Records the readings to a CSV, then opens it as the load menu's file picker hands it back.
        screen.findViewById(R.id.fab).performClick();
        // No ticks are needed here: each reading becomes a row as it arrives, with or without the
        // sampler.
        for (int i = 0; i < 45; i++) {
            Phone.rotate(0.02f * i, (float) Math.sin(i / 5.0), 1 - 0.03f * i);
        }
        Phone.save(screen, "launch");
        // Saving starts a share chooser. This call throws that intent away so that the later
        // nextStarted returns the loaded screen's intent.
        Phone.nextStarted();
        Phone.menu(screen, R.id.menu_load_file);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Phone.DATA_DIR, "launch.csv"))));
        live.pause().stop().destroy();
        // Handing back the picker's result finishes the live screen and starts LoadActivity, whose
        // intent is now next in the queue.
        Activity loaded = Phone.start(Phone.nextStarted()).get();
        System.out.println("Showing " + loaded.getLocalClassName() + ": "
                + ((TextView) loaded.findViewById(R.id.x_values)).getText());
        picture(loaded, "target/load.png");
    }

    /**
     * Lays the whole window out at exactly 480 by 800 pixels and draws it into a bitmap, which
     * only has real pixels in native graphics mode. FileOutputStream throws if the target folder
     * is missing.
     */
    private static void picture(Activity screen, String path) throws Exception {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(path);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + path);
    }
}
