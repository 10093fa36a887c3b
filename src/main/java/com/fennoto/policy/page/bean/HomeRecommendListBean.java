/*
 * Reply shape for recommended items: message, status and a list of rows carrying id, title,
 * itemUrl and crtTime, all strings.
 */
package com.fennoto.policy.page.bean;

import java.util.List;

public class HomeRecommendListBean {

    public String message;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public String title;
        public String itemUrl;
        public String crtTime;
    }
}
