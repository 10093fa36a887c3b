/*
 * Shows an image dialog as soon as the class is constructed and reports each dismissal to the
 * server. Both AdDialog callbacks call uploadUserData. The action button first opens the
 * customer-management web page. The context given to the constructor is kept for the dialog, the
 * page launch and the request.
 */
package com.fennoto.policy.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.view.AdDialog;

import okhttp3.Call;

import java.util.HashMap;

public class CustomerMgrDialog {
    private Context context;

    public CustomerMgrDialog(Context context) {
        this.context = context;
        showCustomerDialog();
    }

    /**
     * Posts an empty parameter map to the close-bind-tip address. The response is only logged and
     * errors are ignored, so the dialog flow does not depend on the outcome.
     */
    private void uploadUserData() {
        HashMap<String, Object> params = new HashMap<>();
        ApiHelper.postJson(context, AppConfig.CLOSE_BIND_TIP_URL, params, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.logInfo("czf", response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 显示客户管理dialog
     */
    private void showCustomerDialog() {
        Drawable customerDialogDrawable = context.getResources().getDrawable(R.mipmap.dialog_img);
        AlertDialog customerDialog = new AdDialog(context, customerDialogDrawable, new AdDialog.OnDownloadCallback() {
            @Override
            public void executeDownload() {
                String url = AppConfig.POLICY_URL + "/#/myCustomerMgr?" + ApiHelper.buildCommonQuery();
                Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
                uploadUserData();
            }
        }, new AdDialog.OnAdCloseCallback() {
            @Override
            public void onClose() {
                uploadUserData();
            }
        });
        // With cancel disabled, the back key and outside touches cannot close the dialog. That
        // leaves the two callbacks, each of which sends the request.
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

}
