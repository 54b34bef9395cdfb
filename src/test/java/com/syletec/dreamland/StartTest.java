/*
 * Tests home and navigation. The launcher opens MainActivity, which arms the alarm, saves the
 * typed email on each button and starts the matching screen. Back and up lead from a gallery or
 * the list to home.
 */
package com.syletec.dreamland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class StartTest extends ServerTestBase {

    @Test
    public void launcherOpensHomeWhichStoresTheEmailOpensEachScreenAndArmsTheAlarm() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The manifest's launcher entry is MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // MainActivity's onCreate has already scheduled an alarm whose PendingIntent targets the
        // broadcast receiver.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        ((EditText) main.findViewById(R.id.email)).setText("ana@example.com");
        main.findViewById(R.id.photos).performClick();
        // The click stores the email before the gallery starts.
        assertEquals("ana@example.com", prefs().getString("email", null));
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), photos.getComponent().getClassName());
        // slika "1" asks for photos and "0" for videos.
        assertEquals("1", photos.getStringExtra("slika"));
        main.findViewById(R.id.videos).performClick();
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("slika"));
        main.findViewById(R.id.notifications).performClick();
        assertEquals(ListActivity.class.getName(), started(main));

        // A fresh MainActivity without extras fills the field from the stored email.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ana@example.com", ((EditText) main.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void backFromAGalleryAndUpOnTheGalleryAndTheListLeadHome() {
        login("ana@example.com");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("slika", "1")).setup().get();
        // Back in a gallery starts MainActivity itself, not only finishing the gallery.
        gallery.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(gallery));

        // Up: the action bar shows the arrow, which leads to the parent that the manifest names.
        for (AppCompatActivity screen : new AppCompatActivity[] {gallery,
                Robolectric.buildActivity(ListActivity.class).setup().get()}) {
            // The masked check passes only when the up flag is set, whatever other display options
            // are on.
            assertEquals(ActionBar.DISPLAY_HOME_AS_UP, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }
}
