/*
 * Builds and refreshes a bank-manager home screen in a Fragment that must be hosted by a
 * BaseActivity. onCreateView inflates the layout. initViews finds the views and sets up adapters
 * and banners. bindListeners then wires most views to one id-switching click listener, which opens
 * web pages in WebView activities. Every onStart calls refreshData, which fires four independent
 * HTTP requests: home data, recommended products, newest tenders and user info. Each callback
 * updates its own adapter, banner or scan icon as its reply lands. The typeId field is shared by
 * the category tabs, the recommend "more" link and the staleness check on recommend replies.
 */
package com.fennoto.policy.page.bankManager.home;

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
import com.fennoto.policy.R;
import com.fennoto.policy.AppConfig;
import com.fennoto.policy.dialog.ServiceOrderTip;
import com.fennoto.policy.page.BaseActivity;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.BannerBean;
import com.fennoto.policy.page.bean.BidLsitBean;
import com.fennoto.policy.page.bean.DataBean;
import com.fennoto.policy.page.bean.HomeBean;
import com.fennoto.policy.page.bean.HomeRecommendListBean;
import com.fennoto.policy.page.bean.UserInfoBean;
import com.fennoto.policy.page.home.BidListAdapter;
import com.fennoto.policy.page.home.BannerImageAdapter;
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

import okhttp3.Request;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 首页
 */
public class HomeBankFragment extends Fragment {

    /**
     * Cast to BaseActivity for loading, status bar and scan handling, so this fragment must be
     * hosted by a BaseActivity.
     */
    private Context context;

    //搜索栏
    private ImageView customerServiceImage;
    /**
     * Opens the policy search page, as does topEntranceLayout; both share one case in
     * navClickListener.
     */
    private LinearLayout searchLayout;

    private TextView tenderOnlineText;

    //最顶部四个功能图标按钮
    private LinearLayout topEntranceLayout;

    //注：版本升级类
    private CheckUpdateSync updateChecker;

    /**
     * Filled by loadBidList on every refresh; the list view it backs is found in initViews.
     */
    private BidListAdapter tenderAdapter;
    private RelativeLayout tenderLayout;

    /**
     * Holds the last parsed user info reply. It is null until loadUserInfo's first reply and is
     * replaced by whatever each later reply parses to.
     */
    private UserInfoBean userInfo;

    private RecommendListAdapter recommendAdapter;

