/*
 * Runs the launch once as a single Robolectric test that prints and draws instead of asserting;
 * the NATIVE graphics mode makes View.draw paint real pixels into the bitmaps. start() fixes the
 * order: server up, launch, drain the main looper, draw the screen, then print and draw the dialog
 * if one is showing, then server down.
 */
package de.gardarix.enesys.evaluation_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.VehicleDbServer;

/**
 * The app's start in its host, Robolectric: starts the vehicle database stand-in (stubs/), launches
 * MainActivity with the launcher intent, draws the screen and the hint dialog to target/start-main.png
 * and target/start-dialog.png and prints their texts. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the launch and closed at the end with stop(0), which does not wait for
        // open exchanges.
        HttpServer server = VehicleDbServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.gardarix.enesys.evaluation_free");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling runs what setup posted to the main thread, so the screen and any dialog are in
        // place before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\"");
        draw(activity.getWindow().getDecorView(), "target/start-main.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog() is null when no dialog was ever shown, and a dismissed dialog is
        // skipped.
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            print(decor);
            draw(decor, "target/start-dialog.png");
        }
        server.stop(0);
    }

    private static void print(View view) {
        // Groups recurse without printing themselves, which gives depth-first order; a Button is
        // also a TextView, so it is told apart inside the text branch.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "Dialog button: " : "Dialog text: ") + ((TextView) view).getText());
        }
    }

    private static void draw(View view, String file) throws Exception {
        // createBitmap fails on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; try-with-resources closes the file
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
