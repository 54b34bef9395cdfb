/*
 * Robolectric tests of the gallery screens against the local HTTP server. Each test writes a
 * galleries file and media files, logs in, opens GalleryActivity, and checks what was downloaded,
 * how the grids are laid out and what taps start. Pictures are checked through the path their
 * bitmap was decoded from, and the full-size screen is driven directly by its intent extras.
 */
package com.syletec.dreamland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@Config(shadows = GalleryTest.ShadowVideoDecoder.class)
public class GalleryTest extends ServerTestBase {

    // The phone's video decoder: under Robolectric a frame is a plain bitmap.
    @Implements(ThumbnailUtils.class)
    public static class ShadowVideoDecoder {
        @Implementation
        protected static Bitmap createVideoThumbnail(String filePath, int kind) {
            // Any call to createVideoThumbnail gets a blank 96x96 bitmap instead of a decoded
            // frame. The test media files hold only text.
            return Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        }
    }

    GalleryActivity open(String slika) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("slika", slika)).setup().get();
        // Runs the work the activity posted back to the main thread, so the results of its
        // requests are on screen before the test checks it.
        shadowOf(gallery.getMainLooper()).idle();
        return gallery;
    }

    void files(String... names) throws Exception {
        for (String name : names)
            write("files/" + name, "bytes of " + name);
    }

    static String shown(View cell) {
        // Robolectric records the path a bitmap was decoded from, so this gives the file that a
        // cell or ImageView shows. It throws if the view holds no BitmapDrawable.
        return shadowOf(((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void photosAreDownloadedAndShownAsATitledGridPerGallery() throws Exception {
        write("ana/galleries", "1|Birthday|2026-05-14|a.jpg b.jpg\n2|Holiday|2026-08-02|c.jpg v.mp4\n");
        files("a.jpg", "b.jpg", "c.jpg", "v.mp4");
        login("ana");
        GalleryActivity gallery = open("1");
        LinearLayout ll = gallery.findViewById(R.id.ll);

        // The layout alternates a title and a grid for each gallery. The title turns the
        // yyyy-mm-dd date into dd.mm.yyyy.
        assertEquals("Birthday (14.05.2026)", ((TextView) ll.getChildAt(0)).getText().toString());
        assertEquals("Holiday (02.08.2026)", ((TextView) ll.getChildAt(2)).getText().toString());
        // Holiday lists c.jpg and v.mp4, but its photo grid has one cell, so the photo gallery
        // leaves the video out.
        assertEquals(1, ((GridView) ll.getChildAt(3)).getAdapter().getCount());
        GridView grid = (GridView) ll.getChildAt(1);
        assertEquals(2, grid.getAdapter().getCount());
        String b = (String) grid.getAdapter().getItem(1);
        assertArrayEquals("bytes of b.jpg".getBytes(), Files.readAllBytes(Paths.get(FILES + b)));
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(FILES + b, shown(cell));

        grid.performItemClick(cell, 1, 1);
        Intent full = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullSizePictureActivity.class.getName(), full.getComponent().getClassName());
        // A tap on cell 1 passes its position, the grid's item count and the grid's names, which
        // are the extras FullSizePictureActivity reads.
        assertEquals(1, full.getIntExtra("image_position", -1));
        assertEquals(2, full.getIntExtra("size_images", -1));
        assertEquals(Arrays.asList(grid.getAdapter().getItem(0), b), full.getSerializableExtra("all_images"));
    }

    @Test
    public void aLaterSyncUpdatesAChangedGalleryAndAddsANewOneInTheNextSlot() throws Exception {
        write("ana/galleries", "1|Birthday|2026-05-14|a.jpg\n2|Holiday|2026-08-02|b.jpg\n");
        files("a.jpg", "b.jpg", "c.jpg", "d.jpg");
        login("ana");
        open("1");
        // The second sync changes gallery 1, keeps gallery 2, and adds gallery 3 with no files and
        // gallery 4 with one file.
        write("ana/galleries", "1|Birthday|2026-05-14|a.jpg c.jpg\n2|Holiday|2026-08-02|b.jpg\n3|Wedding|2026-09-09|\n4|Party|2026-10-10|d.jpg\n");
        open("1");

        // Galleries are stored in preferences by slot. size counts the slots, and n_id and
        // n_images2_size hold each slot's id and file count, so gallery 1 now has 2 files and
        // gallery 4 sits in slot 3 with 1.
        assertEquals(4, prefs().getInt("size", 0));
        assertEquals("1 2 3", prefs().getString("0_id", "") + " " + prefs().getString("1_id", "") + " " + prefs().getString("2_id", ""));
        assertEquals(2, prefs().getInt("0_images2_size", 0));
        assertEquals(1, prefs().getInt("3_images2_size", 0));
    }

    @Test
    public void videosOpenTheVideoPageUntilDownloadedThenShowThumbnailsAndTheVideoButton() throws Exception {
        write("ana/galleries", "1|Holiday|2026-08-02|c.jpg v.mp4\n");
        files("c.jpg", "v.mp4");
        login("ana");
        String page = "http://app.example/api.php?function=show_video&email=ana";
        GalleryActivity first = open("0");
        // The first open of the video gallery starts the show_video page and finishes itself.
        assertEquals(page, shadowOf(first).getNextStartedActivity().getDataString());
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity()); // not again when c.jpg is downloaded

        GalleryActivity gallery = open("0");
        LinearLayout ll = gallery.findViewById(R.id.ll);
        // Here child 0 is the title, child 1 is the button that opens the video page, and child 2
        // is the grid, whose video cell shows the .jpg written beside it.
        GridView grid = (GridView) ll.getChildAt(2);
        String video = (String) grid.getAdapter().getItem(0);
        assertEquals(FILES + video.replace(".mp4", ".jpg"), shown(grid.getAdapter().getView(0, null, grid)));
        ll.getChildAt(1).performClick();
        Intent browser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
    }

    @Test
    public void fullSizeShowsTheTappedItemAndStepsToPreviousAndNext() {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("a.jpg", "b.mp4", "c.jpg"));
        FullSizePictureActivity full = Robolectric.buildActivity(FullSizePictureActivity.class,
                new Intent(app, FullSizePictureActivity.class).putExtra("image_position", 2)
                        .putExtra("all_images", names).putExtra("size_images", 3)).setup().get();
        ImageView image = full.findViewById(R.id.image);
        VideoView video = full.findViewById(R.id.video);
        // Position 2 starts on c.jpg.
        assertEquals(FILES + "c.jpg", shown(image));

        // Previous goes to (2 + 3 - 1) % 3 = 1, which is b.mp4, and it plays in the VideoView.
        full.findViewById(R.id.previous).performClick();
        assertEquals(FILES + "b.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Next goes to 2 and then wraps to (2 + 1) % 3 = 0, which is a.jpg.
        full.findViewById(R.id.next).performClick();
        full.findViewById(R.id.next).performClick();
        assertEquals(FILES + "a.jpg", shown(image));
    }
}
