/*
 * Launches the app's first activity under Robolectric with native graphics, then follows each
 * activity that the current one starts until one starts nothing. Every screen goes through print,
 * which lays out its window at 480x800 and writes its class, title and visible texts to standard
 * output. The last screen is then drawn into a bitmap and written as a PNG.
 */
package com.belvivik.belvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvivik.belvivik.activity.BelvivikActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as a new install would, follows each activity it starts, prints
 * each screen's title and visible texts, and writes target/start.png of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(BelvivikActivity.class).setup().get();
        print(activity);
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // only once, and the loop stops at the first activity that started nothing; only intents
        // started by the latest activity are followed.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The class to build is loaded by name from the intent's component, so each followed
            // intent must name its target explicitly; getComponent is null otherwise.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(activity);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the layout done in print, 480x800; without
        // that layout the size would be zero, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }

    private static void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs followed by layout give every screen the same 480x800 size whatever
        // display Robolectric emulates, so the printed texts and the PNG are comparable from run
        // to run.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle()
                + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside a gone
        // or invisible group are never printed, even when the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
