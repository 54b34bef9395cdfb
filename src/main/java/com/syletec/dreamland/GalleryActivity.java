/*
 * Shows the user's galleries as a titled grid per gallery, backed entirely by shared preferences.
 * Refresh fetches the gallery list for the stored email, records each new or changed gallery in a
 * numbered slot (keys "n_id", "n_rodenden", "n_datum", "n_images1_*") and starts one DownloadImage
 * task per media URL. Each finished download appends its local file name to "n_images2_*" and
 * calls Sliki, which rebuilds the whole layout from the stored slots. The "slika" intent extra
 * picks the content: "1" shows .jpg files, "0" shows .mp4 files.
 */
package com.syletec.dreamland;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity extends AppCompatActivity {

    String email;
    /**
     * Editor shared by Refresh and every download callback.
     */
    SharedPreferences.Editor editor;
    private String MY_PREFS_NAME;

    /**
     * Per-slot lists of local file names currently shown; rebuilt by Sliki and read by the grid
     * click handlers.
     */
    ArrayList<ArrayList<String>> images;
    LinearLayout ll;
    /**
     * Downloads recorded per slot in this session; Refresh seeds one zero per stored slot, and
     * onPostExecute uses the count as the next images2 index.
     */
    ArrayList<Integer> imgs_size;
    int count_downloading = 0;

    String slika;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // A stored email sends the user to MainActivity before this activity finishes.
        if(email != null) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. The thread policy below lets
        // Refresh make its HTTP call on the main thread, and Refresh runs before Sliki so the
        // first layout already sees the updated slot count.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        email = prefs.getString("email", null);

        slika = getIntent().getStringExtra("slika");

        ll = findViewById(R.id.ll);
        images = new ArrayList<>();
        imgs_size = new ArrayList<>();
        if(isNetworkAvailable()) {
            Refresh();
            Sliki();
        }
    }
    /**
     * Matches fetched galleries to stored slots by id. A gallery whose id is unknown, or whose
     * image count differs from the stored "n_images1_size", is written again: a known id reuses
     * its slot, a new id takes the next free slot and raises the count. Example: stored size 2
     * holds ids A and B; fetched are A unchanged, B with one more image, and C. A is skipped, B is
     * rewritten in slot 1 without changing the count, C goes to slot 2, and "size" becomes 3.
     */
    public void Refresh() {
        GetElements getElements = new GetElements();
        try {
            URL url = new URL("http://app.example/api.php?key=YOUR_API_KEY&function=get_images&email="+Uri.encode(email));
            String result = getElements.ReadElements(url, null);
            JSONArray jresult = new JSONArray(result);

                editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                ArrayList<String> id_saved = new ArrayList<>();
                ArrayList<Integer> images_size_saved = new ArrayList<>();
                int size_sliki =  prefs.getInt("size", 0);
                // size_sliki2 tracks the slot count; size_sliki is the slot being written and is
                // reset to the count after each gallery.
                int size_sliki2 = size_sliki;

                // Starting every stored slot at zero means downloads in this run write images2
                // entries from index 0 again.
                for(int i=0;i<size_sliki; i++)
                    imgs_size.add(0);
                for (int i = 0; i < size_sliki; i++)
                {
                    id_saved.add(prefs.getString(i + "_id", ""));
                    images_size_saved.add(prefs.getInt(i + "_images1_size", 0));
                }
                for (int j = 0; j < jresult.length(); j++) {

                    // contains is checked first, so indexOf is only reached for a stored id and
                    // never returns -1 here.
                    if(!id_saved.contains(jresult.getJSONObject(j).getString("id"))
                            || images_size_saved.get(id_saved.indexOf(jresult.getJSONObject(j).getString("id")))
                            != jresult.getJSONObject(j).getJSONArray("images").length())
                    {
                        if(id_saved.contains(jresult.getJSONObject(j).getString("id")))
                        {
                            size_sliki = id_saved.indexOf(jresult.getJSONObject(j).getString("id"));
                        }
                        images.add(new ArrayList<String>());
                        JSONArray array_galery = jresult.getJSONObject(j).getJSONArray("images");
                        editor.putString(size_sliki + "_id", jresult.getJSONObject(j).getString("id"));
                        editor.putString(size_sliki + "_rodenden", jresult.getJSONObject(j).getString("title"));
                        editor.putString(size_sliki + "_datum", jresult.getJSONObject(j).getString("date"));
                        editor.putInt(size_sliki + "_images1_size", array_galery.length());
                        for (int i = 0; i < array_galery.length(); i++) {
                            count_downloading++;
                            // Each task gets the URL and the slot index; its file name is recorded
                            // later on the main thread, in completion order rather than URL order.
                            new DownloadImage().execute(array_galery.get(i).toString(), String.valueOf(size_sliki));
                            editor.putString(size_sliki + "_images1_" + i, array_galery.get(i).toString());
                            editor.apply();
                        }
                        // Equal only for a new gallery, which took the next free slot; a reused
                        // slot leaves the count unchanged.
                        if(size_sliki == size_sliki2) {
                            size_sliki++;
                            size_sliki2++;
                        }
                        size_sliki = size_sliki2;
                    }
                    editor.putInt("size", size_sliki2);
                    editor.commit();
                }

        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the layout and, for each stored slot, adds a title with the date, a three-column grid
     * of that slot's files filtered by slika, and in video mode a button that opens the video
     * page. It returns at once when the activity is finishing, since download callbacks can still
     * arrive after finish.
     */
    public void Sliki()
    {
        boolean has_video;
        if(isFinishing())
            return;
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        ll.removeAllViews();
        images = new ArrayList<ArrayList<String>>();
        for(int j=0; j<prefs.getInt("size", 0); j++)
        {
            // Component Initialization
            TextView tv_rodenden = new TextView(getApplicationContext());
            // Expects a stored date of at least 10 characters in year-month-day order: characters
            // 8-9, 5-6 and 0-3 are rearranged to day.month.year, and a shorter value throws.
            String datum = prefs.getString(j+"_datum", "").substring(8,10) + "." + prefs.getString(j+"_datum", "").substring(5,7) + "." + prefs.getString(j+"_datum", "").substring(0,4);
            // TextView Text Content
            tv_rodenden.setText(prefs.getString(j+"_rodenden", "") + " (" + datum  + ")");
            // Length of the TextView
            tv_rodenden.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Font Size
            tv_rodenden.setTextSize(15);
            // TextView Text Color
            tv_rodenden.setTextColor(Color.BLACK);
            // Used to customize padding
            tv_rodenden.setPadding(0, 30, 0, 0);
            // Add TextView to LinearLayout
            ll.addView(tv_rodenden);

            // Component Initialization - GridView
            MyGridView grid = new MyGridView(getApplicationContext());
            // Length of the GridView
            grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // GridView Background Color
            grid.setBackgroundColor(Color.WHITE);
            // Number of columns that will display
            grid.setNumColumns(3);
            // The number of pixels between each displayed column
            grid.setColumnWidth(GridView.AUTO_FIT);
            // Horizontal and vertical padding between the pictures
            grid.setVerticalSpacing(5);
            grid.setHorizontalSpacing(5);
            // Stretch the columns to fill the available width
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setGravity(4);

            images.add(new ArrayList<String>());
            has_video = false;
            for(int i=0; i<prefs.getInt(j+"_images2_size", 0); i++)
            {
                // Any slika value other than "1" or "0" selects no files; the intent must carry
                // the extra, since equals is called on it.
                if(slika.equals("1") && prefs.getString(j+"_images2_"+i, "").contains(".jpg"))
                    images.get(j).add(prefs.getString(j+"_images2_"+i, ""));
                else if(slika.equals("0") && prefs.getString(j+"_images2_"+i, "").contains(".mp4"))
                {
                    images.get(j).add(prefs.getString(j+"_images2_"+i, ""));
                    has_video = true;
                }
            }
            // In video mode the first slot without a video opens the video page in a browser and
            // finishes, so later slots are not drawn; with no stored slots the loop never runs and
            // nothing opens.
            if(slika.equals("0") && !has_video)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/api.php?function=show_video&email="+Uri.encode(email)));
                startActivity(browserIntent);
                finish();
                return;
            }
            if(slika.equals("0"))
            {
                Button btn_snimki = new Button(this);
                btn_snimki.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_snimki));
                btn_snimki.setLayoutParams(new RelativeLayout.LayoutParams(100, 109));
                ll.addView(btn_snimki);
                btn_snimki.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/api.php?function=show_video&email="+Uri.encode(email)));
                        startActivity(browserIntent);

                    }
                });
            }

            // A slot with no matching files keeps an empty grid but hides its title.
            if(images.get(j).isEmpty())
                tv_rodenden.setVisibility(View.GONE);

            grid.setAdapter(new ImageAdapter(getApplicationContext(), images.get(j)));
            ll.addView(grid);
            // Copy of the loop index for the click listener, which opens the full-size view at the
            // tapped position of this slot's list.
            final int finalJ = j;
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent i = new Intent(GalleryActivity.this, FullSizePictureActivity.class);
                    i.putExtra("image_position", position);
                    i.putExtra("all_images", images.get( finalJ));
                    i.putExtra("size_images", images.get( finalJ).size());
                    startActivity(i);
                }
            });

        }

    }
    /**
     * Downloads one file into the app's files directory. params[0] is the URL and params[1] the
     * slot index, kept in j for onPostExecute. doInBackground returns null on every path; the
     * result travels in fileName.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";
        public String fileName = "";
        int j;

        @Override
        protected Bitmap doInBackground(String... params) {
            j = Integer.parseInt(params[1]);
            try {
                URL url = new URL(params[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setConnectTimeout(7000);
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.setDoOutput(false);
                c.connect();

                int statusCode = c.getResponseCode();

                // A non-200 status is only logged and reading continues; an error status makes
                // getInputStream throw into the catch below.
                if (statusCode != 200) {
                    Log.e(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                }
                // The name is a timestamp plus the first seven characters of a random UUID, ending
                // in .jpg if the URL contains .jpg and .mp4 otherwise.
                fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + UUID.randomUUID().toString().substring(0, 7) + (params[0].contains(".jpg") ? ".jpg" : ".mp4");
                String fullPath = "/data/user/0/com.syletec.dreamland/files/";
                File dir = new File(fullPath);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                file.createNewFile();

                OutputStream fos = new FileOutputStream(file);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[2048];
                BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                while (true) {
                    int count = is.read(buffer, 0, buffer.length);
                    if (count == -1) {
                        break;
                    }
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                bos.close();

                fos.flush();
                fos.close();
                is.close();
                // For a video, a thumbnail is written beside it under the same name with .jpg,
                // compressed as JPEG at quality 90.
                if(fileName.contains(".mp4"))
                {
                    File f = new File(fullPath+fileName.replace(".mp4", ".jpg"));
                    Bitmap bm_video = ThumbnailUtils.createVideoThumbnail(fullPath+fileName, MediaStore.Images.Thumbnails.MINI_KIND);
                    OutputStream o = new FileOutputStream(f);
                    bm_video.compress(Bitmap.CompressFormat.JPEG, 90, o);
                    o.flush();
                    o.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On any failure fileName becomes null, yet onPostExecute still records it and
                // advances the slot counter.
                fileName = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }

            return null;
        }


        /**
         * Runs on the main thread. Pads imgs_size so index j exists, stores fileName at the slot's
         * next images2 index, raises that slot's count and rebuilds the whole layout, so each
         * finished download shows up at once.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            count_downloading--;
            while(imgs_size.size() <= j)
                imgs_size.add(0);
            editor.putString(j+"_images2_"+imgs_size.get(j), fileName);
            imgs_size.set(j, imgs_size.get(j)+1);
            editor.putInt(j+"_images2_size", imgs_size.get(j));
            editor.commit();

            Sliki();
        }
    }

}
