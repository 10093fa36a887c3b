/*
 * Shows the information layout with a skip button that only finishes the activity, returning to
 * the screen below it.
 */
package com.fennoto.policy.page;

import android.os.Bundle;
import android.view.View;

import com.fennoto.policy.R;

/**
 * 信息部分
 */
public class InformationPartActivity extends BaseActivity {

    private void initViews(){

    }

    private void initData(){

    }

    /**
     * Must run after setContentView, because jump_over is looked up in the inflated layout.
     */
    private void setJumpListener(){
        findViewById(R.id.jump_over).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_part);
        initViews();
        initData();
        setJumpListener();
    }
}
