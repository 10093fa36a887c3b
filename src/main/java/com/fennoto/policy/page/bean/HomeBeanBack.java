/*
 * Narrower home page reply shape whose nested DataBean has only the head banner and hot policy
 * lists; the message, status and data fields are public and unset until assigned.
 */
package com.fennoto.policy.page.bean;

import java.util.List;

public class HomeBeanBack {

    public DataBean data;
    public String message;
    public String status;

    public static class DataBean {
        public List<BannerByHeadBean> bannerByHead;
        public List<HotPolicyBean> hotPolicy;

        /**
         * Holds the same fields as HomeBean's BannerByHeadBean in a different order, but the two
         * are distinct types and cannot be assigned to each other.
         */
        public static class BannerByHeadBean {

            public String appImageUrl;
            public String appTargetUrl;
            public String crtTime;
            public int crtUser;
            public int id;
            public String imageUrl;
            public Object plaBannerResources;
            public int sort;
            public int status;
            public String targetUrl;
            public String title;
            public String type;
            public String uptTime;
            public int uptUser;
        }

        /**
         * Has the same fields as HomeBean's HotPolicyBean but is a separate class.
         */
        public static class HotPolicyBean {
            public int id;
            public String policyUrl;
            public String policyName;
            public String amount;
            public String labOne;
            public String labTwo;
            public String labThree;
            public String displayType;
            public String policyTitle;
            public int crtUser;
            public String crtTime;
            public int uptUser;
            public String uptTime;
            public String seq;
            public String pid;
        }
    }
}
