/*
 * Reuses the untitled web page activity and only reveals its title bar. The title text comes from
 * the "jumpSource" extra, and the back button closes the activity.
 */
package com.fennoto.policy.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennoto.policy.R;

/**
 * 带标题栏的网页：与 WebViewNoTitleActivity 相同，只是显示标题栏，标题取自 "jumpSource"。
 */
public class WebViewActivity extends WebViewNoTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.title_include).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("jumpSource"));
        // 外部页面没有 navBack()，由标题栏返回键关闭
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
