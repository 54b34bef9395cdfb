/*
 * Runs on each alarm broadcast: it first re-arms a repeating 15-minute alarm, then, if a network
 * is connected, downloads the notification list for the email saved in shared preferences. It
 * posts a system notification for every entry whose numeric id is greater than the id last stored
 * under "id". The stored id is advanced before each post, so a later run skips entries already
 * shown. sendNotification builds each notification and picks its tap action from the entry's link
 * or full description.
 */
package com.syletec.dreamland;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    public static final String ONE_TIME = "onetime" ;

    /**
     * Posts one notification for an entry. A non-empty link wins and opens the URL in a viewer.
     * Otherwise a non-empty opis opens ResultActivity with the title and text, and if both are
     * empty the notification has no tap action. The id, parsed as an int, is both the notification
     * id and the PendingIntent request code, so it must be numeric or parseInt throws.
     */
    public void sendNotification(Context context, String title, String link, String kratok_opis, String opis, String id)
    {
        // The channel object exists only on API 26 and later; on older versions it stays null, and
        // the matching guard before createNotificationChannel keeps it from being used.
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        }

        // setChannelId below replaces the channel given here with CHANNEL_ID, the channel
        // registered further down.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Dreamland");
        mBuilder.setSmallIcon(R.drawable.logo1)
                .setContentTitle(title)
                .setContentText(kratok_opis)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setChannelId(CHANNEL_ID)
                .setAutoCancel(true);
        if(!link.equals(""))
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using the entry id as request code keeps the PendingIntents of different entries
            // apart, so tapping one notification does not open another entry's target.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), i, 0);
            mBuilder.setContentIntent(pendingIntent);
        }
        else if(!opis.equals(""))
        {
            Intent i = new Intent(context, ResultActivity.class);
            i.putExtra("opis", opis);
            i.putExtra("title", title);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), i, 0);
            mBuilder.setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Reusing an id replaces the earlier notification with that id rather than adding a second
        // one.
        notificationManager.notify(Integer.parseInt(id), mBuilder.build());
    }
    String email;
    String title;
    String id;
    String kratok_opis;
    String opis;
    String link;
    String CHANNEL_ID = "my_channel_01";
    CharSequence name = "CN";
    int importance = NotificationManager.IMPORTANCE_HIGH;
    private String MY_PREFS_NAME;
    @Override
    public void onReceive(Context context,  Intent intent) {
        CancelAlarm(context);
        SetAlarm(context);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dreamland:YOUR TAG");
        //Acquire the lock
        wl.acquire();
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        email = prefs.getString("email", "");

        if (isNetworkAvailable(context)) {
            GetElements getElements = new GetElements();
            try {
                URL url = new URL("http://app.example/api.php?key=YOUR_API_KEY&function=get_notif&email="+Uri.encode(email)+"&t=" + new Date().getTime());
                String result = getElements.ReadElements(url, null);
                JSONArray jresult = new JSONArray(result);
                for (int i = 0; i < jresult.length(); i++)
                {
                    id = jresult.getJSONObject(i).getString("id");
                    title = jresult.getJSONObject(i).getString("title");
                    kratok_opis = jresult.getJSONObject(i).getString("description");
                    link = jresult.getJSONObject(i).getString("link");
                    opis = jresult.getJSONObject(i).getString("full_description");

                    prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

                    // Ids are compared as integers, with "0" as the default before anything is
                    // stored. Example: with 5 stored, entries 4, 6, 7 in that order post 6 and 7
                    // and leave 7 stored. The same entries in order 7, 6, 4 post only 7, because
                    // the store already holds 7 when 6 is checked.
                    if(Integer.parseInt(id) > Integer.parseInt(prefs.getString("id", "0")))
                    {
                        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("id", id);
                        // commit writes synchronously, so the next iteration's read sees the new
                        // id.
                        editor.commit();
                        sendNotification(context, title, link, kratok_opis, opis, id);
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        wl.release();
    }

    /**
     * Schedules a repeating wakeup broadcast to this receiver, first 30 seconds from now and then
     * every 15 minutes. Request code 0 and the same target class let CancelAlarm build a matching
     * PendingIntent.
     */
    public void SetAlarm(Context context)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+30 * 1000, 15 * 60 * 1000, pi); // Millisec * Second * Minute
    }
    public void CancelAlarm(Context context)
    {
        // Intent matching ignores extras, so this intent without ONE_TIME still cancels the alarm
        // SetAlarm created.
        Intent aIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, aIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
    }
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
