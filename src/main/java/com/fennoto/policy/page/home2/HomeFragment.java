/*
 * Builds the home screen of the app. On creation it inflates the layout, looks up the views and
 * wires one shared click listener. On each start it sends four independent requests (home index,
 * recommend list, newest tenders and user info), and their callbacks fill the banners, the
 * entrance rows and the list adapters. Most taps build a URL from a base address, a hash route and
 * an ApiHelper parameter string, open it in one of two web view activities and log an analytics
 * event. The selected recommend tab is kept in typeId, which the tab listener, the recommend
 * request and the "more" link all read. The host activity is cast to MainActivity for the loading,
 * status bar and scan calls, so this fragment must be hosted there.
 */
package com.fennoto.policy.page.home2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.dialog.ServiceOrderTip;
import com.fennoto.policy.page.MainActivity;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.BannerBean;
import com.fennoto.policy.page.bean.BidLsitBean;
import com.fennoto.policy.page.bean.DataBean;
import com.fennoto.policy.page.bean.HomeBean;
import com.fennoto.policy.page.bean.HomeRecommendListBean;
import com.fennoto.policy.page.bean.UserInfoBean;
import com.fennoto.policy.page.home.BannerImageAdapter;
import com.fennoto.policy.page.home.BidListAdapter;
import com.fennoto.policy.page.home.CollegeListAdapter;
import com.fennoto.policy.page.home.EntranceBannerAdapter;
import com.fennoto.policy.page.home.HotPolicyBannerAdapter;
import com.fennoto.policy.page.home.RecommendListAdapter;
import com.fennoto.policy.page.home.SingleBannerAdapter;
import com.fennoto.policy.update.CheckUpdateSync;
import com.fennoto.policy.utils.AnalyticsUtils;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.HttpCallback;
import com.fennoto.policy.utils.LogUtils;
import com.fennoto.policy.utils.PermissionUtils;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.utils.VersionUtils;
import com.fennoto.policy.view.CheckboxLayoutCzf;
import com.fennoto.policy.view.MyListView;
import com.fennoto.policy.view.VerticalScrollView;
import com.king.zxing.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.util.BannerUtils;

import com.bumptech.glide.Glide;

