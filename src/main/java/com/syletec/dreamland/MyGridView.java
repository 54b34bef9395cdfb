package com.syletec.dreamland;

import android.content.Context;
import android.widget.GridView;

// A GridView that takes the height of all its rows, so that it shows whole inside a ScrollView.
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
