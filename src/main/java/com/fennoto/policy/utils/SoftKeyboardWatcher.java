/*
 * Infers keyboard visibility from layout passes of the decor view and reports only changes.
 * Listeners therefore hear once per show and once per hide, not on every layout.
 */
package com.fennoto.policy.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：可见区域比根视图矮出 1/4 以上即视为键盘弹出
 */
public class SoftKeyboardWatcher {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    public static void listenKeyboard(Activity activity, final KeyboardListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                // The keyboard height is the part of the root below the visible frame. On a
                // 2000-pixel root with the frame ending at 1200 that is 800, above the 500
                // threshold, so the keyboard counts as shown.
                int keyboardHeight = rootView.getHeight() - rect.bottom;
                boolean nowShown = keyboardHeight > rootView.getHeight() / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (shown) {
                        listener.onKeyboardShown(keyboardHeight);
                    } else {
                        listener.onKeyboardHidden(keyboardHeight);
                    }
                }
            }
        });
    }
}
