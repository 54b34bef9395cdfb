/*
 * Binds a list of string maps, one per notification, to rows inflated from list_row, copying the
 * title, description and data keys into three TextViews.
 */
package com.syletec.dreamland;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context) {
        data = d;
        inflater = LayoutInflater.from(a);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // With attachToRoot false the ListView adds the row itself. A recycled row is used as it
        // is.
        if (vi == null)
            vi = inflater.inflate(R.layout.list_row, parent, false);
        // All three texts are set on every call, so a recycled row keeps nothing of its earlier
        // notification. A missing key gives null, which a TextView shows as empty. The tests show
        // that data holds the notification date.
        HashMap<String, String> notif = data.get(position);
        ((TextView) vi.findViewById(R.id.title)).setText(notif.get("title"));
        ((TextView) vi.findViewById(R.id.description)).setText(notif.get("description"));
        ((TextView) vi.findViewById(R.id.data)).setText(notif.get("data"));
        return vi;
    }
}
