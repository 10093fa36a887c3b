/*
 * Reply shape for the home page: message and status strings plus one nested DataBean holding five
 * lists of section entries. Every member is a public field, and there are no constructors or
 * logic, so each list is null until something assigns it. Inside this class the nested DataBean is
 * used instead of the package's top-level DataBean.
 */
package com.fennoto.policy.page.bean;

import java.util.List;

public class HomeBean {
    public String message;
    public String status;
    public DataBean data;

    /**
     * Each list uses its own nested class, so its entries cannot be used where the top-level types
     * with the same names are expected.
     */
    public static class DataBean {
        public List<BannerByHeadBean> bannerByHead;
        public List<ToolListBean> toolList;
        public List<HotPolicyBean> hotPolicy;
        public List<WelfareListBean> welfareList;
        public List<FeaturesListBean> featuresList;

        /**
         * Has the same fields as BannerBean but is a separate type with no parent, so turning one
         * into a BannerBean means copying it field by field.
         */
        public static class BannerByHeadBean {
            public int id;
            public int status;
            public String title;
            public String type;
            public int sort;
            public String imageUrl;
            public String targetUrl;
            public int crtUser;
            public String crtTime;
            public int uptUser;
            public String uptTime;
            public Object plaBannerResources;
            public String appImageUrl;
            public String appTargetUrl;
        }

        public static class ToolListBean {
            public int id;
            public String name;
            public String title;
            public int sort;
            public String status;
            public String targetUrl;
            public String iconUrl;
            /**
             * pushStatusCount is Object, so its runtime type depends on whatever filled it.
             */
            public Object pushStatusCount;
            public String pushStatus;
            /**
             * crtUser and uptUser are strings here, whereas the banner and hot policy entries use
             * int.
             */
            public String crtUser;
            public String crtTime;
            public String uptUser;
            public String uptTime;
        }

        /**
         * Unlike the top-level HotPolicyBean, amount is a String, and there is no viewType or
         * constructor.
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

        public static class WelfareListBean {
            public String id;
            public String title;
            public String source;
        }

        public static class FeaturesListBean {
            public int id;
            public String name;
            public String mobile;
            public String title;
            public int tid;
            public String status;
            public String typeName;
            public int parentTid;
            public String parentTypeName;
            public int sort;
            public String money;
            public String crtUser;
            public String crtTime;
            public String uptTime;
            /**
             * uptUser is Object in this entry, while crtUser is a String.
             */
            public Object uptUser;
            public Object pushStatusCount;
            public String pushStatus;
            public String itemUrl;
            public Object contentDetail;
        }
    }
}
