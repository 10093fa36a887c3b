/*
 * ListView that measures itself tall enough to show every row at once.
 */
package com.fennoto.policy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按全部条目的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, giving an AT_MOST bound that
        // no sum of row heights reaches.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
