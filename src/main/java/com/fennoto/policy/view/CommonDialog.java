/*
 * Shows a confirm/cancel dialog with a title, scrollable content and two buttons, filled from
 * constructor arguments. The shorter constructors chain down to the last one with defaults: title
 * "提示", empty content, buttons "同意" and "不同意", and no callbacks. setWidthRatio, setDialogTitle and
 * setContentHeight return this for chaining and are read only in onCreate, so they take effect
 * only when called before the first show. Each button runs its callback, when set, and then
 * dismisses.
 */
package com.fennoto.policy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.policy.R;
import com.fennoto.policy.utils.ToastUtils;

public class CommonDialog extends AlertDialog {

    public interface OnConfirmCallback {
        public void onConfirm();
    }

    public interface OnCancelCallback {
        public void onCancel();
    }

    private String title;
    private String content;
    private String okText;
    private String cancelText;

    private Button okButton;
    private Button cancelButton;
    private ImageView iconView;
    private TextView contentView;
    private Context context;
    /**
     * Fraction of the display width given to the window. Example: 0.75 on a 1080 px display gives
     * 810 px.
     */
    private float widthRatio = 0.75f;
    /**
     * Zero keeps the ScrollView height from the layout. Any other value goes through
     * ToastUtils.dp2px and fixes that height.
     */
    private int contentHeight;
    private boolean cancelable = false;

    private OnConfirmCallback okListener;
    private OnCancelCallback cancelListener;

    public CommonDialog(Context context) {
        this(context, "提示");
    }

    public CommonDialog(Context context, String title) {
        this(context, title, "");
    }

    public CommonDialog(Context context, String title, String content) {
        this(context, title, content, "同意");
    }

    public CommonDialog(Context context, String title, String content, String okText) {
        this(context, title, content, okText, "不同意");
    }

    public CommonDialog(Context context, String title, String content, String okText, String cancelText) {
        this(context, title, content, okText, cancelText, null);
    }

    public CommonDialog(Context context, String title, String content, String okText, String cancelText, OnConfirmCallback okListener) {
        this(context, title, content, okText, cancelText, okListener, null);
    }

    public CommonDialog(Context context, String title, String content, String okText, String cancelText, OnConfirmCallback okListener, OnCancelCallback cancelListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.cancelText = cancelText;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_dialog);
        //根据屏幕宽度，调整dialog宽度
        Window dialogWindow = getWindow();
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth() * widthRatio); // 宽度按比例设置
        dialogWindow.setAttributes(p); // 设置生效
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);


        if (contentHeight != 0) {
            View scrollView = this.findViewById(R.id.ScrollView);
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = ToastUtils.dp2px(contentHeight);
            scrollView.setLayoutParams(layoutParams);
        }

        // TextUtils.isEmpty is true for null or "", so either one keeps the layout's own title
        // text.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = this.findViewById(R.id.dialog_title_tv);
            titleView.setText(title);
        }

        // Content and button labels are applied on every create, even when the content is empty.
        contentView = this.findViewById(R.id.umeng_update_content);
        okButton = this.findViewById(R.id.umeng_update_id_ok);
        okButton.setText(okText);
        cancelButton = this.findViewById(R.id.umeng_update_id_cancel);
        cancelButton.setText(cancelText);

        contentView.setText(content);

        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

    }

    public CommonDialog setWidthRatio(float ratio) {
        widthRatio = ratio;
        return this;
    }

    /**
     * The title is only stored here; a dialog whose onCreate has already run keeps its old title.
     */
    public CommonDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContentHeight(int hrigh) {
        this.contentHeight = hrigh;
        return this;
    }

    /**
     * Returning false skips Dialog's own touch handling, so a tap outside the window does not
     * cancel the dialog through this path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The callback runs before dismiss, while the dialog is still showing; with no callback the
     * button only closes the dialog.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (okListener != null) {
                okListener.onConfirm();
            }
            dismiss();
        }
    };

    /**
     * Mirrors the confirm handler for the cancel button and its optional callback.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        }
    };

}
