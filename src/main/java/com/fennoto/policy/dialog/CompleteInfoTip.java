/*
 * Shows a prompt saying the user's information is incomplete. Choosing the confirm button opens
 * the enterprise-info editing page in WebViewNoTitleActivity, with the page address passed as the
 * "url" extra.
 */
package com.fennoto.policy.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.view.DialogHelper;

/**
 * 前往完善信息弹窗组件
 */

public class CompleteInfoTip {
    public CompleteInfoTip(final Context context){
        new DialogHelper().showCustomDialog(context, "温馨提示", "您还未完善信息,完善后才可使用此功能", "去完善", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page address is the policy site root plus a hash route plus the shared query
                // from ApiHelper, so this web page gets the same common parameters as the other
                // screens.
                String url = AppConfig.POLICY_URL + "/#/EditEnterpriseInfo?" + ApiHelper.buildCommonQuery();
                Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                intent.putExtra("url",url);
                context.startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
}
