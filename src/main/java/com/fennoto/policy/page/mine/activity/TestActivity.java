/*
 * Shows a full-screen test screen whose title bar starts invisible and fades in as the page
 * scrolls, becoming fully opaque after 900 pixels of vertical scroll. The status and navigation
 * bars are made transparent so the content draws behind them.
 */
package com.fennoto.policy.page.mine.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennoto.policy.R;
import com.fennoto.policy.page.BaseActivity;
import com.fennoto.policy.view.VerticalScrollView;

public class TestActivity extends BaseActivity {
	private RelativeLayout titileBar;
	private TextView header_title;
	private VerticalScrollView scrollView;
	/**
	 * 初始化控件
	 */
	private void initViews(){
		titileBar=findViewById(R.id.title_bar);
		header_title=findViewById(R.id.title);
		header_title.setText("企业慧点");
		titileBar.setBackgroundColor(getResources().getColor(R.color.red_font));
		// The bar starts fully transparent, and the scroll listener below raises its alpha.
		titileBar.setAlpha(0);


		scrollView=(VerticalScrollView)findViewById(R.id.vertical_scrollview);
		//设置滑动监听
		scrollView.setOnScrollListener(new VerticalScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				Log.i("czf", "的X轴坐标"+x+"的Y轴坐标"+y);
                if(y<900) {
                    // Since y is below 900 here, y%900 equals y for non-negative y, so y=450 gives
                    // alpha 0.5.
                    float alpha=(y%900)/900.0f;
                    Log.i("czf", "t / 100=" + alpha);
                    titileBar.setAlpha(alpha);
                } else {
                    // From 900 pixels down, the bar stays fully opaque.
                    titileBar.setAlpha(1);
                }
			}
		});
	}

	/**
	 * 设置状态栏、导航栏透明化
	 */
	private void setTransparentBars(){
		// This runs only on API 21 and above, where setStatusBarColor and setNavigationBarColor
		// exist; older devices keep their default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because its findViewById calls need these
		// views.
		setContentView(R.layout.activity_test);
		initViews();
		setTransparentBars();
	}
}