import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HomeFragment extends Fragment {

    /**
     * The hosting activity, assigned in onCreateView before initViews runs. Every intent and Glide
     * load here uses it, and several places cast it to MainActivity.
     */
    private Context    context;
    private View       recommendView;
    private View       scanImgView;
    private LinearLayout   searchLayout;
    private LinearLayout   topEntranceLayout;
    private Banner     topBanner;
    // 去投标
    private LinearLayout   bidEntranceLayout;
    // 找政策
    private LinearLayout   policyEntranceLayout;
    private LinearLayout liveStreamingLayout;
    private View liveStreamingView;

    private LinearLayout   liveStreamingBox;
    private LinearLayout serviceEntranceContainer;
    private LinearLayout toolEntranceContainer;
    private Banner     entranceBanner;
    // 找招标
    private View       zbEntranceView;

    private RelativeLayout hotPolicyView;
    private Banner     hotPolicyBanner;
    private View            showPolicyView;
    private View            showBidView;
    private RelativeLayout morePolicyView;
    private ImageView loanImg;
    private ImageView tradeImg;
    private ImageView startupImg;
    private RelativeLayout tenderEntranceView;
    private TextView tenderOnlineText;
    private RelativeLayout collegeView;
    private ImageView smartServiceImg;
    private MyListView collegeListView;
    private ListView listView;
    private BidListAdapter     tenderAdapter;
    private CollegeListAdapter collegeAdapter;
    private RecommendListAdapter recommendAdapter;
    private CheckboxLayoutCzf recommendCheckbox;
    /**
     * The selected recommend tab as a one-based string. It starts at "1" to match tab index 0,
     * which initViews selects.
     */
    private String                          typeId = "1";
    /**
     * Stays null until the first home index request finishes while the installed version name
     * differs from the latest one. After that it is never replaced for this fragment instance.
     */
    private CheckUpdateSync                 updateChecker;
    private RelativeLayout emptyLayout;
    /**
     * The most recent parsed home index reply, overwritten on every response, even one that turns
     * out to have no data.
     */
    private HomeBean homeData;
    /**
     * The most recent parsed user info reply. Only data.bind is read from it, when deciding
     * whether the scan button is visible.
     */
    private UserInfoBean userInfo;
    private VerticalScrollView scrollView;

    /**
     * One listener serves every fixed view on the page and branches on the view id. Ids stacked on
     * one case open the same page. To add a view, add its id here and register it in
     * bindListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.home_znkf_img  : {

                    // The customer service page opens in WebViewActivity, while every other case
                    // in this switch opens WebViewNoTitleActivity.
                    String url = AppConfig.CUSTOMER_SERVICE_URL;
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-智能客服");

                    break;

                } case R.id.home_scan_img  : {

                    // The scanner starts only when the permission check returns true. It is
                    // launched through the activity, so the scan result goes to MainActivity with
                    // request code AppConfig.CURRENT_MODE, not to this fragment.
                    if (PermissionUtils.checkCameraPermission(getActivity())) {

                        Intent intent = new Intent(context, CaptureActivity.class);
                        ((MainActivity) context).startActivityForResult(intent, AppConfig.CURRENT_MODE);
                    }

                    break;

                } case R.id.home_search_ll  :
                  case R.id.home_top_four_entrance_ll: {

                    // The search box and the sticky top bar both open the search page. The map is
                    // passed empty, so the URL keeps the same route-then-query form as every other
                    // link here.
                    Map map = new TreeMap();
                    String url = AppConfig.POLICY_URL + "/#/policySearch" + "?" + ApiHelper.buildParamString(map);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-搜索点击");

                    break;

                } case R.id.home_policy_entrance  :
                  case R.id.show_policy: {

                    // The policy entrance in the page body and the show_policy view lead to the
                    // same policy index page.
                    Map policyMap = new TreeMap();
                    String policyUrl = AppConfig.POLICY_URL + "/#/policyIndex" + "?" + ApiHelper.buildParamString(policyMap);
                    Intent policyIntent = new Intent(context, WebViewNoTitleActivity.class);
                    policyIntent.putExtra("url", policyUrl);
                    startActivity(policyIntent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-政策入口点击");

                    break;

                } case R.id.zb_entrance  :
                  case R.id.home_bid_entrance  :
                  case R.id.show_bid: {

                    // These three ids open the bid index. Unlike the policy links, they are built
                    // on BID_URL.
                    Map bidMap = new TreeMap();
                    String bidUrl = AppConfig.BID_URL + "/#/bidIndex" + "?" + ApiHelper.buildParamString(bidMap);
                    Intent bidIntent = new Intent(context, WebViewNoTitleActivity.class);
                    bidIntent.putExtra("url", bidUrl);
                    startActivity(bidIntent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-招标入口点击");

                    break;

                } case R.id.home_src_1_img  : {

                    // TreeMap keeps its keys sorted, so code always comes before title in the
                    // parameter string, whatever order put is called in.
                    Map src1Map = new TreeMap();
                    src1Map.put("code", "4001");
                    src1Map.put("title", "贷款贴息贴保");
                    String url1 = AppConfig.POLICY_URL + "/#/SearchPolicyListSpecial" + "?" + ApiHelper.buildParamString(src1Map);
                    Intent src1Intent = new Intent(context, WebViewNoTitleActivity.class);
                    src1Intent.putExtra("url", url1);
                    startActivity(src1Intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-贷款贴息贴保点击");

                    break;

                } case R.id.home_src_2_img  : {

                    // Same special list route as the first image. Only the code and title values
                    // sent to the page differ.
                    Map src2Map = new TreeMap();
                    src2Map.put("code", "3002");
                    src2Map.put("title", "贸易行业");
                    String url2 = AppConfig.POLICY_URL + "/#/SearchPolicyListSpecial" + "?" + ApiHelper.buildParamString(src2Map);
                    Intent src2Intent = new Intent(context, WebViewNoTitleActivity.class);
                    src2Intent.putExtra("url", url2);
                    startActivity(src2Intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-贸易业专栏点击");

                    break;

                } case R.id.home_src_3_img  : {

                    Map src3Map = new TreeMap();
                    // Unlike the first two images, this one uses a separate route and sends no
                    // parameters.
                    String url3 = AppConfig.POLICY_URL + "/#/SearchPolicyList_initial" + "?" + ApiHelper.buildParamString(src3Map);
                    Intent src3Intent = new Intent(context, WebViewNoTitleActivity.class);
                    src3Intent.putExtra("url", url3);
                    startActivity(src3Intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-初创业专栏点击");

                    break;

                } case R.id.policy_zl_rl  :  {

                    // This case and the three after it each open a list page for their own section
                    // with an empty parameter map, then log a section-specific event.
                    Map map = new TreeMap();
                    String url = AppConfig.POLICY_URL + "/#/morePolicyList" + "?" + ApiHelper.buildParamString(map);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-政策专栏更多点击");

                    break;

                } case R.id.policy_hot_zl_rl  :  {

                    Map map = new TreeMap();
                    String url = AppConfig.POLICY_URL + "/#/hotPolicyList" + "?" + ApiHelper.buildParamString(map);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-热门政策更多点击");

                    break;

                } case R.id.tender_ent_rl  :  {

                    Map map = new TreeMap();
                    String url = AppConfig.BID_URL + "/#/searchTenderList" + "?" + ApiHelper.buildParamString(map);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-招标更多点击");

                    break;

                } case R.id.content_college_rl  :  {

                    Map college = new TreeMap();
                    String collegeUrl = AppConfig.POLICY_URL + "/#/popularArticles" + "?" + ApiHelper.buildParamString(college);
                    Intent collegeIntent = new Intent(context, WebViewNoTitleActivity.class);
                    collegeIntent.putExtra("url", collegeUrl);
                    startActivity(collegeIntent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-慧点学院更多点击");

                    break;

                } case R.id.content_recommend_rl  :  {

                    Map map = new TreeMap();
                    // The list page receives the stored user type and the current tab. With typeId
                    // "3" the URL carries typeId=3, so the page opens on the tab the user is
                    // looking at.
                    map.put("userType", PrefsStore.getEncrypted(context, "userType"));
                    map.put("typeId", typeId);
                    String url = AppConfig.POLICY_URL + "/#/enterpriseServicesList" + "?" + ApiHelper.buildParamString(map);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-推荐内容更多点击");

                    break;
                }

            }

        }
    };

    /**
     * Must run after initViews, because it calls methods on the fields initViews assigns. Any
     * field still null here would throw. The lint suppression on onCreateView covers this call.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindListeners() {

        smartServiceImg.setOnClickListener(clickListener);
        scanImgView.setOnClickListener(clickListener);
        searchLayout.setOnClickListener(clickListener);
        topEntranceLayout.setOnClickListener(clickListener);
        showPolicyView.setOnClickListener(clickListener);
        showBidView.setOnClickListener(clickListener);
        policyEntranceLayout.setOnClickListener(clickListener);
        bidEntranceLayout.setOnClickListener(clickListener);
        zbEntranceView.setOnClickListener(clickListener);
        hotPolicyView.setOnClickListener(clickListener);
        collegeView.setOnClickListener(clickListener);
        recommendView.setOnClickListener(clickListener);
        // A tab tap updates typeId first and only then requests that tab's list. This lets the
        // recommend callback drop replies for tabs the user has already left.
        recommendCheckbox.setOnChildViewClickLisener(new CheckboxLayoutCzf.OnChildViewClickListener() {

            public void onChildViewClick(View childView) {

                // Only the first checked index is read. Index i maps to typeId i + 1, so the
                // fourth tab (index 3) gives "4". If nothing is checked, typeId keeps its previous
                // value and that same list is requested again.
                ArrayList<Integer> checkedInfo = recommendCheckbox.getCheckdInfo();
                if (checkedInfo.size()!=0){
                    typeId = String.valueOf(checkedInfo.get(0) + 1);
                }
                loadRecommendList(typeId);

                // The event name carries the typeId, so each tab is counted as a separate event.
                AnalyticsUtils.onEvent(context.getApplicationContext(), "企业慧点APP-首页-企业慧点APP-首页-推荐内容切卡点击量-typeId=" + typeId);
            }
        });

        morePolicyView.setOnClickListener(clickListener);
        loanImg.setOnClickListener(clickListener);
        tradeImg.setOnClickListener(clickListener);
        startupImg.setOnClickListener(clickListener);
        tenderEntranceView.setOnClickListener(clickListener);
        // The custom listener attached here drives the sticky bar and the status bar tint. The
        // platform listener set below is only attached on API 23 and above.
        scrollView.setOnScrollListener(scrollListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }

    }
    /**
     * Called with the new and old scroll offsets. Only the new vertical offset t is used.
     */
    private VerticalScrollView.OnScrollChangedListener scrollListener = new VerticalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The offset is converted from pixels to dp before it is compared with 268. Above 268
            // the status bar is tinted and the sticky top entrance bar is shown. At or below it
            // both are reverted. Both calls run on every scroll event, not only when the threshold
            // is crossed.
            if (ToastUtils.px2dp(t)>268){
                ((MainActivity) context).setStatusBarTint(true);
                topEntranceLayout.setVisibility(View.VISIBLE);
            }else {
                ((MainActivity) context).setStatusBarTint(false);
                topEntranceLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Starts four independent requests. The order of their replies is not fixed, and each reply
     * updates only its own section. silent affects only the loading overlay of the home index
     * request.
     */
    private void refreshData(boolean silent) {
        loadHomeIndex(silent);
        loadRecommendList(typeId);
        loadBidList();
        loadUserInfo();
        // For userType "3", a new ServiceOrderTip is constructed on every refresh. The instance is
        // not stored.
        String userType = PrefsStore.getEncrypted(getActivity(), "userType");
        if ("3".equals(userType)){
            new ServiceOrderTip(getActivity());
        }
    }
    /**
     * Sends the stored token and passes id 0, which the callbacks do not read. The reply controls
     * only whether the scan button is visible.
     */
    private void loadUserInfo() {

        Map params = new HashMap();
        params.put("token", PrefsStore.getEncrypted(context, "token"));
        ApiHelper.postJsonWithId(context, AppConfig.USER_INFO_URL, params, 0, new HttpCallback(){

            @Override
            public void onError(Call call, Exception e, int id) {

                // A failed request is only logged, so the scan button keeps whatever visibility it
                // had before.
                LogUtils.debug("czf", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.debug("czf userInfo", response);
                Gson gson = new Gson();
                userInfo = gson.fromJson(response, UserInfoBean.class);
                String userType = PrefsStore.getEncrypted(context, "userType");
                // The scan button is shown only for userType "2" accounts whose bind value is not
                // "1". Every other case hides it, a reply without data (an expired token, say) too.
                if ("2".equals(userType)){

                    if (userInfo != null && userInfo.data != null && !"1".equals(userInfo.data.bind)){
                        scanImgView.setVisibility(View.VISIBLE);
                    }else {
                        scanImgView.setVisibility(View.GONE);
                    }
                }else {
                    scanImgView.setVisibility(View.GONE);
                }

            }
        });
    }

    private void loadHomeIndex(final boolean silent) {

        // No parameters are sent. The loading overlay, the update check and the page rendering all
        // hang off this one request's callbacks.
        ApiHelper.postJson(getContext(), AppConfig.SELECT_BY_INDEX_URL, null, new HttpCallback() {

            @Override
            public void onBefore(Request request, int id){
                super.onBefore(request, id);
                // With silent set to true, no overlay is shown for this request. onStart always
                // passes false.
                if (!silent){
                    ((MainActivity) context).showLoading();
                }
            }
            @Override
            public void onAfter(int id) {
                // dismissLoading is called here whether or not silent was set.
                super.onAfter(id);
                ((MainActivity) context).dismissLoading();
                // The check is repeated after every home request. The null test limits it to one
                // CheckUpdateSync per fragment instance, created the first time the version names
                // differ.
                if (!VersionUtils.getVersionName(getActivity()).equals(VersionUtils.getLatestVersionName()) && updateChecker == null) {

                    updateChecker = new CheckUpdateSync(getActivity());
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {

                LogUtils.error("czf", "onError" + e.toString());
                // Unlike the other three requests, a home index failure is also shown to the user
                // as an error toast.
                ToastUtils.showError(getActivity(), e);
            }
            @Override
            public void onResponse(String response, int id) {

                LogUtils.debug("czf index", response);
                // Parsing and view updates happen in renderHome. This callback only logs the raw
                // reply.
                renderHome(response);
            }
        });
    }

    /**
     * The parameter shadows the field. A response is applied only while its typeId is still the
     * selected one, so a late reply for a tab the user has left is dropped.
     */
    private void loadRecommendList(final String typeId) {

        // The parameter typeId goes to the server, and pushStatus is always "1".
        HashMap<String, Object> params = new HashMap<>();
        params.put("typeId", typeId);
        params.put("pushStatus", "1");
        ApiHelper.postJson(getContext(), AppConfig.PRODUCT_LIST_URL, params, new HttpCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                LogUtils.error("czf", "onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.debug("czf product_list", response);
                Gson gson = new Gson();

                HomeRecommendListBean bean = gson.fromJson(response, HomeRecommendListBean.class);
                // A missing body or list leaves the current recommend items in place, and so does a
                // late reply for a tab no longer selected.
                if (bean == null || bean.data == null || !typeId.equals(HomeFragment.this.typeId)){
                    return;
                }
                recommendAdapter.setItems(bean.data, typeId);
                recommendAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Posts an empty map. A reply that parses to null leaves the current tender rows in place.
     */
    private void loadBidList() {
        HashMap<String, Object> params = new HashMap<>();
        ApiHelper.postJson(getContext(), AppConfig.NEWEST_TENDER_URL, params, new HttpCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                LogUtils.error("czf", "onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.debug("czf tender_newest", response);
                Gson gson = new Gson();
                BidLsitBean bean = gson.fromJson(response, BidLsitBean.class);
                if (bean == null) {
                    return;
                }
                // Replaces the tender rows with the reply's data list and refreshes the list.
                tenderAdapter.setItems(bean.data);
                tenderAdapter.notifyDataSetChanged();

            }

        });
    }
    /**
     * Runs on every start, including a return from a web page opened here. Each time, all four
     * sections reload with the loading overlay shown.
     */
    @Override
    public void onStart() {

        refreshData(false);
        super.onStart();
    }

    /**
     * Finds every view the click listener and the callbacks use, and sets up the adapters and
     * banners that stay fixed. The adapters are created empty here and filled later by the request
     * callbacks.
     */
    private void initViews(View view) {

        // The title opens an H5 page built on H5_BASE_URL with an empty parameter map, and logs no
        // analytics event.
        view.findViewById(R.id.home_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TreeMap map = new TreeMap();
                String url = AppConfig.H5_BASE_URL + "/#/XinYeBanks" + "?" + ApiHelper.buildParamString(map);
                Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });
        smartServiceImg = (ImageView) view.findViewById(R.id.home_znkf_img);
        scanImgView = view.findViewById(R.id.home_scan_img);
        searchLayout = (LinearLayout) view.findViewById(R.id.home_search_ll);
        topEntranceLayout = (LinearLayout) view.findViewById(R.id.home_top_four_entrance_ll);
        // Top padding equal to the status bar height keeps the sticky bar's content below the
        // status bar when the scroll listener shows it.
        topEntranceLayout.setPadding(0, ((MainActivity) context).getStatusBarHeight(), 0, 0);
        showPolicyView = view.findViewById(R.id.show_policy);
        showBidView = view.findViewById(R.id.show_bid);
        scrollView = (VerticalScrollView) view.findViewById(R.id.VerticalScrollView);
        topBanner = (Banner) view.findViewById(R.id.banner);
        topBanner.setIndicator(new RectangleIndicator(getContext()));
        policyEntranceLayout = (LinearLayout) view.findViewById(R.id.home_policy_entrance);
        bidEntranceLayout = (LinearLayout) view.findViewById(R.id.home_bid_entrance);
        HorizontalScrollView   horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll_service_entrance);
        serviceEntranceContainer = (LinearLayout) view.findViewById(R.id.horizontal_container_service_entrance);
        toolEntranceContainer = (LinearLayout) view.findViewById(R.id.horizontal_container_tool_entrance);
        entranceBanner = (Banner) view.findViewById(R.id.banner_entrance);
        // The entrance banner gets a fixed list from DataBean.getTestData() and never changes
        // after this, because no callback updates it.
        entranceBanner.setAdapter(new EntranceBannerAdapter(getContext(), DataBean.getTestData()), false);
        entranceBanner.isAutoLoop(false);
        zbEntranceView = view.findViewById(R.id.zb_entrance);
        recommendView = view.findViewById(R.id.content_recommend_rl);
        recommendCheckbox = (CheckboxLayoutCzf) view.findViewById(R.id.recommend_checkbox);
        // Four labels in single-select mode with index 0 preselected. The selected index plus one
        // becomes typeId, so these labels must stay in step with the typeId values the server
        // expects.
        recommendCheckbox.setDefaultTextColor(R.color.themeTextColor);
        recommendCheckbox.setTextPrefix("");
        recommendCheckbox.setIsSingleSelect(true);
        String[] strings = {"工商服务", "代理记账", "法务咨询", "税务筹划"};
        recommendCheckbox.setData(strings, 0);
        ListView listView = (ListView) view.findViewById(R.id.recommend_listView);
        recommendAdapter = new RecommendListAdapter(getActivity());
        listView.setAdapter(recommendAdapter);
        hotPolicyView = (RelativeLayout) view.findViewById(R.id.policy_hot_zl_rl);
        hotPolicyBanner = (Banner) view.findViewById(R.id.banner_hot_policy);
        // The hot policy banner's adapter is set only in renderHome. Here it is only styled and
        // kept from auto looping.
        hotPolicyBanner.setBannerGalleryEffect(0, 40, 0, 1f);
        hotPolicyBanner.isAutoLoop(false);
        liveStreamingView = view.findViewById(R.id.live_streaming_rl);
        liveStreamingBox = (LinearLayout) view.findViewById(R.id.horizontal_container_live_streaming);
        liveStreamingLayout = (LinearLayout) view.findViewById(R.id.horizontal_container_live_streaming);
        // Must come after liveStreamingLayout is assigned, because addPlaceholderItems clears and
        // fills that container.
        addPlaceholderItems();
        morePolicyView = (RelativeLayout) view.findViewById(R.id.policy_zl_rl);
        loanImg = (ImageView) view.findViewById(R.id.home_src_1_img);
        tradeImg = (ImageView) view.findViewById(R.id.home_src_2_img);
        startupImg = (ImageView) view.findViewById(R.id.home_src_3_img);
        tenderEntranceView = (RelativeLayout) view.findViewById(R.id.tender_ent_rl);
        tenderOnlineText = (TextView) view.findViewById(R.id.tender_online);
        ListView tenderListView = (ListView) view.findViewById(R.id.tender_listView);
        tenderAdapter = new BidListAdapter(getActivity());
        tenderListView.setAdapter(tenderAdapter);
        collegeView = (RelativeLayout) view.findViewById(R.id.content_college_rl);
        collegeListView = (MyListView) view.findViewById(R.id.college_listView);
        collegeAdapter = new CollegeListAdapter(getActivity());
        collegeListView.setAdapter(collegeAdapter);
    }

    /**
     * Parses the index reply and refreshes each section on its own. A null list leaves its section
     * as it was, so a partial reply updates only the parts it carries.
     */
    private void renderHome(String response) {
        homeData = new Gson().fromJson(response, HomeBean.class);
        // An error reply without data leaves the page as it was.
        if (homeData == null || homeData.data == null){
            return;
        }

        // banner列表
        if(homeData.data.bannerByHead != null) {
            // An empty head banner list shows one local image through SingleBannerAdapter. A
            // non-empty list becomes one BannerBean per item, carrying the image URL and the app
            // target URL, so three items give three banner pages.
            if (homeData.data.bannerByHead.size() ==0){
                List<DataBean> banners = new ArrayList<>();
                banners.add(new DataBean(R.mipmap.banner_6, "让政策惠及更多企业", 1));
                topBanner.setAdapter(new SingleBannerAdapter(getActivity(), banners));
            }else {
                List<DataBean> banners = new ArrayList<>();
                for (int i=0; i<homeData.data.bannerByHead.size(); i++){
                    HomeBean.DataBean.BannerByHeadBean bannerByHeadBean = homeData.data.bannerByHead.get(i);
                    banners.add(new BannerBean(bannerByHeadBean.imageUrl, "让政策惠及更多企业",1 ,bannerByHeadBean.appTargetUrl));
                }
                topBanner.setAdapter(new BannerImageAdapter(getActivity(), banners));
            }

            // The indicator is sized in dp: 10 for the selected mark, 6 for the others and 8
            // between marks, with square corners. These are set only when the head banner list is
            // non-null.
            topBanner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(10));
            topBanner.setIndicatorNormalWidth((int) BannerUtils.dp2px(6));
            topBanner.setIndicatorSpace((int) BannerUtils.dp2px(8));
            topBanner.setIndicatorRadius(0);
        }

        List<HomeBean.DataBean.FeaturesListBean> featuresList = homeData.data.featuresList;
        if (featuresList!= null){
            fillFeatureEntrances(featuresList, serviceEntranceContainer);
        }

        // 横排导航条
        List<HomeBean.DataBean.ToolListBean> toolList = homeData.data.toolList;
        if (toolList != null){
            fillToolEntrances(toolList, toolEntranceContainer);
        }

        if (homeData.data.hotPolicy != null) {

            // A new adapter is built on every reply from the fixed test data and the reply's
            // hotPolicy value. This replaces whatever the banner showed before.
            hotPolicyBanner.setAdapter(new HotPolicyBannerAdapter(getContext(), DataBean.getTestData(),
                    homeData.data.hotPolicy), false);
        }

        List<HomeBean.DataBean.WelfareListBean> welfareList = homeData.data.welfareList;
        if (welfareList !=null){
            // Welfare items fill the list in the college section. A null list keeps the previous
            // rows.
            collegeAdapter.setItems(welfareList);
            collegeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the container first, so calling this again does not stack cards. It then adds six
     * copies of one item layout with no data bound to them.
     */
    private void addPlaceholderItems() {

        liveStreamingLayout.removeAllViews();
        for (int i = 0; i < 6; i++) {

            View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_recommend, liveStreamingLayout, false);
            child.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                }
            });

            liveStreamingLayout.addView(child);
        }
    }

    /**
     * Clears the container and then inflates one card per bean, so each reply replaces the row
     * instead of appending to it. The container argument lets the caller choose which row is
     * filled.
     */
    private void fillFeatureEntrances(List<HomeBean.DataBean.FeaturesListBean> beans, LinearLayout container) {
        container.removeAllViews();

        for (int i = 0; i < beans.size(); i++) {

            View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_service_entrance, container, false);

            ImageView coverImg = (ImageView) child.findViewById(R.id.cover_img);
            TextView liveTitle = (TextView) child.findViewById(R.id.live_title);
            TextView liveDes = (TextView) child.findViewById(R.id.live_des);
            TextView moneyTv = (TextView) child.findViewById(R.id.money_tv);
            TextView rmbText = (TextView) child.findViewById(R.id.rmb_text);
            TextView moneyDesTv = (TextView) child.findViewById(R.id.money_des_tv);
            // The yuan sign is set as a single character (U+00A5) in front of the amount.
            rmbText.setText(String.valueOf('\u00A5'));
            HomeBean.DataBean.FeaturesListBean featuresListBean = beans.get(i);

            liveTitle.setText(featuresListBean.typeName);
            liveDes.setText(featuresListBean.title);
            // Only the part before the first dot is shown, so "1999.00" becomes "1999". A value
            // with no dot is shown whole.
            moneyTv.setText(String.valueOf(featuresListBean.money).split("\\.")[0]);
            // When money is exactly the literal "面议", that text is shown and both the currency
            // sign and the money description are hidden. Any other value shows both.
            if ("面议".equals(featuresListBean.money)){
                rmbText.setVisibility(View.GONE);
                moneyDesTv.setVisibility(View.GONE);
            }else {
                rmbText.setVisibility(View.VISIBLE);
                moneyDesTv.setVisibility(View.VISIBLE);
            }
            // Each cover image is loaded center-cropped and bypasses Glide's memory cache.
            Glide.with(context).load(featuresListBean.itemUrl).centerCrop().skipMemoryCache(true).into(coverImg);

            // Each card's listener captures its own bean, so a tap opens the detail page for that
            // card's id as productId.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map map = new TreeMap();
                    map.put("productId", String.valueOf(featuresListBean.id));
                    String url = AppConfig.POLICY_URL + "/#/policyServerDetail" + "?" + ApiHelper.buildParamString(map);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
            container.addView(child);
        }
    }
    /**
     * Same clear-then-inflate pattern as the feature row. Each bean gets one icon card whose tap
     * opens its targetUrl.
     */
    private void fillToolEntrances(List<HomeBean.DataBean.ToolListBean> beans, LinearLayout container) {
        container.removeAllViews();
        for (int i = 0; i < beans.size(); i++) {

            View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_ent, container, false);

            ImageView coverImg = (ImageView) child.findViewById(R.id.ent_img);
            HomeBean.DataBean.ToolListBean toolListBean = beans.get(i);
            Glide.with(context).load(toolListBean.iconUrl).centerCrop().skipMemoryCache(true).into(coverImg);

            child.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // A null or empty target URL makes the tap do nothing.
                    if (TextUtils.isEmpty(toolListBean.targetUrl)) return;

                    // own pages open without the native title bar
                    if (toolListBean.targetUrl.contains(AppConfig.SERVER_URL) ||
                            toolListBean.targetUrl.contains(AppConfig.MOBILE_URL)) {

                        // Both branches append the same common query and differ only in the
                        // activity they start. A URL that contains either configured address takes
                        // this branch.
                        String url = ApiHelper.appendCommonQuery(toolListBean.targetUrl);
                        Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else {

                        String url = ApiHelper.appendCommonQuery(toolListBean.targetUrl);
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }


                }
            });

            container.addView(child);
        }


    }

    /**
     * The order of steps matters. context must be set before initViews, which casts it and passes
     * it to adapters, and bindListeners must come after the fields it uses are assigned.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        initViews(view);
        bindListeners();

        return view;
    }

}