    /**
     * Its vertical offset drives the status bar tint and the visibility of topEntranceLayout
     * through scrollListener, which bindListeners attaches.
     */
    private VerticalScrollView scrollView;
    //滚动超过一定距离后显示顶部入口
    private VerticalScrollView.OnScrollChangedListener scrollListener = new VerticalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The offset t is converted with ToastUtils.px2dp and compared with 268. Above it, the
            // condensed top bar appears and the status bar is tinted; at or below it, both revert.
            // Because this runs on every scroll change, scrolling back up hides the bar again.
            if (ToastUtils.px2dp(t) > 268) {
                ((BaseActivity) context).setStatusBarTint(true);
                topEntranceLayout.setVisibility(View.VISIBLE);
            } else {
                ((BaseActivity) context).setStatusBarTint(false);
                topEntranceLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * One of three views that open the tender index page.
     */
    private View zbEntranceView;
    /**
     * Its indicator style is set in initViews, while its adapter and indicator sizes are set in
     * renderHome from the home reply.
     */
    private Banner homeBanner;
    private HomeBean homeBean;

    //入口图标点击事件
    private LinearLayout policyEntranceLayout;
    private LinearLayout bidEntranceLayout;

    //入口图标banner
    private Banner entranceBanner;

    //点击事件
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case maps v.getId() to a destination and builds a URL from a base address, a
            // hash route, "?" and the query from ApiHelper.buildParamString. It then starts a web
            // activity with that URL in the "url" extra. Ids without a case reach default and do
            // nothing.
            switch (v.getId()) {
                case R.id.content_college_rl: {//学院-更多
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.POLICY_WEB_URL + "/#/popularArticles?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-慧点学院更多点击");
                    break;
                }
                case R.id.content_recommend_rl: {//推荐内容-更多
                    TreeMap<String, String> param = new TreeMap<>();
                    // The recommend list page receives the stored userType and the current typeId,
                    // so it opens on the tab last selected on this screen.
                    param.put("userType", PrefsStore.getEncrypted(context, "userType"));
                    param.put("typeId", typeId);
                    String url = AppConfig.POLICY_WEB_URL + "/#/enterpriseServicesList?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-推荐内容更多点击");
                    break;
                }
                // The entrance icon, the tender entrance and the small window open the same page
                // and log the same event.
                case R.id.zb_entrance://招投标入口
                case R.id.home_bid_entrance://招投标入口图标点击
                case R.id.show_bid: {//招投标小窗-点击
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.TENDER_WEB_URL + "/#/bidIndex?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-招标入口点击");
                    break;
                }
                case R.id.home_policy_entrance://政策入口图标点击
                case R.id.show_policy: {//政策小窗-点击
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.POLICY_WEB_URL + "/#/policyIndex?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-政策入口点击");
                    break;
                }
                case R.id.home_scan_img://扫码
                    // When checkCameraPermission returns false nothing is started here, so the
                    // scanner opens only on a later tap.
                    if (PermissionUtils.checkCameraPermission(getActivity())) {
                        // Started from the hosting activity, so the scan result arrives in
                        // the host activity's onActivityResult under REQUEST_CODE_SCAN, not in this
                        // fragment.
                        Intent intent = new Intent(context, CaptureActivity.class);
                        ((BaseActivity) context).startActivityForResult(intent, AppConfig.REQUEST_CODE_SCAN);
                    }
                    break;
                case R.id.home_search_ll://顶部搜索栏
                case R.id.home_top_four_entrance_ll: {//滑动到顶部后的四个功能图标按钮
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.POLICY_WEB_URL + "/#/policySearch?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-搜索点击");
                    break;
                }
                case R.id.home_src_1_img: {
                    TreeMap<String, String> param = new TreeMap<>();
                    // The fixed code and title go into the query in key order, since TreeMap sorts
                    // its keys.
                    param.put("code", "4001");
                    param.put("title", "贷款贴息贴保");
                    String url = AppConfig.POLICY_WEB_URL + "/#/SearchPolicyListSpecial?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-贷款贴息贴保点击");
                    break;
                }
                case R.id.home_src_2_img: {
                    TreeMap<String, String> param = new TreeMap<>();
                    param.put("code", "3002");
                    param.put("title", "贸易行业");
                    String url = AppConfig.POLICY_WEB_URL + "/#/SearchPolicyListSpecial?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-贸易业专栏点击");
                    break;
                }
                case R.id.home_src_3_img: {
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.POLICY_WEB_URL + "/#/SearchPolicyList_initial?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-初创业专栏点击");
                    break;
                }
                case R.id.home_znkf_img: {//智能客服
                    // The customer service address is used as it is, with no query built. It opens
                    // in WebViewActivity rather than the no-title variant used by the other cases.
                    String url = AppConfig.CUSTOMER_SERVICE_URL;
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-智能客服");
                    break;
                }
                case R.id.policy_hot_zl_rl: {//热点政策->政策专栏
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.POLICY_WEB_URL + "/#/hotPolicyList?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-热门政策更多点击");
                    break;
                }
                case R.id.policy_zl_rl: {//政策专栏
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.POLICY_WEB_URL + "/#/morePolicyList?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-政策专栏更多点击");
                    break;
                }
                case R.id.tender_ent_rl: {//招投标更多
                    TreeMap<String, String> param = new TreeMap<>();
                    String url = AppConfig.TENDER_WEB_URL + "/#/searchTenderList?" + ApiHelper.buildParamString(param);
                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    AnalyticsUtils.onEvent(getContext(), "企业慧点APP-首页-招标更多点击");
                    break;
                }
                default:
                    break;
            }
        }
    };
    private RelativeLayout morePolicyLayout;

    //推荐内容切换的类型id
    private String typeId = "1";

    private LinearLayout liveStreamingContainer;
    private LinearLayout liveContainer;
    private View recommendLayout;
    private CheckboxLayoutCzf categoryCheckbox;

    private RelativeLayout spareLayout;  //备用

    private RelativeLayout hotPolicyLayout;
    private Banner hotPolicyBanner;

    private View showPolicyView;
    private View showBidView;

    private View liveStreamingView;
    private LinearLayout serviceEntranceContainer;
    private LinearLayout toolEntranceContainer;

    private ImageView src1Image;
    private ImageView src2Image;
    private ImageView src3Image;
    private View scanView;

    private RelativeLayout collegeLayout;   //学院
    private MyListView collegeListView;   //学院
    private CollegeListAdapter collegeAdapter;

    private ListView listView;


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_bank_maneger, container, false);
        // context must be set before initViews, which casts it to BaseActivity for the status bar
        // height. It must also be set before bindListeners, whose listeners use it on later
        // clicks.
        context = getActivity();
        initViews(view);
        bindListeners();
        return view;
    }


    @Override
    public void onStart() {
        // Runs before super.onStart on every start, so returning from any page opened here reloads
        // all sections. Passing false asks loadHomeData to show the loading indicator.
        refreshData(false);
        super.onStart();
    }

    private void refreshData(boolean autoRefresh) {
        loadHomeData(autoRefresh);
        loadRecommendList(typeId);
        loadBidList();
        loadUserInfo();
        // Besides the four requests, each refresh creates a ServiceOrderTip with the activity when
        // the stored userType is "3".
        if ("3".equals(PrefsStore.getEncrypted(getActivity(), "userType"))) {
            new ServiceOrderTip(getActivity());
        }

    }

    /**
     * 加载最新招标列表
     */
    private void loadBidList() {
        // The newest tenders request sends an empty body map, and its reply replaces the adapter's
        // items.
        Map<String, Object> params = new HashMap<>();
        ApiHelper.postJson(getContext(), AppConfig.NEWEST_TENDER_URL, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error("czf", "onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.info("czf tender_newest", response);
                // Gson returns null for an empty reply, which leaves the tender list unchanged.
                BidLsitBean bean = new Gson().fromJson(response, BidLsitBean.class);
                if (bean == null) {
                    return;
                }
                tenderAdapter.setItems(bean.data);
                tenderAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadUserInfo() {
        // The stored token is the only request field, and the request carries id 0. The reply is
        // kept in userInfo and decides only the scan icon's visibility.
        String token = PrefsStore.getEncrypted(context, "token");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        ApiHelper.postJsonWithId(context, AppConfig.USER_INFO_URL, params, 0, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.info("czf", e.toString());
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.info("czf userInfo", response);
                Gson gson = new Gson();
                userInfo = gson.fromJson(response, UserInfoBean.class);

                if ("2".equals(PrefsStore.getEncrypted(context, "userType"))) {
                    // The scan icon shows only for userType "2" when bind is anything other than
                    // "1", including null. A reply without data (an expired token, say) and every
                    // other user type have it hidden.
                    if (userInfo != null && userInfo.data != null && !"1".equals(userInfo.data.bind)) {
                        scanView.setVisibility(View.VISIBLE);
                    } else {
                        scanView.setVisibility(View.GONE);
                    }
                } else {
                    scanView.setVisibility(View.GONE);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindListeners() {
        // Every view bound here except the category tabs shares navClickListener, which tells them
        // apart by view id; each id bound here has a matching case there.
        customerServiceImage.setOnClickListener(navClickListener);
        scanView.setOnClickListener(navClickListener);
        searchLayout.setOnClickListener(navClickListener);
        topEntranceLayout.setOnClickListener(navClickListener);

        //政策招投标小窗点击
        showPolicyView.setOnClickListener(navClickListener);
        showBidView.setOnClickListener(navClickListener);

        //政策招投标入口图标点击
        policyEntranceLayout.setOnClickListener(navClickListener);
        bidEntranceLayout.setOnClickListener(navClickListener);

        //招投标
        zbEntranceView.setOnClickListener(navClickListener);

        hotPolicyLayout.setOnClickListener(navClickListener);   //热点政策-专栏

        collegeLayout.setOnClickListener(navClickListener);  //学院-专栏

        recommendLayout.setOnClickListener(navClickListener);
        categoryCheckbox.setOnChildViewClickLisener(new CheckboxLayoutCzf.OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView) {
                // With single select on, the first checked index picks the tab: index i gives
                // typeId i+1, so the third tab, index 2, gives "3". An empty selection keeps the
                // previous typeId, and the list is reloaded in either case.
                ArrayList<Integer> selectedList = categoryCheckbox.getCheckdInfo();
                if (selectedList.size() != 0){
                    typeId = String.valueOf(selectedList.get(0)+1);
                }
                loadRecommendList(typeId);

                // The event name carries the typeId in effect after the click.
                AnalyticsUtils.onEvent(context.getApplicationContext(), "企业慧点APP-首页-企业慧点APP-首页-推荐内容切卡点击量-typeId=" + typeId);
            }
        });
        morePolicyLayout.setOnClickListener(navClickListener);  //政策专栏

        src1Image.setOnClickListener(navClickListener);
        src2Image.setOnClickListener(navClickListener);
        src3Image.setOnClickListener(navClickListener);
        tenderLayout.setOnClickListener(navClickListener);  //招投标更多

        //监听滚动
        scrollView.setOnScrollListener(scrollListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }



    }

    // 首页数据
    private void loadHomeData(final boolean autoRefresh) {

        // The home request sends no body map. onBefore and onAfter bracket it with the host's
        // loading indicator, and onResponse hands the raw reply to renderHome.
        ApiHelper.postJson(getContext(), AppConfig.SELECT_BY_INDEX_URL, null, new HttpCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Only a non-automatic refresh shows the indicator, and onStart always passes
                // false.
                if (!autoRefresh) {
                    ((BaseActivity) context).showLoading();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                ((BaseActivity) context).dismissLoading();

                // Dismissal above runs whether or not the indicator was shown. When the installed
                // version string differs from VersionUtils.getLatestVersion(), a CheckUpdateSync
                // is created once per fragment instance; the null check stops later refreshes from
                // creating another.
                if (!VersionUtils.getVersion(getActivity()).equals(VersionUtils.getLatestVersion())) {
                    if (updateChecker == null) {
                        updateChecker = new CheckUpdateSync(getActivity());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error("czf", "onError" + e.toString());
                // Of the four refresh requests, only this one shows an error to the user; the
                // other three only log.
                ToastUtils.showError(getActivity(), e);
            }


            @Override
            public void onResponse(String response, int id) {

                LogUtils.info("czf index", response);
                renderHome(response);
            }
        });
    }

    /**
     * 初始化页面组件
     *
     * @param view
     */
    private void initViews(View view) {
        // The title opens the XinYeBanks route on H5_BASE_URL with an empty parameter map and logs
        // no analytics event.
        View title = view.findViewById(R.id.home_title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeMap<String, String> param = new TreeMap<>();
                String url = AppConfig.H5_BASE_URL + "/#/XinYeBanks?"
                        + ApiHelper.buildParamString(param);

                Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        customerServiceImage = view.findViewById(R.id.home_znkf_img);
        scanView = view.findViewById(R.id.home_scan_img);
        searchLayout = view.findViewById(R.id.home_search_ll);
        topEntranceLayout = view.findViewById(R.id.home_top_four_entrance_ll);


        // The condensed top bar is padded at the top by the host's status bar height, read through
        // the BaseActivity cast.
        topEntranceLayout.setPadding(0, ((BaseActivity) context).getStatusBarHeight(), 0, 0);


        showPolicyView = view.findViewById(R.id.show_policy);
        showBidView = view.findViewById(R.id.show_bid);

        scrollView = view.findViewById(R.id.VerticalScrollView);
        homeBanner = (Banner) view.findViewById(R.id.banner);
        //设置指示器为矩形风格指示器
        homeBanner.setIndicator(new RectangleIndicator(getContext()));

        //政策招投标入口图标点击
        policyEntranceLayout = view.findViewById(R.id.home_policy_entrance);
        bidEntranceLayout = view.findViewById(R.id.home_bid_entrance);

        HorizontalScrollView serviceEntranceScrollView = view.findViewById(R.id.horizontal_scroll_service_entrance);

        serviceEntranceContainer = view.findViewById(R.id.horizontal_container_service_entrance);
        toolEntranceContainer = view.findViewById(R.id.horizontal_container_tool_entrance);

        entranceBanner = view.findViewById(R.id.banner_entrance);
        // The entrance banner gets its adapter once here and is never reset by renderHome. Passing
        // false to setAdapter and isAutoLoop(false) keep it from looping or paging on its own.
        entranceBanner.setAdapter(new EntranceBannerAdapter(getContext(), DataBean.getTestData()), false);
        entranceBanner.isAutoLoop(false);
        //招投标
        zbEntranceView = view.findViewById(R.id.zb_entrance);

        recommendLayout = view.findViewById(R.id.content_recommend_rl);
        categoryCheckbox = view.findViewById(R.id.recommend_checkbox);

        categoryCheckbox.setDefaultTextColor(R.color.themeTextColor);
        categoryCheckbox.setTextPrefix("");
        // The four labels map by position to typeIds "1" to "4" through the index plus one rule in
        // bindListeners, which matches the initial typeId "1".
        categoryCheckbox.setIsSingleSelect(true);
        String[] tabs = {"工商服务", "代理记账", "法务咨询", "税务筹划"};
        categoryCheckbox.setData(tabs, 0);
        ListView listView = (ListView) view.findViewById(R.id.recommend_listView);
        // Recommended products for the current typeId land in this adapter through
        // loadRecommendList.
        recommendAdapter = new RecommendListAdapter(getActivity());
        listView.setAdapter(recommendAdapter);

        hotPolicyLayout = view.findViewById(R.id.policy_hot_zl_rl);
        hotPolicyBanner = (Banner) view.findViewById(R.id.banner_hot_policy);
        // The hot policy banner is laid out as a gallery that does not auto-loop. Its adapter is
        // set in renderHome only when hotPolicy is present.
        hotPolicyBanner.setBannerGalleryEffect(0, 40, 0, 1f);
        hotPolicyBanner.isAutoLoop(false);

        liveStreamingView = view.findViewById(R.id.live_streaming_rl);
        liveStreamingContainer = view.findViewById(R.id.horizontal_container_live_streaming);
        liveContainer = view.findViewById(R.id.horizontal_container_live_streaming);
        // Placeholders are filled once here, after liveContainer is found; home replies never
        // touch this row.
        fillRecommendPlaceholders();

        morePolicyLayout = view.findViewById(R.id.policy_zl_rl);

        src1Image = view.findViewById(R.id.home_src_1_img);
        src2Image = view.findViewById(R.id.home_src_2_img);
        src3Image = view.findViewById(R.id.home_src_3_img);

        tenderLayout = view.findViewById(R.id.tender_ent_rl);
        tenderOnlineText = view.findViewById(R.id.tender_online);

        ListView tenderListView = (ListView) view.findViewById(R.id.tender_listView);
        tenderAdapter = new BidListAdapter(getActivity());
        tenderListView.setAdapter(tenderAdapter);

        collegeLayout = view.findViewById(R.id.content_college_rl);
        collegeListView = view.findViewById(R.id.college_listView);
        // The college list is filled from welfareList in renderHome.
        collegeAdapter = new CollegeListAdapter(getActivity());
        collegeListView.setAdapter(collegeAdapter);
    }


    /**
     * 渲染首页
     *
     * @param response 首页接口返回的数据
     */

    private void renderHome(String response) {
        // Each section below checks its own list, so a reply missing one list leaves that section
        // as it was while the others update.
        homeBean = new Gson().fromJson(response, HomeBean.class);
        // An error reply without data leaves the page as it was.
        if (homeBean == null || homeBean.data == null) {
            return;
        }

        //兼容接口异常,banner数据
        List<HomeBean.DataBean.BannerByHeadBean> list = homeBean.data.bannerByHead;
        if (list != null) {
            // An empty head banner list shows one local image with a fixed caption. A non-empty
            // list maps each entry to a BannerBean with its image and app target URL. A null list
            // leaves the banner and its indicator untouched.
            if (list.size() == 0) {
                List<DataBean> bannerList = new ArrayList<>();
                bannerList.add(new DataBean(R.mipmap.banner_6, "让政策惠及更多企业", 1));
                homeBanner.setAdapter(new SingleBannerAdapter(getActivity(), bannerList));
            } else {
                List<DataBean> bannerList = new ArrayList<>();
                for (int i = 0; i < homeBean.data.bannerByHead.size(); i++) {
                    HomeBean.DataBean.BannerByHeadBean bannerByHeadBean = homeBean.data.bannerByHead.get(i);
                    bannerList.add(new BannerBean(bannerByHeadBean.imageUrl, "让政策惠及更多企业", 1, bannerByHeadBean.appTargetUrl));
                }

                homeBanner.setAdapter(new BannerImageAdapter(getActivity(), bannerList));
            }
            // 设置间距
            homeBanner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(10f));
            // Indicator sizes are reapplied on each render: 10 dp for the selected mark, 6 dp for
            // the others and 8 dp between them, with square corners.
            homeBanner.setIndicatorNormalWidth((int) BannerUtils.dp2px(6f));
            homeBanner.setIndicatorSpace((int) BannerUtils.dp2px(8f));
            // 设置圆角
            homeBanner.setIndicatorRadius(0);
        }

        //兼容接口异常，功能数据List<FeaturesListBean> featuresList;
        List<HomeBean.DataBean.FeaturesListBean> featuresList = homeBean.data.featuresList;
        if (featuresList != null) {
            fillServiceEntrances(featuresList, serviceEntranceContainer);
        }
        //兼容接口异常，工具数据List<ToolListBean> toolList;
        List<HomeBean.DataBean.ToolListBean> toolList = homeBean.data.toolList;
        if (toolList != null) {
            fillToolEntrances(toolList, toolEntranceContainer);
        }


        // The hot policy banner is rebuilt only when hotPolicy is present; otherwise the previous
        // adapter stays.
        if (homeBean.data.hotPolicy != null) {
            hotPolicyBanner.setAdapter(new HotPolicyBannerAdapter(getContext(), DataBean.getTestData(), homeBean.data.hotPolicy), false);
        }
        //兼容接口异常，学院数据
        List<HomeBean.DataBean.WelfareListBean> welfareList = homeBean.data.welfareList;
        if (welfareList != null) {
            // The college list is replaced by welfareList and redrawn, while a null list keeps the
            // previous items.
            collegeAdapter.setItems(welfareList);
            collegeAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the tool row. The container is cleared first so repeated refreshes do not stack
     * icons. Then one icon is inflated per entry, in list order, and iconUrl is loaded with Glide
     * while skipping its memory cache. Each icon gets a click handler bound to its own entry.
     */
    private void fillToolEntrances(List<HomeBean.DataBean.ToolListBean> entList, LinearLayout entranceContainer) {
        entranceContainer.removeAllViews();
        for (int i = 0; i < entList.size(); i++) {
            View entView = LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_ent, entranceContainer, false);
            final HomeBean.DataBean.ToolListBean tool = entList.get(i);
            ImageView entImg = entView.findViewById(R.id.ent_img);

            Glide.with(context)
                    .load(tool.iconUrl)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(entImg);


            entView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry with a null or empty targetUrl ignores clicks.
                    if (TextUtils.isEmpty(tool.targetUrl)) {
                        return;
                    }
                    // Addresses containing SERVER_URL or MOBILE_URL open in the no-title web view,
                    // and all others open in WebViewActivity; both first pass through
                    // ApiHelper.appendCommonQuery. Unlike navClickListener, this starts the
                    // activity through context, the host activity.
                    if (tool.targetUrl.contains(AppConfig.SERVER_URL) || tool.targetUrl.contains(AppConfig.MOBILE_URL)) {
                        String url = ApiHelper.appendCommonQuery(tool.targetUrl);

                        Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else {
                        String url = ApiHelper.appendCommonQuery(tool.targetUrl);
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }

                }
            });
            entranceContainer.addView(entView);
        }
    }

    /**
     * Rebuilds the service card row the same way as fillToolEntrances: clear the container, then
     * add one card per entry. Each card shows typeName, title, the whole part of the price and the
     * itemUrl cover. A click opens the policy service detail page with the entry's id as
     * productId.
     */
    private void fillServiceEntrances(List<HomeBean.DataBean.FeaturesListBean> entList, LinearLayout entranceContainer) {
        entranceContainer.removeAllViews();
        for (int i = 0; i < entList.size(); i++) {
            View entView = LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_service_entrance, entranceContainer, false);
            final ImageView coverImg = entView.findViewById(R.id.cover_img);
            final TextView liveTitle = entView.findViewById(R.id.live_title);
            final TextView liveDes = entView.findViewById(R.id.live_des);
            final TextView money_tv = entView.findViewById(R.id.money_tv);
            TextView rmb_text = entView.findViewById(R.id.rmb_text);
            // The currency sign is set in code from a char on every card.
            rmb_text.setText(String.valueOf('¥'));

            final HomeBean.DataBean.FeaturesListBean feature = entList.get(i);
            liveTitle.setText(feature.typeName);
            liveDes.setText(feature.title);

            // Only the text before the first dot is shown, so a money value printing as 1999.5
            // shows 1999 and one printing as 200 shows 200.
            String[] money = String.valueOf(feature.money).split("\\.");
            money_tv.setText(money[0]);

            Glide.with(context)
                    .load(feature.itemUrl)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(coverImg);

            entView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TreeMap<String, String> param = new TreeMap<>();
                    param.put("productId", String.valueOf(feature.id));
                    String url = AppConfig.POLICY_WEB_URL + "/#/policyServerDetail?" + ApiHelper.buildParamString(param);

                    Intent intent = new Intent(context, WebViewNoTitleActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

            entranceContainer.addView(entView);
        }
    }

    /**
     * Fills the live streaming row with six item_horizontal_recommend views, and clearing first
     * means a second call would still leave six. It is called once from initViews, so these views
     * carry no data from any reply.
     */
    private void fillRecommendPlaceholders() {
        liveContainer.removeAllViews();
        int count = 6;
        for (int i = 0; i < count; i++) {
            View liveView = LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_recommend, liveContainer, false);
            liveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            liveContainer.addView(liveView);
        }
    }

    /**
     * 加载推荐列表
     */
    private void loadRecommendList(final String typeId) {
        // The requested typeId is captured by the callback and compared with the field when the
        // reply lands. pushStatus is sent as "1" on every request.
        Map<String, Object> params = new HashMap<>();
        params.put("typeId", typeId);
        params.put("pushStatus", "1");
        ApiHelper.postJson(getContext(), AppConfig.PRODUCT_LIST_URL, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.error("czf", "onError" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.info("czf product_list", response);
                HomeRecommendListBean homeRecommendListBean = new Gson().fromJson(response, HomeRecommendListBean.class);
                // A missing body or missing data leaves the adapter showing its previous items
                // instead of clearing them, and so does the reply to a tab no longer selected.
                if (homeRecommendListBean == null || homeRecommendListBean.data == null || !typeId.equals(HomeBankFragment.this.typeId)) {
                    return;
                }
                // The adapter receives the typeId together with the data it belongs to.
                recommendAdapter.setItems(homeRecommendListBean.data, typeId);
                recommendAdapter.notifyDataSetChanged();
            }


        });
    }
}
