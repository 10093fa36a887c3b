package com.fennoto.policy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.fennoto.policy.utils.ToastUtils;

public class VerticalScrollView extends ScrollView {
    private String tag = "czf";
    private float lastX = 0;
    private float lastY = 0;
    private Context context;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalScrollView(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VerticalScrollView(Context context) {
        super(context);
    }


    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops the view from scrolling on its own to bring a focused child on screen.
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 顶部250dp区域内按下的触摸不做处理
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < ToastUtils.dp2px(250) - getScrollY()) {

            // Gestures that start above the threshold reach neither the children nor the
            // scrolling, so views behind can take them; a gesture that started below it keeps
            // all its events. The threshold shrinks as the content scrolls: after 100 dp only the
            // top 150 dp is ignored, and past 250 dp nothing is.
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs after the scroll position has been updated.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

}
