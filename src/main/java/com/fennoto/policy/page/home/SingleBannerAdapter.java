/*
 * Binds local placeholder banners. Each holder wraps an ImageView inflated from banner_image, and
 * each bind sets that view from the item's drawable resource.
 */
package com.fennoto.policy.page.home;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennoto.policy.R;
import com.fennoto.policy.page.banner.BannerImageHolder;
import com.fennoto.policy.page.bean.DataBean;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

/**
 * 本地图片 banner（无 banner 数据时的占位图），点击无动作。
 */
public class SingleBannerAdapter extends BannerAdapter<DataBean, BannerImageHolder> {

    public SingleBannerAdapter(Context context, List<DataBean> list) {
        super(list);
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);
        return new BannerImageHolder(imageView);
    }

    @Override
    public void onBindView(BannerImageHolder holder, DataBean data, int position, int size) {
        // This line unboxes imageRes, so every item must come from the resource constructor, as
        // getTestData's entries do. An item built from a URL throws here.
        holder.image.setImageResource(data.imageRes);
    }
}
