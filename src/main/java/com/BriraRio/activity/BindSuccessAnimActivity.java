/*
 * Success screen shown after a gift is claimed. The "sum" extra picks one of three charge images,
 * and the "count" extra is shown with a "张" suffix. Tapping the root layout closes the screen, and
 * an analytics event records the "by" extra. Then a chained animation runs: the board animates
 * first, and when it ends the gift image and charge layout animate. When that second animation
 * ends, both are made visible and the sun's frame animation is posted to the main handler.
 */
package com.BriraRio.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

public class BindSuccessAnimActivity extends BaseActivity {
    private RelativeLayout bootLayout;
    private RelativeLayout bootChargeLayout;
    private ImageView sunImage;
    private ImageView boardImage;
    private ImageView getGiftSuccessImage;
    private ImageView chargeImage;
    private TextView countText;

    /**
     * Only 1, 3 and 6 select an image; the default when the extra is missing is 1.
     */
    private int sum;
    /**
     * Defaults to 1 when the extra is missing; for example, count 3 shows "3张".
     */
    private int count;

    private AnimationDrawable sunAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_bindanim);
        ApkEditorLoader.load(this);
        AppUtils.setupWindow(this);
        bootLayout = (RelativeLayout) findViewById(R.id.boot_layout);
        bootChargeLayout = (RelativeLayout) findViewById(R.id.boot_charge_layout);
        sunImage = (ImageView) findViewById(R.id.iv_sun);
        boardImage = (ImageView) findViewById(R.id.iv_board);
        getGiftSuccessImage = (ImageView) findViewById(R.id.iv_get_gift_success);
        chargeImage = (ImageView) findViewById(R.id.iv_charge);
        countText = (TextView) findViewById(R.id.count);

        // 决定展示哪张充值图片
        sum = getIntent().getIntExtra("sum", 1);
        // 显示的张数
        count = getIntent().getIntExtra("count", 1);
        countText.setText(count + "张");
        // Any other sum leaves chargeImage with whatever background the layout gave it.
        switch (sum) {
            case 1:
                chargeImage.setBackgroundResource(R.drawable.charge_1);
                break;
            case 3:
                chargeImage.setBackgroundResource(R.drawable.charge_3);
                break;
            case 6:
                chargeImage.setBackgroundResource(R.drawable.charge_6);
                break;
            default:
                break;
        }
        // Swipe-back is off, so this screen only closes through the tap on the root layout or
        // normal navigation.
        setSwipeBackEnabled(false);
        bootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If "by" is absent, string concatenation turns the null into the text "null" in the event
        // label.
        AnalyticsUtils.trackEvent(this,"领取成功页展现量","初始登录状态:"+getIntent().getStringExtra("by"));
        startAnimations();
    }

    private void startAnimations() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_set_1);
        // Same animation resource as the board's, but with no start offset and a fixed 200 ms
        // duration, for the second stage.
        final Animation animation0 = AnimationUtils.loadAnimation(this, R.anim.anim_set_1);
        animation0.setStartOffset(0);
        animation0.setDuration(200);
        // The board animation starts first; its end listener below starts the second stage.
        boardImage.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // One Animation instance drives both views, so they run in step and its single end
                // listener fires for the pair.
                getGiftSuccessImage.startAnimation(animation0);
                bootChargeLayout.startAnimation(animation0);
            }
        });
        animation0.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views are made visible only after the second stage ends, so they hold their
                // layout visibility while animating.
                bootChargeLayout.setVisibility(View.VISIBLE);
                getGiftSuccessImage.setVisibility(View.VISIBLE);
                // Starting the sun is posted to the main handler instead of being run directly
                // inside the animation callback.
                UiHelper.mainHandler.post(sunStartRunnable);
            }
        });

    }

    /**
     * The cast works only if anim_sun is a frame animation drawable; the animation is started
     * after the drawable is set on the view.
     */
    private Runnable sunStartRunnable = new Runnable() {
        @Override
        public void run() {
            sunImage.setImageResource(R.drawable.anim_sun);
            sunAnimation = (AnimationDrawable) sunImage.getDrawable();
            sunAnimation.start();
        }
    };

    @Override
    protected String getPageTitle() {
        // The title is also the page name for this screen's analytics.
        return "领取成功页";
    }
}
