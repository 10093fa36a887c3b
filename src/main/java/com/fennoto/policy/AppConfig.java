/*
 * Central table of server addresses, in which every H5 page and API endpoint is one fixed path
 * appended to a single root. Page URLs hang directly off SERVER_URL, while API endpoints hang off
 * API_URL and are the addresses passed to ApiHelper.request.
 */
package com.fennoto.policy;

/**
 * 服务器地址与接口配置。
 * Every address derives from SERVER_URL, read from the system property "policy.server"
 * (default: this machine's loopback).
 */
public class AppConfig {

    // 服务器根地址
    public static final String SERVER_URL = System.getProperty("policy.server", "http://127.0.0.1:8080");

    // H5 页面地址
    public static final String H5_BASE_URL = SERVER_URL + "/h5";
    /**
     * Each constant is concatenated once, when the class loads, so a "policy.server" value set
     * after first use is never seen. A root ending in "/" would produce a doubled slash in every
     * one of these paths.
     */
    public static final String POLICY_URL = SERVER_URL + "/policy";
    public static final String POLICY_WEB_URL = SERVER_URL + "/policyWeb";
    public static final String BID_URL = SERVER_URL + "/bid";
    public static final String TENDER_WEB_URL = SERVER_URL + "/tenderWeb";
    public static final String MOBILE_URL = SERVER_URL + "/mobile";
    public static final String CUSTOMER_SERVICE_URL = SERVER_URL + "/kf/index.html";

    // 接口地址（POST JSON）
    public static final String API_URL = SERVER_URL + "/api";
    public static final String TOKEN_URL = API_URL + "/user/token";
    public static final String SEND_APPLY_CODE_URL = API_URL + "/user/sendApplyCode";
    public static final String USER_INFO_URL = API_URL + "/user/info";
    public static final String BIND_WECHAT_URL = API_URL + "/user/bindWechat";
    public static final String LOGOUT_URL = API_URL + "/user/logout";
    public static final String SELECT_BY_INDEX_URL = API_URL + "/home/selectByIndex";
    public static final String PRODUCT_LIST_URL = API_URL + "/home/productList";
    public static final String NEWEST_TENDER_URL = API_URL + "/tender/newest";
    public static final String VERSION_URL = API_URL + "/app/version";
    public static final String BIND_URL = API_URL + "/manager/bind";
    public static final String BIND_SHARE_URL = API_URL + "/manager/bindShare";
    public static final String CLOSE_BIND_TIP_URL = API_URL + "/manager/closeBindTip";
    public static final String EXACT_MATCH_URL = API_URL + "/policy/exactMatch";
    public static final String ORDER_TIP_URL = API_URL + "/order/tip";
    public static final String CLOSE_ORDER_TIP_URL = API_URL + "/order/closeTip";
    public static final String PARENT_STATUS_COUNT_URL = API_URL + "/order/parentStatusCount";
    public static final String UPDATE_SHARE_COUNT_URL = API_URL + "/share/updateCount";

    // 扫码请求码，CURRENT_MODE 与其相同
    public static final int REQUEST_CODE_SCAN = 1001;
    /**
     * Holds the same value as the scan request code, so a result carrying 1001 matches either
     * name.
     */
    public static final int CURRENT_MODE = REQUEST_CODE_SCAN;
}
