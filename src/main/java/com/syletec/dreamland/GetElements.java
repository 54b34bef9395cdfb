package com.syletec.dreamland;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetElements {

    private static final String TAG = "GetElements";

    // Reads the answer's body (every caller passes null as params). A failed request
    // gives "", which the callers' JSON parsing turns into a JSONException.
    public String ReadElements(URL url, String params) {
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(7000);
            c.setReadTimeout(15000);
            InputStream is = c.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int count;
            while ((count = is.read(buffer)) != -1) {
                result.write(buffer, 0, count);
            }
            is.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + e.getMessage());
            return "";
        }
    }
}
