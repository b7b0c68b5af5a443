/*
 * Shows a level-up medal built from Intent extras (level, its title, credits and a drawable id)
 * and shares it to a chosen platform. onCreate reads the drawable first, then bindViews hands off
 * to setupViews, which fills the texts and wires the clicks. The share button reveals the platform
 * panel, onShareClick checks for the needed app, and shareToPlatform builds the link and text from
 * the level fields that setupViews set. Closing this screen opens no further screen.
 */
package com.BriraRio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kidsreader.R;
import com.BriraRio.constants.AppConstants;
import com.book.utils.AppUtils;
import com.book.utils.Base64Util;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.kongyu.project.ApkEditorLoader;

public class ShareUpgradeMedalActivity extends BaseActivity implements View.OnClickListener {

    // UI
    private RelativeLayout container;
    private LinearLayout shareContainer;
    private ImageButton naviButton;
    private TextView titleText;
    private ImageView titleImage;
    private ImageView medalImage;
    private TextView largeContentText;
    private TextView contentText;
    private Button shareButton;

    /**
     * Drawable id of the medal, used both as the on-screen image and as the share image; it
     * defaults to the app icon.
     */
    private int medalRes;
    /**
     * level and levelTitle are set in setupViews and read again in shareToPlatform, so sharing
     * relies on setupViews having run.
     */
    private int level;
    private String levelTitle;

    /**
     * Extras supplied by the launcher: the medal drawable id, the int level, the int credits and
     * the level title string.
     */
    public static final String EXTRA_MEDAL_RES = "intent_medal_res";
    public static final String EXTRA_LEVEL = "intent_level";
    public static final String EXTRA_CREDITS = "intent_credits";
    public static final String EXTRA_LEVEL_TITLE = "intent_level_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_share_medal);
        ApkEditorLoader.load(this);
        setBaseStyleEnabled(false);

        // Read before bindViews because setupViews sets the image from it.
        medalRes = getIntent().getIntExtra(EXTRA_MEDAL_RES, R.drawable.ic_icon);
        bindViews();
    }

    // region 内部方法

    private void bindViews() {

        container = (RelativeLayout) findViewById(R.id.container);
        shareContainer = (LinearLayout) findViewById(R.id.shareContainer);
        naviButton = (ImageButton) findViewById(R.id.naviBtn);
        titleText = (TextView) findViewById(R.id.titleTextView);
        titleImage = (ImageView) findViewById(R.id.titleImageView);
        medalImage = (ImageView) findViewById(R.id.medalView);
        largeContentText = (TextView) findViewById(R.id.largeContentView);
        contentText = (TextView) findViewById(R.id.contentView);
        shareButton = (Button) findViewById(R.id.shareBtn);

        setupViews();
    }

    private void setupViews() {
        shareContainer.setVisibility(View.GONE);

        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);

        // 徽章信息
        level = getIntent().getIntExtra(EXTRA_LEVEL, 0);
        // Missing extras fall back to level 0 and 0 credits, while a missing title stays null.
        levelTitle = getIntent().getStringExtra(EXTRA_LEVEL_TITLE);
        int credits = getIntent().getIntExtra(EXTRA_CREDITS, 0);

        // These lines override the defaults set just above: this screen shows the title image and
        // the large level text instead of the text heading.
        titleText.setVisibility(View.GONE);
        titleImage.setVisibility(View.VISIBLE);
        largeContentText.setVisibility(View.VISIBLE);
        largeContentText.setText(getString(R.string.medal_share_content_level_large, level, levelTitle));
        // The large line combines level and title, and the smaller line shows only the credits.
        contentText.setText(getString(R.string.medal_share_content_level, credits));
        shareButton.setText(R.string.medal_share_btn_level);

        medalImage.setImageResource(medalRes);

        container.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back closes the screen without any follow-up.
                finish();
            }
        });
    }

    // endregion


    // region 分享

    public void onShareClick(View v) {

        // The checks match the reading-medal screen: WeChat targets need WeChat, QQ targets need
        // QQ, Sina needs nothing, and a missing app only raises a toast.
        switch (v.getId()) {
            case R.id.shareWechatView:
                if (!CommonUtils.isWeChatInstalled(this)) {
                    ToastUtils.show(this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                } else {
                    shareToPlatform(ShareHelper.SharePlatform.WEIXIN);
                }
                break;

            case R.id.shareWechatCircleView:
                if (!CommonUtils.isWeChatInstalled(this)) {
                    ToastUtils.show(this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                } else {
                    shareToPlatform(ShareHelper.SharePlatform.WEIXIN_CIRCLE);
                }
                break;

            case R.id.shareQqView:
                if (!CommonUtils.isQQInstalled(this)) {
                    ToastUtils.show(this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                } else {
                    shareToPlatform(ShareHelper.SharePlatform.QQ);
                }
                break;

            case R.id.shareQzoneView:
                if (!CommonUtils.isQQInstalled(this)) {
                    ToastUtils.show(this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                } else {
                    shareToPlatform(ShareHelper.SharePlatform.QZONE);
                }
                break;

            case R.id.shareSinaView:
                shareToPlatform(ShareHelper.SharePlatform.SINA);
                break;
        }
    }

    private void shareToPlatform(ShareHelper.SharePlatform platform) {
        // Nothing happens without a signed-in user.
        if (getCurrentUser() == null) {
            return;
        }

        String content = "";
        String title = "";
        // The link is built from libraryShareUrl with the level and the Base64-then-URL-encoded
        // user id, so it does not depend on the medal drawable.
        String url = String.format(AppConstants.libraryShareUrl, level, AppUtils.encodeUrlParam(Base64Util.encodeBase64("" + getCurrentUser().getUserId())));
        if (platform.equals(ShareHelper.SharePlatform.SINA)) {
            content = getString(R.string.medal_share_platform_title_level_sina, levelTitle);
        } else {
            // Below level 10 the title and body use the regular strings, and the body includes the
            // level title. From level 10 up both switch to the wqx strings and the body takes no
            // arguments, so level 9 shares its title text and level 10 does not.
            title = getString(level < 10 ? R.string.medal_share_platform_title_level : R.string.medal_share_platform_title_level_wqx);
            content = level < 10 ? getString(R.string.medal_share_platform_content_level, levelTitle) : getString(R.string.medal_share_platform_content_level_wqx);
        }

        // The medal drawable is passed as the share image; success and error close the screen, and
        // cancel keeps it open.
        ShareHelper.share(this, platform, medalRes, url, title, content, new ShareHelper.ShareCallback() {
            @Override
            public void onComplete(ShareHelper.SharePlatform platform) {
                finish();
            }

            @Override
            public void onError(ShareHelper.SharePlatform platform, Throwable t) {
                finish();
            }

            @Override
            public void onCancel(ShareHelper.SharePlatform platform) {
            }
        });
    }

    // endregion

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // A background tap hides the share panel and the share button shows it.
        switch (v.getId()) {
            case R.id.container:
                shareContainer.setVisibility(View.GONE);
                break;
            case R.id.shareBtn:
                shareContainer.setVisibility(View.VISIBLE);
                break;
        }
    }
}
