/*
 * Banner record that extends the package's DataBean and carries the same field set as HomeBean's
 * head banner entries.
 */
package com.fennoto.policy.page.bean;

public class BannerBean extends DataBean {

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


    /**
     * Hands imageUrl, title and viewType to the parent constructor; targetUrl is stored in
     * appTargetUrl, so this class's own title and targetUrl fields stay null.
     */
    public BannerBean(String imageUrl, String title, int viewType, String targetUrl) {
        super(imageUrl, title, viewType);
        this.imageUrl = imageUrl;
        this.appTargetUrl = targetUrl;
    }
}
