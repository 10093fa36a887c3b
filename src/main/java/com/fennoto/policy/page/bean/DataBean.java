package com.fennoto.policy.page.bean;

import com.fennoto.policy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 数据：网络图片（imageUrl）或本地图片（imageRes）。
 */
public class DataBean {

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
     * 单个本地占位 banner（入口与热门政策 banner 只需一页）
     */
    public static List<DataBean> getTestData() {
        List<DataBean> result = new ArrayList<>();
        result.add(new DataBean(R.mipmap.banner_6, "让政策惠及更多企业", 1));
        return result;
    }
}
