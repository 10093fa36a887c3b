/*
 * Shows the "mine" profile page and switches its header, shortcut icons and entrances between
 * three account roles. Each time the fragment resumes with a stored token, loadUserInfo fetches
 * the profile, saves its userType to PrefsStore and passes the profile to updateUserInfoView. That
 * method reads the type back into the userType field and redraws the views; the service-provider
 * role also triggers loadOrderCount for a badge. One shared click listener dispatches on view id
 * and, for most items, opens a web page built from AppConfig.POLICY_URL plus a hash route and a
 * query string, often branching on userType. Until a profile has loaded, userType is null and the
 * items that depend on the role do nothing.
 */
package com.fennoto.policy.page.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.fennoto.policy.AppConfig;
import com.fennoto.policy.JpushLoginHelper;
import com.fennoto.policy.R;
import com.fennoto.policy.dialog.CompleteInfoTip;
import com.fennoto.policy.dialog.CustomerMgrDialog;
import com.fennoto.policy.dialog.PolicyMatchChecker;
import com.fennoto.policy.dialog.TokenUploader;
import com.fennoto.policy.page.BaseActivity;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.UserInfoBean;
import com.fennoto.policy.utils.AnalyticsUtils;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.PermissionUtils;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.view.ProgressDialog2;
import com.king.zxing.CaptureActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import okhttp3.Call;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
    private View rootView;
    private LinearLayout mineLoginLl, headerLl, entLl, bottomLl;
    private ImageView headPictureImg;
    private TextView titleTv, contactsTv, entNameTv;
    /**
     * Captured in onCreateView and used as the context for PrefsStore, requests, intents and
     * analytics.
     */
    private FragmentActivity hostActivity;
    /**
     * Created once in initViews and shared by both network requests, which show it before sending
     * and dismiss it afterwards.
     */
    private ProgressDialog2 loadingDialog;
    private ImageView mineTop1, mineTop2, mineTop3;
    /**
     * Badge on the service-provider order entrance; only loadOrderCount changes its text and
     * visibility.
     */
    private TextView orderRedDotTv;
    /**
     * One entrance whose background and click target change with the role: customer list for type
     * 1, customer manager for type 2 when bound, and orders for type 3.
     */
    private RelativeLayout customerEndManagerImg;
    /**
     * updateUserInfoView shows entPartEntranceContainer only for userType "2" and hides it for "1"
     * and "3".
     */
    private View entPartEntranceContainer, ent1Rl, ent2Rl, ent3Rl, commonLl, iconMineFixed1Rl, iconMineFixed2Rl,
            iconMineFixed3Rl, iconMineFixed4Rl, bottomSettingLl, iconMineFixed5Rl, iconMineFixed6Rl;
    /**
     * Last profile parsed by loadUserInfo. It stays null until a reply with data arrives, and a
     * later reply without data does not clear it.
     */
    private UserInfoBean userInfo;
    /**
     * Role code copied from PrefsStore by updateUserInfoView; "1", "2" and "3" select the manager,
     * enterprise and service-provider layouts. It is null until the first profile is shown, and
     * the click listener branches on it.
     */
    private String userType;
    /**
     * Kept in a field so that repeated profile loads construct this dialog at most once per
     * fragment instance.
     */
    private CustomerMgrDialog bindTipDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the Fragment framework attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        hostActivity = getActivity();
        // initViews must run before setClickListeners, which attaches the listener to the fields
        // filled here; in the other order those fields would still be null.
        initViews();
        initData();
        setClickListeners();
        return rootView;
    }

    private void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a stored token no request is made and the views keep their layout defaults.
        // Because this runs on every resume, role, names and badge are reloaded whenever the user
        // comes back to this page.
        if (!TextUtils.isEmpty(PrefsStore.getEncrypted(hostActivity, "token"))) {
            loadUserInfo();
        }
    }

    private void updateUserInfoView(UserInfoBean info) {
        // The token can be cleared while the profile request is in flight; in that case nothing is
        // redrawn.
        if (TextUtils.isEmpty(PrefsStore.getEncrypted(hostActivity, "token"))) {
            return;
        }
        // The type is read from PrefsStore rather than from info, which relies on loadUserInfo
        // having saved info.data.userType just before this call. A value other than "1", "2" or
        // "3" matches no branch and leaves the views unchanged.
        userType = PrefsStore.getEncrypted(hostActivity, "userType");
        if ("1".equals(userType)) {
            // The display name falls back to the mobile number when username is null or empty;
            // each branch applies the same rule.
            if (TextUtils.isEmpty(info.data.username)) {
                contactsTv.setText(info.data.mobile);
            } else {
                contactsTv.setText(info.data.username);
            }
            entNameTv.setText("客户经理");
            mineTop1.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.manage_1));
            mineTop2.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.manage_2));
            mineTop3.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.manage_3));
            customerEndManagerImg.setVisibility(View.VISIBLE);
            customerEndManagerImg.setBackground(getActivity().getResources().getDrawable(R.mipmap.my_customs_img));
            entPartEntranceContainer.setVisibility(View.GONE);
        } else if ("2".equals(userType)) {
            if (TextUtils.isEmpty(info.data.username)) {
                contactsTv.setText(info.data.mobile);
            } else {
                contactsTv.setText(info.data.username);
            }
            // Enterprise users see their company name, or a generic role label when it is null or
            // empty.
            if (TextUtils.isEmpty(info.data.companyName)){
                entNameTv.setText("企业用户");
            } else {
                entNameTv.setText(info.data.companyName);
            }
            mineTop1.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ent_top_1));
            mineTop2.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ent_top_2));
            mineTop3.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ent_top_3));
            // The customer-manager entrance appears only when bind is "1"; for any other value it
            // is removed from the layout.
            if (info.data.bind.equals("1")) {
                customerEndManagerImg.setVisibility(View.VISIBLE);
                customerEndManagerImg.setBackground(getActivity().getResources().getDrawable(R.mipmap.my_customer_manager));
            } else {
                customerEndManagerImg.setVisibility(View.GONE);
            }
            entPartEntranceContainer.setVisibility(View.VISIBLE);
            // When the account is bound and bindTip is "0", the dialog is constructed; the null
            // check stops later resumes from constructing another.
            if (info.data.bind.equals("1") && info.data.bindTip.equals("0")) {
                if (bindTipDialog == null) {
                    bindTipDialog = new CustomerMgrDialog(getActivity());
                }
            }
        } else if ("3".equals(userType)) {
            // Starts a separate asynchronous request whose reply touches only the badge, so it
            // does not wait for the rest of this branch.
            loadOrderCount();
            if (TextUtils.isEmpty(info.data.username)) {
                contactsTv.setText(info.data.mobile);
            } else {
                contactsTv.setText(info.data.username);
            }
            entNameTv.setText("服务商");
            mineTop1.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.manage_1));
            mineTop2.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.manage_2));
            mineTop3.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.manage_3));
            customerEndManagerImg.setVisibility(View.VISIBLE);
            customerEndManagerImg.setBackground(getActivity().getResources().getDrawable(R.mipmap.my_order_img));
            entPartEntranceContainer.setVisibility(View.GONE);
        }
    }

    private void loadOrderCount() {
        HashMap<String, Object> map = new HashMap<>();
        // Posts an empty body with request id 0; the reply's data array is expected to carry the
        // count in its first element.
        ApiHelper.postJsonWithId(hostActivity, AppConfig.PARENT_STATUS_COUNT_URL, map, 0, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Shares loadingDialog with loadUserInfo, so either request can show or hide it.
                loadingDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are only logged, so the badge keeps whatever state it had.
                LogUtils.log("dbg", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("dbg getParentStatusCount", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray data = obj.getJSONArray("data");
                    if (data != null) {
                        // A missing "data" key or an empty array throws JSONException, which is
                        // caught below and leaves the badge as it was.
                        int count = data.getJSONObject(0).getInt("count");
                        // Example: a count of 0 or below hides the badge, 150 shows "99+", and 7
                        // shows "7".
                        if (count <= 0) {
                            orderRedDotTv.setVisibility(View.GONE);
                        } else if (count > 99) {
                            orderRedDotTv.setVisibility(View.VISIBLE);
                            orderRedDotTv.setText("99+");
                        } else {
                            orderRedDotTv.setVisibility(View.VISIBLE);
                            orderRedDotTv.setText(String.valueOf(count));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initViews() {
        // Built here once rather than per request so both request callbacks show and dismiss the
        // same dialog.
        loadingDialog = new ProgressDialog2(hostActivity);
        mineLoginLl = rootView.findViewById(R.id.mine_login_ll);
        headPictureImg = rootView.findViewById(R.id.img_head_picture);
        contactsTv = rootView.findViewById(R.id.tv_contacts);
        entNameTv = rootView.findViewById(R.id.tv_entName);
        mineTop1 = rootView.findViewById(R.id.mine_top_1);
        mineTop2 = rootView.findViewById(R.id.mine_top_2);
        mineTop3 = rootView.findViewById(R.id.mine_top_3);
        customerEndManagerImg = rootView.findViewById(R.id.customer_end_manager_img);
        orderRedDotTv = rootView.findViewById(R.id.order_red_dot_tv);
        entPartEntranceContainer = rootView.findViewById(R.id.ent_part_entrance_container);
        ent1Rl = rootView.findViewById(R.id.ent_1_rl);
        ent2Rl = rootView.findViewById(R.id.ent_2_rl);
        ent3Rl = rootView.findViewById(R.id.ent_3_rl);
        commonLl = rootView.findViewById(R.id.common_ll);
        iconMineFixed1Rl = rootView.findViewById(R.id.icon_mine_fixed_1_rl);
        iconMineFixed2Rl = rootView.findViewById(R.id.icon_mine_fixed_2_rl);
        iconMineFixed3Rl = rootView.findViewById(R.id.icon_mine_fixed_3_rl);
        iconMineFixed4Rl = rootView.findViewById(R.id.icon_mine_fixed_4_rl);
        bottomSettingLl = rootView.findViewById(R.id.bottom_setting_ll);
        iconMineFixed5Rl = rootView.findViewById(R.id.icon_mine_fixed_5_rl);
        iconMineFixed6Rl = rootView.findViewById(R.id.icon_mine_fixed_6_rl);
    }

    /**
     * Every clickable item shares menuClickListener, which tells them apart by view id.
     */
    private void setClickListeners() {
        mineTop1.setOnClickListener(menuClickListener);
        mineTop2.setOnClickListener(menuClickListener);
        mineTop3.setOnClickListener(menuClickListener);
        customerEndManagerImg.setOnClickListener(menuClickListener);
        ent1Rl.setOnClickListener(menuClickListener);
        ent2Rl.setOnClickListener(menuClickListener);
        ent3Rl.setOnClickListener(menuClickListener);
        iconMineFixed1Rl.setOnClickListener(menuClickListener);
        iconMineFixed2Rl.setOnClickListener(menuClickListener);
        iconMineFixed3Rl.setOnClickListener(menuClickListener);
        iconMineFixed4Rl.setOnClickListener(menuClickListener);
        iconMineFixed5Rl.setOnClickListener(menuClickListener);
        iconMineFixed6Rl.setOnClickListener(menuClickListener);
    }

    /**
     * Each case builds a URL, puts it in an Intent under the "url" extra, starts the activity and
     * logs an analytics event. Cases that depend on the role check the userType field and act only
     * for "1", "2" or "3".
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            Map map = null;
            String url = null;
            switch (v.getId()) {
                case R.id.ent_1_rl:     //完善企业信息/企业信息
                    // The event is logged before the token check, so taps by signed-out users are
                    // counted too.
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-企业用户-完善企业信息点击");
                    if (TextUtils.isEmpty(PrefsStore.getEncrypted(hostActivity, "token"))) {
                        // When signed out, a JpushLoginHelper is constructed with the activity and
                        // the tap opens nothing else.
                        new JpushLoginHelper(getActivity());
                        return;
                    }
                    // Only isVerify "1" opens the read-only enterprise page. Any other value,
                    // including null or no profile yet (still loading, or its request failed),
                    // opens the editor.
                    if (userInfo == null || !"1".equals(userInfo.data.isVerify)) {
                        url = AppConfig.POLICY_URL + "/#/EditEnterpriseInfo?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        url = AppConfig.POLICY_URL + "/#/EnterpriseInfo?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                    break;
                case R.id.icon_mine_fixed_1_rl:     //问题反馈
                    url = AppConfig.POLICY_URL + "/#/QuestionFeedback?" + ApiHelper.buildCommonQuery();
                    intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-问题反馈点击");
                    break;
                case R.id.icon_mine_fixed_2_rl:     //银行活动
                    url = AppConfig.POLICY_URL + "/#/BankActivityList?" + ApiHelper.buildCommonQuery();
                    intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-银行活动点击");
                    break;
                case R.id.icon_mine_fixed_3_rl:     //在线客服
                    // The only entry that uses WebViewActivity and a fixed URL without the common
                    // query string.
                    url = AppConfig.CUSTOMER_SERVICE_URL;
                    intent = new Intent(hostActivity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-在线客服点击");
                    break;
                case R.id.icon_mine_fixed_4_rl:     //扫一扫
                    // If the camera permission check fails, nothing is opened here. The scan
                    // starts through the host activity so the result goes back to the activity, not
                    // this fragment, with AppConfig.CURRENT_MODE as the request code. The cast
                    // requires the host to be a BaseActivity.
                    if (PermissionUtils.checkCameraPermission(getActivity())) {
                        intent = new Intent(hostActivity, CaptureActivity.class);
                        ((BaseActivity)hostActivity).startActivityForResult(intent, AppConfig.CURRENT_MODE);
                    }
                    break;
                case R.id.icon_mine_fixed_5_rl:     //设置
                    url = AppConfig.POLICY_URL + "/#/logOut?" + ApiHelper.buildCommonQuery();
                    intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-设置点击");
                    break;
                case R.id.icon_mine_fixed_6_rl:     //关于我们
                    url = AppConfig.POLICY_URL + "/#/aboutMe?" + ApiHelper.buildCommonQuery();
                    intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-关于我们点击");
                    break;
                case R.id.ent_3_rl:     //浏览记录
                    // TreeMap keeps its keys sorted, so the map iterates "id" before "userId";
                    // both carry the same stored user id.
                    map = new TreeMap();
                    map.put("userId", PrefsStore.getEncrypted(hostActivity, "id"));
                    map.put("id", PrefsStore.getEncrypted(hostActivity, "id"));
                    url = AppConfig.POLICY_URL + "/#/PolicyBidHistory?" + ApiHelper.buildParamString(map);
                    intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-企业用户-浏览记录点击");
                    break;
                case R.id.mine_top_1:       //我的订单/我的收藏
                    // Type "2" opens the order list, while "1" and "3" open the same collection
                    // page and differ only in the analytics label.
                    if ("2".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/usersOrders?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-企业用户-我的订单点击");
                    } else if ("1".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/myAppCollection?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-客户经理-我的收藏点击");
                    } else if ("3".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/myAppCollection?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-服务商-我的收藏点击");
                    }
                    break;
                case R.id.mine_top_2:       //我的主页/精准匹配/服务商主页
                    // Types "1" and "3" pass the stored userType and id as parameters to their
                    // home pages, while type "2" goes through showVerifyDialog instead.
                    if ("1".equals(userType)) {
                        map = new TreeMap();
                        map.put("userType", PrefsStore.getEncrypted(hostActivity, "userType"));
                        map.put("userId", PrefsStore.getEncrypted(hostActivity, "id"));
                        url = AppConfig.POLICY_URL + "/#/managerUserCenter?" + ApiHelper.buildParamString(map);
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-客户经理-我的主页点击");
                    } else if ("2".equals(userType)) {
                        showVerifyDialog();
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-企业用户-我的精准匹配点击");
                    } else if ("3".equals(userType)) {
                        map = new TreeMap();
                        map.put("userType", PrefsStore.getEncrypted(hostActivity, "userType"));
                        map.put("userId", PrefsStore.getEncrypted(hostActivity, "id"));
                        url = AppConfig.POLICY_URL + "/#/serviceProvider?" + ApiHelper.buildParamString(map);
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-服务商-服务商主页点击");
                    }
                    break;
                case R.id.mine_top_3:       //专属二维码/我的收藏
                    if ("1".equals(userType)) {
                        map = new TreeMap();
                        // The QR page receives the stored user id under the key managerId.
                        map.put("managerId", PrefsStore.getEncrypted(hostActivity, "id"));
                        url = AppConfig.POLICY_URL + "/#/MineQRCode?" + ApiHelper.buildParamString(map);
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        hostActivity.startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-客户经理-专属二维码点击");
                    } else if ("3".equals(userType)) {
                        // Service providers get a placeholder route here in place of a QR page.
                        url = AppConfig.POLICY_URL + "/#/comingSoon?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        hostActivity.startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-服务商-专属二维码点击");
                    } else if ("2".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/myAppCollection?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-企业用户-我的收藏点击");
                    }
                    break;
                case R.id.customer_end_manager_img:     //我的客户/我的客户经理/我的订单
                    // The targets match the background that updateUserInfoView sets for each role
                    // on this same view.
                    if ("1".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/ClientList?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-客户经理-我的客户点击");
                    } else if ("2".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/myCustomerMgr?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-企业用户-我的客户经理点击");
                    }else if ("3".equals(userType)) {
                        url = AppConfig.POLICY_URL + "/#/serveOrderList?" + ApiHelper.buildCommonQuery();
                        intent = new Intent(hostActivity, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        AnalyticsUtils.onEvent(hostActivity.getApplicationContext(), "企业慧点APP-我的-服务商-我的订单点击");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void loadUserInfo() {
        Map<String, Object> map = new HashMap<>();
        // The stored token goes in the request body; onResume calls this only when it is
        // non-empty.
        map.put("token", PrefsStore.getEncrypted(hostActivity, "token"));
        ApiHelper.postJsonWithId(hostActivity, AppConfig.USER_INFO_URL, map, 0, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                loadingDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures are only logged; the page keeps the last profile and layout it showed.
                LogUtils.log("dbg", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("dbg userInfo", response);
                Gson gson = new Gson();
                // Gson returns null for an empty body, which the check below also covers.
                UserInfoBean bean = gson.fromJson(response, UserInfoBean.class);
                // A reply without data (an expired token, say) keeps the page and the last profile.
                if (bean == null || bean.data == null) {
                    return;
                }
                userInfo = bean;
                // Must be saved before updateUserInfoView, which reads the type back from
                // PrefsStore rather than from the bean.
                PrefsStore.saveEncrypted(hostActivity, "userType", userInfo.data.userType);
                updateUserInfoView(userInfo);
            }
        });
    }

    /**
     * Share callbacks: only onStart does more than log, constructing a TokenUploader with the host
     * activity; result, error and cancel are only logged.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.log("dbg", "onStart");
            new TokenUploader(hostActivity);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.log("dbg", "onResult");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.log("dbg", "onError");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.log("dbg", "onCancel");
        }
    };

    /**
     * Reached only when userType is "2". That field is set only inside updateUserInfoView, which
     * runs after userInfo has been assigned, so userInfo is non-null here. An isVerify of "0"
     * constructs CompleteInfoTip; any other value, null included, constructs PolicyMatchChecker.
     */
    private void showVerifyDialog() {
        if ("0".equals(userInfo.data.isVerify)) {
            new CompleteInfoTip(getActivity());
        } else {
            new PolicyMatchChecker(getActivity());
        }
    }
}
