/*
 * Starts the app under Robolectric from a plain main method and prints its first screen. main
 * hands the nested Phone class to JUnitCore. Its one test resolves the package's launcher
 * activity, builds and sets it up, then walks the view tree and prints each text.
 */
package com.syletec.dreamland;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start: Robolectric plays the phone, opens the manifest's launcher activity
// and prints each text that its screen shows (`mvn -q test-compile exec:java@start`).
public class Launch {

    public static void main(String[] args) {
        JUnitCore.main(Phone.class.getName()); // runs it on Robolectric, then System.exit
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void start() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Started " + screen.getClass().getSimpleName() + "; the screen shows:");
            print(screen.getWindow().getDecorView());
        }

        static void print(View view) {
            // An invisible or gone view ends the walk for its whole subtree, not only for itself.
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // An empty text prints its hint in brackets instead. An EditText counts as a
                // TextView here too.
                System.out.println(text.getText().length() > 0 ? "  " + text.getText() : "  [" + text.getHint() + "]");
            }
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i));
        }
    }
}
