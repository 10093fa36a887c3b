/*
 * Lighter base for AutoLayoutActivity screens. It registers each activity with MyApplication and
 * reports pause and resume to MobclickAgent, but has no loading dialog, status-bar helpers or
 * logout.
 */
package com.fennoto.policy.page;

import android.os.Bundle;

import com.fennoto.policy.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 基本服务类
 */
public class BaseAutoActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将Activity对象添加进集合中
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
