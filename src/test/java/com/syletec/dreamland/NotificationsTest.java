/*
 * Robolectric tests of the notification list, the full-text screen and the alarm receiver, all fed
 * by notifications files that the tests write for the local server.
 */
package com.syletec.dreamland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;

public class NotificationsTest extends ServerTestBase {

    /**
     * One notification has a link and no full text, and the other has full text and no link, so
     * both kinds of tap can be checked.
     */
    static final String TWO = "1|Sale|Half price|http://app.example/sale||2026-12-01\n"
            + "2|Closed|Closed on Monday||Closed on Monday 21 December.|2026-12-16\n";

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    ShadowNotificationManager posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    void alarm() {
        new AlarmManagerBroadcastReceiver().onReceive(app, new Intent(app, AlarmManagerBroadcastReceiver.class));
    }

    @Test
    public void theListShowsEachNotificationAndATapOpensItsLinkOrItsFullText() throws Exception {
        // The email holds + and @, so the list fills only if the address reaches the server
        // unchanged in the query.
        write("ana+1@example.com/notifications", TWO);
        login("ana+1@example.com");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows the title, description and date from the second line.
        assertEquals("Closed|Closed on Monday|2026-12-16",
                text(row, R.id.title) + "|" + text(row, R.id.description) + "|" + text(row, R.id.data));

        // A row with a link opens that link through an ACTION_VIEW intent.
        shadowOf(list).performItemClick(0);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app.example/sale", link.getDataString());
        // With this setting on, Robolectric's startActivity throws when no activity matches the
        // intent.
        shadowOf(app).checkActivities(true); // no app for the link: the list stays open
        shadowOf(list).performItemClick(0);
        shadowOf(app).checkActivities(false);
        // A row without a link opens ResultActivity with its title and full text.
        shadowOf(list).performItemClick(1);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Closed", full.getStringExtra("title"));
        assertEquals("Closed on Monday 21 December.", full.getStringExtra("opis"));
    }

    @Test
    public void theFullTextScreenShowsTitleAndText() {
        View result = Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class)
                .putExtra("title", "Closed").putExtra("opis", "Closed on Monday.")).setup().get().getWindow().getDecorView();
        assertEquals("Closed", text(result, R.id.title));
        assertEquals("Closed on Monday.", text(result, R.id.opis));
    }

    @Test
    public void theAlarmPostsEachNewNotificationOnceAndArmsItselfAgain() throws Exception {
        write("ana/notifications", TWO);
        login("ana");
        // Calls onReceive directly, as if the alarm had fired.
        alarm();
        assertEquals(2, posted().size());
        // The last id seen is stored under id. The second alarm below posts nothing new, while the
        // added id 3 is posted.
        assertEquals("2", prefs().getString("id", ""));
        // onReceive schedules the next alarm itself, which leaves one pending.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // Each notification is posted under its own id, so 2 is the Closed one.
        Notification closed = posted().getNotification(2);
        assertEquals("my_channel_01", closed.getChannelId());
        assertEquals(R.drawable.logo1, closed.getSmallIcon().getResId());
        Intent opens = shadowOf(closed.contentIntent).getSavedIntent();
        assertEquals(ResultActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Closed on Monday 21 December.", opens.getStringExtra("opis"));
        // The Sale notification opens its link instead of ResultActivity.
        assertEquals("http://app.example/sale", shadowOf(posted().getNotification(1).contentIntent).getSavedIntent().getDataString());

        alarm();
        assertEquals(2, posted().size());
        write("ana/notifications", TWO + "3|Photos|Birthday photos|http://app.example/photos||2026-12-17\n");
        alarm();
        assertEquals(3, posted().size());
        assertEquals("3", prefs().getString("id", ""));
    }

    @Test
    public void aServerThatIsDownOrAnswersNoJsonLeavesTheListEmptyAndPostsNothing() throws Exception {
        login("ana");
        // With the server stopped the list request fails, and the list gets no adapter at all.
        server.stop(0);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());

        // A new server on the same port, which is still the proxy, answers with HTML that isn't
        // JSON.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", server.getAddress().getPort()), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Service unavailable</html>".getBytes());
            exchange.close();
        });
        server.start();
        alarm();
        assertEquals(0, posted().size());
    }
}
