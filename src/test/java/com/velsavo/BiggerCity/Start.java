/*
 * Launches one activity so its start screen can be inspected. start() brings up the server and the
 * Host setup before the activity is built, so both are in place when the app's start code runs. It
 * then pumps the main looper on the wall clock. Finally it hands the decor view to print for a
 * text tree and draws the same view into a PNG. print walks the tree depth first, indenting two
 * spaces per level.
 */
package com.velsavo.BiggerCity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavo.BiggerCity.server.StandInServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;


import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start launcher (not a test: surefire's default includes skip it). Starts the stand-in
 * server in-process (bc.server points the app at it), installs the keystore stand-in, launches
 * the activity named by -Dactivity under Robolectric, lets its start path run for a few seconds, prints the
 * view tree and writes target/screenshots/&lt;Activity&gt;.png. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInServerRule.server();
        Host.install();
        String name = System.getProperty("activity", "com.velsavo.BiggerCity.MainActivity");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The -DstartMillis property overrides the 8000 ms window. Each round runs whatever the
        // paused main looper has due, then sleeps 50 ms so work on other threads can post more.
        long end = System.currentTimeMillis() + Long.getLong("startMillis", 8000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        // A view that was never laid out is 0 by 0, and createBitmap throws on a zero size, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + type.getSimpleName() + ".png");
        // The directory must exist before the stream opens, or FileOutputStream throws
        // FileNotFoundException.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, int depth) {
        // Returning here drops the whole subtree, so a visible child of an invisible or gone
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry throws Resources.NotFoundException, and the line is
                // then printed without a name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Left and top are relative to the parent, so a line reads like: TextView #title "Hi"
        // [16,8 200x40].
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }
}
