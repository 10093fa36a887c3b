/*
 * Hot policy card with its own constructor, plus a static method that builds a fixed sample list.
 */
package com.fennoto.policy.page.bean;

import java.util.ArrayList;
import java.util.List;

public class HotPolicyBean {

    public int money;

    public String title;

    public String tag1;
    public String tag2;
    public String imageUrl;

    public int viewType;

    /**
     * imageUrl is not a parameter, so it stays null after construction.
     */
    public HotPolicyBean(int money,String title,String tag1,String tag2,int viewType) {
        this.money = money;
        this.title = title;
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.viewType = viewType;

    }


    /**
     * Builds a new ArrayList on every call with three entries, money 1000, 800 and 1500, all with
     * viewType 1; callers may change the list.
     */
    public static List<HotPolicyBean> getTestData(){
        List<HotPolicyBean> result = new ArrayList<>();
        result.add(new HotPolicyBean(1000,"企业研究开发资助1","高新/规上企业","上年度已加计扣除",1));
        result.add(new HotPolicyBean(800,"企业研究开发资助2","高新/规上企业","上年度已加计扣除",1));
        result.add(new HotPolicyBean(1500,"企业研究开发资助3","高新/规上企业","上年度已加计扣除",1));
        return result;
    }

}
