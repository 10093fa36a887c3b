/*
 * Builds and immediately shows standard androidx AlertDialogs, then tints their buttons with
 * R.color.themeColor. The class holds no state, and each method returns nothing, so callers react
 * only through the DialogInterface listeners they pass in. Pressing any button closes the dialog,
 * which is AlertDialog's default behavior.
 */
package com.fennoto.policy.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fennoto.policy.R;

public class DialogHelper {

    /**
     * The cancel button has no listener, so pressing it only dismisses the dialog.
     */
    public void showConfirmCancelDialog(Context context, String title, String content, DialogInterface.OnClickListener confirmListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", confirmListener)
                .setNegativeButton("取消", null)
                .show();
        // getButton works only after show() has created the dialog's views, which is why tinting
        // comes after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
    }

    /**
     * Only a positive button is added here.
     */
    public void showConfirmDialog(Context context, String title, String content, DialogInterface.OnClickListener confirmListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", confirmListener)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so one of
     * the two buttons must be pressed.
     */
    public void showCustomDialog(Context context, String title, String content, String confirmText, String cancelText, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(false)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
    }

    /**
     * Same as showConfirmDialog but with the fixed title "温馨提示".
     */
    public void showWarningDialog(Context context, String warningText, DialogInterface.OnClickListener confirmListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(warningText)
                .setPositiveButton("确定", confirmListener)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.themeColor));
    }
}
