/*
 * Shows a pager of guide images with a row of dot indicators, then sends the user on to login or
 * the main screen. onCreate builds the views and then attaches the listener that recolors the
 * dots. Each page's two text views call goToHome, which picks the next screen by whether a token
 * is stored and marks the guide as seen. The privacy agreement dialog appears on creation unless
 * it was agreed to earlier.
 */
package com.fennoto.policy.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennoto.policy.R;
import com.fennoto.policy.page.bean.UserAgreementData;
import com.fennoto.policy.page.mine.activity.LoginActivity;
import com.fennoto.policy.utils.PrefsStore;
import com.fennoto.policy.utils.ToastUtils;
import com.fennoto.policy.view.CommonDialog;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    private LinearLayout indicatorContainer;// 导航原点容器
    private ViewPager guideViewPager;
    private int screenHeight;

    /**
     * The array length sets the page count, the number of dots and the loop bound in
     * onPageSelected, so adding an image adds both a page and a dot.
     */
    private int[] guideImages = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};

    private void initViews() {
        //手机屏幕高度
        screenHeight = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        guideViewPager = findViewById(R.id.guide_viewpager);
        guideViewPager.setAdapter(new GuideAdapter());

        // 添加导航原点
        indicatorContainer = findViewById(R.id.item_home_picture_container_indicator);
        // Each dot is a 10dp square with a 15dp left margin. Dot 0 starts blue because the pager
        // opens on page 0.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView indicatorItemView = new ImageView(ToastUtils.getContext());// 导航原点视图
            indicatorItemView.setImageResource(R.drawable.indicator_white_shape);// 默认使用白色点
            if (i == 0) {
                indicatorItemView.setImageResource(R.drawable.indicator_blue_shape);// 第一个设置为蓝色点
            }
            // 大小和边距使用代码控制
            int itemWidth = ToastUtils.dpToPx(10);
            int itemHeight = ToastUtils.dpToPx(10);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            indicatorParams.leftMargin = ToastUtils.dpToPx(15);
            indicatorContainer.addView(indicatorItemView, indicatorParams);
        }

        // 判断一下用户是否已经同意过相关协议
        String isAgreeAgreement = PrefsStore.getEncrypted(GuideActivity.this, "isAgreeAgreement");
        // Any stored value other than "Y", including whatever comes back when the key was never
        // saved, shows the dialog.
        if(!"Y".equals(isAgreeAgreement)){
            showAgreementDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews because initViews looks up views by id.
        // setPageListener must come after initViews because it uses the pager assigned there.
        setContentView(R.layout.activity_guidance);
        setLayoutStable();
        setStatusBarColor(R.color.white,true);
        initViews();
        initData();

        setPageListener();
    }

    private void initData() {

    }

    /**
     * 跳转到主页
     */
    private void goToHome(){
        //跳转前确认用户是否登录
        String token = PrefsStore.getEncrypted(GuideActivity.this, "token");

        // TextUtils.isEmpty treats both null and the empty string that logout stores as no token,
        // which sends the user to login; otherwise MainActivity opens. Both branches store
        // isFirstIn as "N" and finish this activity, so back does not return to the guide.
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));// 跳转到登录页
            PrefsStore.saveEncrypted(GuideActivity.this, "isFirstIn", "N");
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            PrefsStore.saveEncrypted(GuideActivity.this, "isFirstIn", "N");
            finish(); // 关闭当前页
        }
    }

    /**
     * 设置页视图监听
     */
    private void setPageListener() {
        // 页面滑动监听
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 重置导航原点
                for (int j = 0; j < guideImages.length; j++) {
                    ImageView itemIndicatorView = (ImageView) indicatorContainer.getChildAt(j);
                    itemIndicatorView.setImageResource(R.drawable.indicator_white_shape);
                    if (j == position) {
                        itemIndicatorView.setImageResource(R.drawable.indicator_blue_shape);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 引导页适配器
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates the same layout with its own image. Both text views lead home, so
            // the user can leave from any page.
            View view = View.inflate(GuideActivity.this, R.layout.item_guide_layout, null);

            TextView containerTv = view.findViewById(R.id.container_tv);
            TextView goHomeTv = view.findViewById(R.id.go_home_tv);
            ImageView guideImg = view.findViewById(R.id.guide_img);
            LinearLayout guideContainer = view.findViewById(R.id.guide_container_ll);

            guideImg.setImageResource(guideImages[position]);

            containerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            });
            goHomeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            });

            // instantiateItem returns the view itself as the page key. That is why
            // isViewFromObject compares by identity and destroyItem can cast the key back to a
            // View to remove it.
            container.addView(view);// 将此视图添加到容器中

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 显示协议Dialog
     */
    private void showAgreementDialog(){
        // Both the agree and the browse-only buttons store "Y", so whichever is chosen, the dialog
        // does not appear on later launches.
        new CommonDialog(GuideActivity.this,"用户隐私保护协议",UserAgreementData.userAgreementData,"同意","仅浏览",
                new CommonDialog.OnConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PrefsStore.saveEncrypted(GuideActivity.this,"isAgreeAgreement","Y");
                    }
                }, new CommonDialog.OnCancelCallback() {
            @Override
            public void onCancel() {
                PrefsStore.saveEncrypted(GuideActivity.this,"isAgreeAgreement","Y");
            }
        }).setContentHeight(280).show();
    }
}
