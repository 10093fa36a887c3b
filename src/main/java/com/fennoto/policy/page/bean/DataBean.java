/*
 * Describes one banner item, which carries either a remote image URL or a local drawable resource,
 * plus a title and a view type. getTestData builds the local placeholder list.
 */
package com.fennoto.policy.page.bean;

import com.fennoto.policy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 数据：网络图片（imageUrl）或本地图片（imageRes）。
 */
public class DataBean {

    /**
     * Boxed so that it stays null for items built from a URL. Unboxing it for such an item throws.
     */
    public Integer imageRes;

    public String imageUrl;

    public String title;

    public int viewType;

    public DataBean(String imageUrl, String title, int viewType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;
    }

    public DataBean(int imageRes, String title, int viewType) {
        this.imageRes = imageRes;
        this.title = title;
        this.viewType = viewType;
    }

    /**
     * 本地占位 banner 列表：热门政策 banner 按页序号取其中一项，故须不少于热门政策条数
     */
    public static List<DataBean> getTestData() {
        List<DataBean> result = new ArrayList<>();
        // Ten identical entries, all with view type 1 and the same placeholder image and title.
        for (int i = 0; i < 10; i++)
            result.add(new DataBean(R.mipmap.banner_6, "让政策惠及更多企业", 1));
        return result;
    }
}
