/*
 * A custom update prompt built on AlertDialog, with its own layout showing the update text, an
 * update button and a close icon. The update button calls OnCustomDialogListener.executeDownload
 * and then dismisses the dialog. The close icon dismisses an optional update, but for a forced one
 * it leaves the dialog open and calls OnCloseDialogListener instead.
 */
package com.fennoto.policy.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.policy.R;

public class UpdateDialog extends AlertDialog{
    private boolean isMustUpdata=false;
    private Context context;
    private Context mContext;
    private OnCustomDialogListener customDialogListener;
    private OnCloseDialogListener onCloseDialogListener;

    private String mTitle;

    private String mMessage;

    private String mUpdateContent;

    private TextView mUpdateContentTV;

    private Button mCancenBtn;

    private Button mOkButton;

    private String mPosBntName;

    private ImageView noWifiIV;


    public UpdateDialog(Context context, String updateContent,
                              OnCustomDialogListener customDialogListener, OnCloseDialogListener closeDialogListener,  boolean isMustUpdata) {
        super(context);
        this.mUpdateContent = updateContent;
        this.customDialogListener = customDialogListener;
        this.onCloseDialogListener = closeDialogListener;
        this.isMustUpdata=isMustUpdata;
        this.context=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        //设置dialog的width
        Window dialogWindow = this.getWindow();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog takes 82% of the screen width, so a 1080-pixel screen gives 885 after
        // truncation.
        p.width = (int) (d.getWidth() * 0.82); // 宽度设置为屏幕的0.82
        dialogWindow.setAttributes(p);
        // The transparent window background means only the layout's own background is drawn.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);

        mUpdateContentTV=(TextView)findViewById(R.id.update_content);
        TextView updateButton=(TextView)findViewById(R.id.update_dialog_bnt);
        ImageView close= (ImageView) findViewById(R.id.close_img);
        // mUpdateContent comes from the constructor; a null value leaves the text view empty.
        mUpdateContentTV.setText(mUpdateContent);

        updateButton.setOnClickListener(clickListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMustUpdata){
                    // The dialog is not dismissed here, so a forced update cannot be closed from
                    // this icon.
                    onCloseDialogListener.onCloseDialogListener();
                }else{
                    dismiss();
                }
            }
        });
    }

    /**
     * Returning false without calling super skips Dialog's own touch handling, including
     * cancelling when the user touches outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, so the download starts while this dialog is still
            // showing.
            customDialogListener.executeDownload();
            dismiss();
        }
    };

    public interface OnCustomDialogListener {
        void executeDownload();

    }

    public interface OnCloseDialogListener {
        void onCloseDialogListener();
    }
}
