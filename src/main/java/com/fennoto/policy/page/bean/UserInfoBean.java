/*
 * User profile reply shape: message and status plus one nested DataBean of account fields. Every
 * field is a String, including status and flags such as isVerify and deleteFlg, so checks on them
 * compare text rather than numbers or booleans.
 */
package com.fennoto.policy.page.bean;

public class UserInfoBean {

    public DataBean data;
    public String message;
    public String status;

    public static class DataBean {

        public String id;
        public String nickname;
        public String contact;
        public String status;
        public String username;
        public String mobile;
        public String isVerify;
        public String name;
        public String pwd;
        public String openid;
        public String unionid;
        public String remark;
        public String tip;
        public String channel;
        public String crtTime;
        public String uptTime;
        public String userType;
        public String deleteFlg;
        public String token;
        public String companyName;
        public String bind;
        public String bindTip;
    }
}
