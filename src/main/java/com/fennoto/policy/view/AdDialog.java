/*
 * Shows an advertising image in a dialog 90% of the screen width over a transparent window
 * background. onCreate uses the constructor's drawable when one was given, and otherwise loads
 * AppConfig.SERVER_URL plus imageUrl with Glide. Tapping the image runs the download callback and
 * dismisses. Tapping the close image runs the close callback, if any, and dismisses. The fields
 * onCreate reads are set by the constructors, and the layout is built once, on first show.
 */
package com.fennoto.policy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;

import com.bumptech.glide.Glide;

public class AdDialog extends AlertDialog {

    private ImageView adCloseView;
    private TextView titleView;
    private String label;

    private Button confirmButton;
    private Drawable imageDrawable;
    private String imageUrl;
    private Context context;
    private boolean forceDownload = false;
    private Button downloadButton;

    public interface OnDownloadCallback {
        public void executeDownload();
    }

    public interface OnAdCloseCallback {
        public void onClose();
    }

    private OnDownloadCallback downloadListener;
    private OnAdCloseCallback closeListener;

    /**
     * imageUrl is a relative path; onCreate prefixes it with AppConfig.SERVER_URL before handing
     * it to Glide.
     */
    public AdDialog(Context context, String imageUrl, OnDownloadCallback downloadListener) {
        super(context);
        this.imageUrl = imageUrl;
        this.downloadListener = downloadListener;
        this.context = context;
    }

    public AdDialog(Context context, Drawable imageDrawable, OnDownloadCallback downloadListener) {
        super(context);
        this.imageDrawable = imageDrawable;
        this.downloadListener = downloadListener;
        this.context = context;
    }

    /**
     * Only this constructor sets closeListener; with the others the close image just dismisses.
     */
    public AdDialog(Context context, Drawable imageDrawable, OnDownloadCallback downloadListener, OnAdCloseCallback closeListener) {
        super(context);
        this.imageDrawable = imageDrawable;
        this.downloadListener = downloadListener;
        this.context = context;
        this.closeListener = closeListener;
    }


    public AdDialog(Context context, String label, OnDownloadCallback downloadListener, boolean forceDownload) {
        super(context);
        this.label = label;
        this.downloadListener = downloadListener;
        this.forceDownload = forceDownload;
        this.context = context;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_ad);
        Window dialogWindow = getWindow();
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Example: on a 1080 px wide display the dialog window becomes 972 px wide.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕0.9
        dialogWindow.setAttributes(p); // 设置生效
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        ImageView imageView = (ImageView) findViewById(R.id.ad_img);
        ImageView adCloseImg = (ImageView) findViewById(R.id.ad_close_img);
        // A drawable takes precedence over the URL; Glide runs only when no drawable was passed.
        if (imageDrawable == null) {
            Glide.with(context).load(AppConfig.SERVER_URL + imageUrl).into(imageView);
        } else {
            imageView.setImageDrawable(imageDrawable);
        }

        imageView.setOnClickListener(adClickListener);
        adCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close callback runs before dismiss, while the dialog is still showing.
                if (closeListener != null) {
                    closeListener.onClose();
                }
                dismiss();
            }
        });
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
     * The callback is called with no null check, so the download listener passed to the
     * constructor must be non-null before the image is tapped.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            downloadListener.executeDownload();
            dismiss();
        }
    };


}
