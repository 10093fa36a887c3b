/*
 * Renders the home page's grid of eight service entrances as a single banner page. Each tap sends
 * the user to a route on the policy site inside the title-less web view. getItemCount always
 * returns 1, so the banner's data list never changes the page count. onBindView ignores its data
 * argument and only attaches click listeners. Entrances 1–4 build their query from a typeId (1 to
 * 4) and the stored userType, entrances 5–8 use ApiHelper's common query, and every tap also sends
 * its own named analytics event.
 */
package com.fennoto.policy.page.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.DataBean;
import com.fennoto.policy.utils.AnalyticsUtils;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.PrefsStore;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EntranceBannerAdapter extends BannerAdapter<DataBean, RecyclerView.ViewHolder> {

    /**
     * Used to read the stored userType, start the web view and reach the application context for
     * analytics.
     */
    private Context context;

    public EntranceBannerAdapter(Context context, List<DataBean> list) {
        super(list);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // A single layout holds all eight entrance views, and EntranceViewHolder looks them up
        // once.
        return new EntranceViewHolder(BannerUtils.getView(parent, R.layout.banner_home_entrance));
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, DataBean data, int position, int size) {
        // The cast holds because onCreateHolder is the only place holders are made here, and it
        // always builds an EntranceViewHolder.
        EntranceViewHolder myholder = (EntranceViewHolder) holder;
        myholder.entry1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TreeMap keeps its keys sorted, so they come out as typeId and then userType. The
                // same holds for entrances 2–4.
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("typeId", "1");
                // userType is read when the entrance is tapped, not when it is bound, so a value
                // saved after binding is used on the next tap.
                String userType = PrefsStore.getEncrypted(context, "userType");
                paramsMap.put("userType", userType);
                // For entrance 1 this gives POLICY_URL + "/#/businessServices?" with the typeId=1
                // and userType parameters. Entrances 2–4 follow the same pattern with their own
                // route and typeId 2, 3 or 4.
                String url = AppConfig.POLICY_URL + "/#/businessServices?" + ApiHelper.buildParamString(paramsMap);

                Intent businessIntent = new Intent(context, WebViewNoTitleActivity.class);
                businessIntent.putExtra("url", url);
                context.startActivity(businessIntent);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-工商服务入口点击");
            }
        });
        myholder.entry2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("typeId", "2");
                String userType = PrefsStore.getEncrypted(context, "userType");
                paramsMap.put("userType", userType);
                String url = AppConfig.POLICY_URL + "/#/bookkeeping?" + ApiHelper.buildParamString(paramsMap);

                Intent accountIntent = new Intent(context, WebViewNoTitleActivity.class);
                accountIntent.putExtra("url", url);
                context.startActivity(accountIntent);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-代理记账入口点击");
            }
        });
        myholder.entry3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("typeId", "3");
                String userType = PrefsStore.getEncrypted(context, "userType");
                paramsMap.put("userType", userType);
                String url = AppConfig.POLICY_URL + "/#/legalConsultation?" + ApiHelper.buildParamString(paramsMap);

                Intent lawIntent = new Intent(context, WebViewNoTitleActivity.class);
                lawIntent.putExtra("url", url);
                context.startActivity(lawIntent);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-法务咨询入口点击");
            }
        });
        myholder.entry4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("typeId", "4");
                String userType = PrefsStore.getEncrypted(context, "userType");
                paramsMap.put("userType", userType);
                String url = AppConfig.POLICY_URL + "/#/taxPlanning?" + ApiHelper.buildParamString(paramsMap);

                Intent taxIntent = new Intent(context, WebViewNoTitleActivity.class);
                taxIntent.putExtra("url", url);
                context.startActivity(taxIntent);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-税务筹划入口点击");
            }
        });
        myholder.entry5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entrances 5–8 send no typeId or userType; their query is whatever
                // ApiHelper.buildCommonQuery returns.
                String url = AppConfig.POLICY_URL + "/#/enterpriseSearch?" + ApiHelper.buildCommonQuery();
                Intent checkIntent = new Intent(context, WebViewNoTitleActivity.class);
                checkIntent.putExtra("url", url);
                context.startActivity(checkIntent);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-查企业入口点击");
            }
        });
        myholder.entry6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppConfig.POLICY_URL + "/#/policyAnswer?" + ApiHelper.buildCommonQuery();
                Intent college = new Intent(context, WebViewNoTitleActivity.class);
                college.putExtra("url", url);
                context.startActivity(college);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-星桥学院入口点击");
            }
        });
        myholder.entry7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppConfig.POLICY_URL + "/#/BankActivityList?" + ApiHelper.buildCommonQuery();
                Intent apply = new Intent(context, WebViewNoTitleActivity.class);
                apply.putExtra("url", url);
                context.startActivity(apply);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-活动报名入口点击");
            }
        });
        myholder.entry8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppConfig.POLICY_URL + "/#/policyLoanList?" + ApiHelper.buildCommonQuery();
                Intent apply = new Intent(context, WebViewNoTitleActivity.class);
                apply.putExtra("url", url);
                context.startActivity(apply);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-蓝海专区入口点击");
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, matching the single holder class that onCreateHolder builds.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Fixed at one page, whatever list was passed to the constructor; that list has no effect
        // on how many pages appear.
        return 1;
    }

    private class EntranceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is one tappable entrance. entry1 to entry4 map to typeId 1–4, and entry5 to
         * entry8 map to the four common-query routes in onBindView.
         */
        private final View entry1,entry2,entry3,entry4,entry5,entry6,entry7,entry8;
        public EntranceViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder. onBindView reuses these views and only replaces their
            // listeners.
            entry1 = itemView.findViewById(R.id.home_entrance_banner_1);
            entry2 = itemView.findViewById(R.id.home_entrance_banner_2);
            entry3 = itemView.findViewById(R.id.home_entrance_banner_3);
            entry4 = itemView.findViewById(R.id.home_entrance_banner_4);
            entry5 = itemView.findViewById(R.id.home_entrance_banner_5);
            entry6 = itemView.findViewById(R.id.home_entrance_banner_6);
            entry7 = itemView.findViewById(R.id.home_entrance_banner_7);
            entry8 = itemView.findViewById(R.id.home_entrance_banner_8);
        }
    }

}
