/*
 * Binds each banner page to an image and routes taps to an in-app web view. onCreateHolder
 * inflates the image layout. onBindView loads the page's image with Glide and attaches a click
 * listener. The listener picks a web view activity by the target URL, appends the common query,
 * starts the activity and records an analytics event with the page position. Every list item must
 * be a BannerBean, since onBindView casts each DataBean to it.
 */
package com.fennoto.policy.page.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewActivity;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.BannerBean;
import com.fennoto.policy.page.bean.DataBean;
import com.fennoto.policy.page.banner.BannerImageHolder;
import com.fennoto.policy.utils.AnalyticsUtils;
import com.fennoto.policy.utils.ApiHelper;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<DataBean,BannerImageHolder> {

    /**
     * Kept from construction so Glide can load images and the tap handlers can start activities.
     */
    private Context context;

    public BannerImageAdapter(Context context, List<DataBean> list) {
        super(list);
        this.context = context;
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);
        return new BannerImageHolder(imageView);
    }

    @Override
    public void onBindView(BannerImageHolder holder, final DataBean data, final int position, int size) {
        final BannerBean banner = (BannerBean) data;
        // skipMemoryCache(true) keeps these images out of Glide's memory cache, so every rebind
        // loads the image again instead of reusing a cached bitmap. centerCrop fills the view and
        // crops the overflow.
        Glide.with(context).load(banner.imageUrl).centerCrop().skipMemoryCache(true).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no target URL the tap does nothing at all, and no analytics event is sent
                // either.
                if(TextUtils.isEmpty(banner.appTargetUrl))
                    return;
                //判断是h5页面还是外部页面
                if(banner.appTargetUrl.contains(AppConfig.SERVER_URL)){
                    // URLs containing AppConfig.SERVER_URL open the title-less web view; any other
                    // URL opens WebViewActivity. Both branches first append the same common query.
                    String url = ApiHelper.appendCommonQuery(banner.appTargetUrl);

                    Intent businessIntent = new Intent(context, WebViewNoTitleActivity.class);
                    businessIntent.putExtra("url", url);
                    context.startActivity(businessIntent);
                }else {
                    String url = ApiHelper.appendCommonQuery(banner.appTargetUrl);

                    Intent businessIntent = new Intent(context, WebViewActivity.class);
                    businessIntent.putExtra("url", url);
                    context.startActivity(businessIntent);
                }

                // The event name ends with the bound position, so position 2 sends a name ending
                // in bannerPosition=2.
                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-bannerPosition=" + position);
            }
        });
    }
}
