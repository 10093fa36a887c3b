/*
 * Rotates a list of strings vertically through two TextViews from widget_scroll_text_layout. Every
 * 3 s the Handler runs scrollRunnable, which loads the current and next strings and slides one
 * view out upward and the other in from below, swapping their roles each step. setList must come
 * before startScroll; it appends a copy of the first string so the last step scrolls into the
 * first before currentIndex wraps. stopScroll removes the pending run. A click on the whole view
 * reports currentIndex, the index of the text showing.
 */
package com.fennoto.policy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fennoto.policy.R;

import java.util.List;

/**
 * 类描述：上下轮播的TextView
 */

public class ScrollTextView extends LinearLayout {

    private TextView firstTextView;
    private TextView secondTextView;

    private Handler handler;
    private Runnable scrollRunnable;

    /**
     * 文字切换数据源
     */
    private List<String> texts;

    /**
     * 用于控制TextView文字切换的标志位
     */
    private boolean flipped = false;

    /**
     * 当前轮播文字的下标
     */
    private int currentIndex = 0;

    /**
     * Scroll移动的距离
     */
    private int scrollDistance = 100;

    /**
     * 是否已经开始轮播
     */
    private boolean running = false;

    /**
     * 第一个TextView的起点位置
     */
    private int firstTranslationStart;

    /**
     * 第一个TextView的终点位置
     */
    private int firstTranslationEnd;

    /**
     * 第二个TextView的起点位置
     */
    private int secondTranslationStart;

    /**
     * 第二个TextView的终点位置
     */
    private int secondTranslationEnd;

    private OnBannerClickListener bannerClickListener;

    public List<String> getList() {
        return this.texts;
    }

    /**
     * Changes the caller's list in place. Example: ["A","B","C"] becomes ["A","B","C","A"]; a
     * one-item list is left as it is.
     */
    public void setList(List<String> list) {
        this.texts = list;
        if (list.size() > 1) {
            list.add(list.get(0));
        }

    }

    public interface OnBannerClickListener {
        public void onBannerClick(View childView, int index);
    }

    public void setOnChildViewClickLisener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //从xml布局文件中填充
        View view = LayoutInflater.from(context).inflate(R.layout.widget_scroll_text_layout, this);
        firstTextView = view.findViewById(R.id.tv_banner1);
        secondTextView = view.findViewById(R.id.tv_banner2);

        // Before the first step currentIndex is 0. While the appended copy shows, it is the last
        // index, not 0.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onBannerClick(v, currentIndex);
                }
            }
        });

        // Handler() binds to the looper of the thread that builds the view, so the runnable runs
        // on that thread.
        handler = new Handler();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                //反转标志位
                flipped = !flipped;
                // On reaching the appended copy the index resets, so the step goes from the first
                // string to the second. Example: with 4 entries, index 3 becomes 0.
                if (currentIndex == texts.size() - 1) {
                    currentIndex = 0;
                }
                // Trace with flipped true: the first view gets texts[i] and slides from 0 to
                // -scrollDistance, and the second gets texts[i+1] and slides from scrollDistance
                // to 0. currentIndex ends at i+1, the text now visible. With flipped false the two
                // views swap roles. scrollDistance is raw translationY pixels, not scaled by
                // density.
                if (flipped) {
                    //设置新的文本
                    firstTextView.setText(buildSpannableText(texts.get(currentIndex++)));
                    secondTextView.setText(buildSpannableText(texts.get(currentIndex)));
                } else {
                    //设置新的文本
                    secondTextView.setText(buildSpannableText(texts.get(currentIndex++)));
                    firstTextView.setText(buildSpannableText(texts.get(currentIndex)));
                }

                //第一个TextView起点和终点
                firstTranslationStart = flipped ? 0 : scrollDistance;
                firstTranslationEnd = flipped ? -scrollDistance : 0;

                //第一个TextView
                ObjectAnimator animator = ObjectAnimator.ofFloat(firstTextView, "translationY", firstTranslationStart, firstTranslationEnd);
                animator.setDuration(300);//动画持续300毫秒
                animator.start();

                //第二个TextView起点和终点
                secondTranslationStart = flipped ? scrollDistance : 0;
                secondTranslationEnd = flipped ? 0 : -scrollDistance;

                //第二个TextView
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(secondTextView, "translationY", secondTranslationStart, secondTranslationEnd);
                animator1.setDuration(300);
                animator1.start();

                //3秒之后再次执行
                handler.postDelayed(scrollRunnable, 3000);


            }

        };

    }

    /**
     * 停止轮播
     */
    public void stopScroll() {
        // Pending runs are dropped and running is cleared, so a later startScroll posts again. An
        // animation already started still finishes.
        handler.removeCallbacks(scrollRunnable);
        running = false;
    }

    /**
     * 封装字符串，#内的内容将会加粗并着色
     */
    private SpannableString buildSpannableText(String text) {
        // Only the first "#...#" pair is styled, and every "#" is removed. Example: "ab#cd#ef"
        // gives "abcdef" with "cd" (indexes 2 to 4) bold and colored. A lone "#" or "##" styles nothing.
        int start = text.indexOf("#");
        if (start == -1) {
            return new SpannableString(text);
        }
        int end = text.indexOf("#", start + 1);

        text = text.replace("#", "");
        if (end == -1) {
            return new SpannableString(text);
        }

        // Removing the opening "#" shifts later characters back one place, so the closing "#"
        // index minus one is the exclusive end in the stripped text.
        end = end - 1;

        SpannableString spannableString = new SpannableString(text);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        int color = getResources().getColor(R.color.themeColor);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 开始轮播
     */
    public void startScroll() {
        // Each call shows texts[0] in the first view but leaves currentIndex and flipped as they
        // were.
        if (texts == null || texts.size() == 0) {
            return;
        }

        //设置初始文本
        firstTextView.setText(buildSpannableText(texts.get(0)));
        //仅有一条消息时不滚动
        if (texts.size() > 1) {
            // The running flag keeps repeated calls from posting a second runnable.
            if (!running) {
                running = true;
                //3秒后开始执行
                handler.postDelayed(scrollRunnable, 3000);
            }
        } else {
            running = false;
        }
    }
}
