/*
 * Asks the server whether the user has already run a policy match and routes on the answer.
 * Constructing the class sends the request at once. onResponse reads data.isDoMatch and either
 * opens the match result page or shows a prompt whose confirm button opens the enterprise-info
 * editing page. Parse failures and network errors are only logged, so in those cases the user sees
 * nothing.
 */
package com.fennoto.policy.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.view.DialogHelper;

import okhttp3.Request;
import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyMatchChecker {

    private Context context;

    /**
     * The field is set before checkIsMatched runs because the response callback uses it to build
     * intents and dialogs.
     */
    public PolicyMatchChecker(final Context context) {
        this.context = context;
        checkIsMatched();
    }

    /**
     * 检测是否匹配过
     */
    private void checkIsMatched() {
        HashMap<String, Object> params = new HashMap<>();
        // Sends an empty JSON body with request id 0. The before and after hooks only defer to
        // HttpCallback.
        ApiHelper.postJsonWithId(context, AppConfig.EXACT_MATCH_URL, params, 0, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);

            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject;
                LogUtils.logInfo("czf isDoMatch", response);
                try {
                    jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String isDoMatch = data.getString("isDoMatch");
                    // The comparison is exact and case sensitive. "YES" opens the results and "NO"
                    // prompts for information. Any other value, such as "yes" or an empty string,
                    // falls to the log branch.
                    if ("YES".equals(isDoMatch)) {
                        // 跳转一到匹配的结果
                        String url = AppConfig.POLICY_URL + "/#/policyMatchResultList?" + ApiHelper.buildCommonQuery();
                        Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else if ("NO".equals(isDoMatch)) {
                        // 弹窗提示去完善资料
                        new DialogHelper().showCustomDialog(context, "温馨提示", "请先完善企业信息，有助于了解您的企业情况，更准确地进行政策匹配", "去完善", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = AppConfig.POLICY_URL + "/#/EditEnterpriseInfo?" + ApiHelper.buildCommonQuery();
                                Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        LogUtils.logInfo("czf", "异常返回结果");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures are only logged, and no retry is made.
                LogUtils.logInfo("czf", e.toString());
            }
        });
    }
}
