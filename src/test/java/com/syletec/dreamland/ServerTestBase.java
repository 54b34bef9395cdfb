/*
 * Shared setup and helpers for the Robolectric tests. A server is started before each test and
 * stopped after it. The helpers write its data files, open the preferences the app uses, store a
 * login email and name the next started activity.
 */
package com.syletec.dreamland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import stub.AppServer;

// Each test gets the server's stand-in on a free port, as the app's proxy, with data that the test writes.
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    static final String FILES = "/data/user/0/com.syletec.dreamland/files/";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    HttpServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, data.getRoot());
        // HttpURLConnection sends every plain http request through this proxy, so the app's own
        // server URLs reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // AsyncTask background work runs at once on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    void write(String path, String text) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    SharedPreferences prefs() {
        // MainActivity also passes a null name, so this opens the same preferences.
        return app.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    void login(String email) {
        prefs().edit().putString("email", email).commit();
    }

    static String started(Activity activity) {
        // Throws a NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
