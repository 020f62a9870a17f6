/*
 * Launches the app as Robolectric's host would and follows each activity it starts, pressing the
 * guide's start button whenever one shows. It stops following once no new activity starts within
 * 1.5 s of looper time. It then gives the last screen time for its delayed loading and server
 * answers, printing a text outline of the visible views after every step.
 */
package com.pelmedex.impression;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start example: Robolectric plays the Android host. It starts the content server replacement
 * on 127.0.0.1, points the app at it, launches the manifest's launcher activity, lets the splash
 * (and, on a first run, the guide) run its course and prints what the screen then shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public ContentServerRule rule = new ContentServerRule();

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.PACKAGE_NAME);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(activity);
        while (true) {
            // Each round moves looper time on 1.5 s so that timed hand-offs can fire. A round that
            // starts no activity ends the chain.
            ContentServerRule.idleFor(1500);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(activity);
            // Null on screens without the guide's start button, and such screens are left alone.
            View start = activity.findViewById(R.id.bt_guide_start);
            if (start != null) {
                start.performClick();
            }
        }
        // The sections load 2 s after they open; the server answers on other threads.
        for (int i = 0; i < 60; i++) {
            ContentServerRule.idleFor(100);
            Thread.sleep(50);
        }
        print(activity);
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), out, "  ");
        System.out.print(out);
    }

    private static void describe(View view, StringBuilder out, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only non-empty text is printed, at the same indent however deep the view sits.
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Adapter views print their item count. They are still walked below as view groups, so
            // rows laid out now print too.
            out.append(indent).append("[list of ").append(list.getCount()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent);
            }
        }
    }
}
