/*
 * Feeds a GridView one cell per file name in the list it is given, and decodes the file from the
 * app's files folder each time a cell is bound.
 */
package com.syletec.dreamland;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

// A grid cell per downloaded file; a video (.mp4) shows the .jpg thumbnail written beside it.
public class ImageAdapter extends BaseAdapter {

    /**
     * This is the absolute folder that all names are resolved against. FullSizePictureActivity and
     * the tests build their paths from the same string.
     */
    static final String FILES = "/data/user/0/com.syletec.dreamland/files/";

    private Context mContext;
    private ArrayList<String> images;

    public ImageAdapter(Context c, ArrayList<String> images) {
        mContext = c;
        this.images = images;
    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its size and scale type, so only a new cell sets them. The bitmap
        // is set on every call, so a reused cell never shows its old file.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 300));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // For a video such as v.mp4 this decodes v.jpg. decodeFile gives null for a file it can't
        // read, which leaves the cell empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(FILES + images.get(position).replace(".mp4", ".jpg")));
        return imageView;
    }
}
