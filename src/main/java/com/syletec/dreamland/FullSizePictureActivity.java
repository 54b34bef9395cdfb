/*
 * Shows one downloaded file at full size and steps through the list it came from. onCreate reads
 * the start position, the file names and their count from the intent extras, wires previous and
 * next to Show with wrap-around, then shows the start item. Show picks the VideoView when the path
 * contains .mp4 and the ImageView otherwise.
 */
package com.syletec.dreamland;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.util.ArrayList;

public class FullSizePictureActivity extends AppCompatActivity {

    int position;
    int size_images;
    ArrayList<String> all_images;
    ImageView image;
    VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_size_picture);
        position = getIntent().getIntExtra("image_position", 0);
        all_images = (ArrayList<String>) getIntent().getSerializableExtra("all_images");
        size_images = getIntent().getIntExtra("size_images", 0);
        image = findViewById(R.id.image);
        video = findViewById(R.id.video);
        findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With 3 items at position 0 this gives (0 + 3 - 1) % 3 = 2, the last item. Adding
                // size_images first keeps the left side of % from going negative.
                Show((position + size_images - 1) % size_images);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Show((position + 1) % size_images);
            }
        });
        Show(position);
    }

    public void Show(int p) {
        position = p;
        // Names are relative to the same folder that ImageAdapter decodes its cells from.
        String path = ImageAdapter.FILES + all_images.get(p);
        boolean isVideo = path.contains(".mp4");
        image.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            video.setVideoPath(path);
            video.start();
        } else {
            // Stops a video that an earlier step left playing before the picture takes its place.
            video.stopPlayback();
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
