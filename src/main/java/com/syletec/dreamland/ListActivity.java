/*
 * Loads the notification list for the email stored in shared preferences and shows every entry in
 * a ListView through LazyAdapter, each row a map of the entry's fields. Tapping a row opens its
 * link in a viewer or, when there is no link but a full description, ResultActivity with the title
 * and text. The fetch runs synchronously in onCreate, which the permissive thread policy allows.
 */
package com.syletec.dreamland;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ListActivity extends AppCompatActivity {

    LazyAdapter adapter;
    ListView list;
    ArrayList<HashMap<String, String>> arrayList;
    String email;
    String id;
    private String MY_PREFS_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        email = prefs.getString("email", null);

        arrayList = new ArrayList<>();
        GetElements getElements = new GetElements();
        try {
            // Same request as the alarm receiver makes, with the current time giving each request
            // a distinct URL.
            URL url = new URL("http://app.example/api.php?key=YOUR_API_KEY&function=get_notif&email="+Uri.encode(email)+"&t=" + new Date().getTime());
            String result = getElements.ReadElements(url, null);
            // final so the click listener can read the same array; list positions match array
            // indexes because rows are added in array order.
            final JSONArray jresult = new JSONArray(result);
            for (int i = 0; i < jresult.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", jresult.getJSONObject(i).getString("id"));
                map.put("title", jresult.getJSONObject(i).getString("title"));
                map.put("description", jresult.getJSONObject(i).getString("description"));
                map.put("link", jresult.getJSONObject(i).getString("link"));
                map.put("full_description", jresult.getJSONObject(i).getString("full_description"));
                // The notif_date field is kept under the key "data".
                map.put("data", jresult.getJSONObject(i).getString("notif_date"));
                arrayList.add(map);
            }
            list = findViewById(R.id.list);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Dreamland");
                try {
                    mBuilder.setSmallIcon(R.drawable.logo1)
                            .setContentTitle(jresult.getJSONObject(position).getString("title"))
                            .setContentText(jresult.getJSONObject(position).getString("description"))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                           .setAutoCancel(true);
                    // The link takes precedence over the full description, as in the alarm
                    // receiver; when both are empty the tap does nothing.
                    if(!jresult.getJSONObject(position).getString("link").equals(""))
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(jresult.getJSONObject(position).getString("link"))));

                    }
                    else if(!jresult.getJSONObject(position).get("full_description").equals(""))
                    {
                        Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                        intent.putExtra("title", jresult.getJSONObject(position).getString("title"));
                        intent.putExtra("opis", jresult.getJSONObject(position).getString("full_description"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                }
            });
            // The adapter is attached only when the fetch and parse succeed; after an exception
            // the list has no adapter.
            adapter = new LazyAdapter(this, arrayList, getApplicationContext());
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }  catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
