/*
 * Reply shape for a list of bid items: message and status strings plus a list of nested DataBean
 * rows.
 */
package com.fennoto.policy.page.bean;

import java.util.List;

public class BidLsitBean {

    public String message;
    public String status;
    public List<DataBean> data;

    /**
     * Inside this class the name DataBean means this nested type, not the package's DataBean.
     * expire_date and case_type are Object, so readers must check their runtime type before use.
     */
    public static class DataBean {

        public String item_id;
        public String title;
        public String region;
        public String release_date;
        public String class_code;
        public int type;
        public String is_on_bidding;
        public String sort;
        public String pub_date;
        public String uid;
        public String update_time;
        public Object expire_date;
        public String region_name;
        public Object case_type;
        public String class_name;
    }
}
