/*
 * Checks with the server whether an order reminder is due and, if so, shows an image dialog that
 * leads to the service order list. Construction starts checkOrderTip. A data.isTip of "1" calls
 * showOrderDialog. Either dialog button then calls markOrderTipRead and records an analytics
 * event, and the event name tells the two buttons apart.
 */
package com.fennoto.policy.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.utils.AnalyticsUtils;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.view.AdDialog;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrderTip {
    private Context context;

    public ServiceOrderTip(Context context) {
        this.context = context;
        checkOrderTip();
    }

    /**
     * 检查是否需要弹出dialog提示
     */
    private void checkOrderTip() {
        HashMap<String, Object> params = new HashMap<>();
        ApiHelper.postJson(context, AppConfig.ORDER_TIP_URL, params, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.logInfo("czf serviceOrderTip_url", response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String isTip = jsonObject.getJSONObject("data").getString("isTip");
                    // Only the string "1" shows the dialog; any other value shows nothing. A
                    // missing "data" or "isTip" ends in the catch block instead.
                    if ("1".equals(isTip)) {
                        showOrderDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logError("czf", "onError" + e.toString());
            }
        });
    }

    /**
     * Tells the server the reminder was handled by posting an empty body to the close-order-tip
     * address. The outcome is ignored, so a failed call is never shown to the user.
     */
    private void markOrderTipRead() {
        HashMap<String, Object> params = new HashMap<>();
        ApiHelper.postJson(context, AppConfig.CLOSE_ORDER_TIP_URL, params, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 显示订单提醒弹窗
     */
    private void showOrderDialog() {
        Drawable orderDrawable = context.getResources().getDrawable(R.mipmap.order_img);
        AlertDialog orderDialog = new AdDialog(context, orderDrawable, new AdDialog.OnDownloadCallback() {
            @Override
            public void executeDownload() {
                String url = AppConfig.POLICY_URL + "/#/serveOrderList?" + ApiHelper.buildCommonQuery();
                Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
                markOrderTipRead();
                AnalyticsUtils.onEvent(context.getApplicationContext(), "企业慧点APP-首页-订单弹窗处理按钮点击量");
            }
        }, new AdDialog.OnAdCloseCallback() {
            @Override
            public void onClose() {
                markOrderTipRead();
                AnalyticsUtils.onEvent(context.getApplicationContext(), "企业慧点APP-首页-订单弹窗关闭按钮点击量");
            }
        });
        // Disabling cancel stops the back key and outside touches from closing the dialog. The two
        // callbacks, each of which marks the tip read, are the remaining paths.
        orderDialog.setCancelable(false);
        orderDialog.show();
    }
}
