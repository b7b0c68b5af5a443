/*
 * Shows one medal passed in the intent as a serialized object: its image, title and description.
 * When IS_GETTING is true the gray image shows and the share button is hidden; otherwise the full
 * image shows with a share button. That button opens a panel of platform buttons, and a tap on the
 * container closes the panel again. Each platform button checks that the needed app is installed,
 * then builds a share link from the medal id and the encoded user id. The screen closes once
 * sharing completes or fails.
 */
package com.BriraRio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.data.MedalList;
import com.book.utils.AppUtils;
import com.book.utils.Base64Util;
import com.book.utils.ImageLoader2;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.kongyu.project.ApkEditorLoader;

public class MedalViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: MEDAL holds a MedalList.Medal, and IS_GETTING is a boolean that picks the
     * gray image and hides sharing when true.
     */
    public static final String MEDAL = "medal";
    public static final String IS_GETTING = "is_getting";

    private ImageButton naviBtn;
    private ImageView medalView;
    private TextView titleView, contentView;
    private TextView shareBtn;

    private RelativeLayout container;
    private LinearLayout shareContainer;

    /**
     * Set from the intent in initData and read again by shareToPlatform; null when the extra is
     * missing.
     */
    private MedalList.Medal medal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_medal_view);
        ApkEditorLoader.load(this);
        setFeatureEnabled(false);
        // initViews must run first, since initData writes into the views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        naviBtn = (ImageButton) findViewById(R.id.naviBtn);
        medalView = (ImageView) findViewById(R.id.medalView);
        titleView = (TextView) findViewById(R.id.titleTextView);
        contentView = (TextView) findViewById(R.id.contentView);
        shareBtn = (TextView) findViewById(R.id.shareBtn);

        container = (RelativeLayout) findViewById(R.id.container);
        shareContainer = (LinearLayout) findViewById(R.id.shareContainer);

        shareBtn.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    private void initData() {

        // The share panel starts hidden; only the share button shows it.
        shareContainer.setVisibility(View.GONE);
        medal = (MedalList.Medal) getIntent().getSerializableExtra(MEDAL);
        // A missing extra counts as true, giving the gray image and no share button.
        boolean isGetting = getIntent().getBooleanExtra(IS_GETTING, true);
        // With no medal, the views keep their layout content and the back button gets no listener.
        if (medal != null) {
            shareBtn.setVisibility(isGetting ? View.GONE : View.VISIBLE);
            String url;
            if (isGetting)
                url = medal.getPicGrayUrl();
            else {
                url = medal.getUrl();
            }

            // The placeholder stays in view until the image loads.
            ImageLoader2.getInstance().displayImageRes(url, medalView, R.drawable.placeholder_medal);

            titleView.setText(medal.getTitle());
            contentView.setText(medal.getDescription());

            naviBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }

    /**
     * 分享
     */
    public void onShareClick(View view) {
        // Public with a single View argument, the form Android needs for handlers named by
        // android:onClick in layout XML. WeChat and WeChat moments need WeChat installed, and QQ
        // and Qzone need QQ; a missing app gives a toast and no share. Sina shares with no check.
        switch (view.getId()) {
            case R.id.shareWechatView:
                if (!CommonUtils.isWeChatInstalled(MedalViewActivity.this)) {
                    ToastUtils.show(MedalViewActivity.this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }

                shareToPlatform(ShareHelper.SharePlatform.WEIXIN);

                break;
            case R.id.shareQqView:
                if (!CommonUtils.isQQInstalled(MedalViewActivity.this)) {
                    ToastUtils.show(MedalViewActivity.this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }

                shareToPlatform(ShareHelper.SharePlatform.QQ);
                break;
            case R.id.shareQzoneView:
                if (!CommonUtils.isQQInstalled(MedalViewActivity.this)) {
                    ToastUtils.show(MedalViewActivity.this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }

                shareToPlatform(ShareHelper.SharePlatform.QZONE);
                break;
            case R.id.shareWechatCircleView:
                if (!CommonUtils.isWeChatInstalled(MedalViewActivity.this)) {
                    ToastUtils.show(MedalViewActivity.this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }

                shareToPlatform(ShareHelper.SharePlatform.WEIXIN_CIRCLE);
                break;
            case R.id.shareSinaView:
                shareToPlatform(ShareHelper.SharePlatform.SINA);
                break;
        }
    }

    private void shareToPlatform(ShareHelper.SharePlatform platform) {

        // Without a signed-in user the click does nothing.
        if (getCurrentUser() != null) {
            String title = "";
            // The user id is turned into text, Base64 encoded and passed through
            // AppUtils.encodeParam. It is then formatted into medalShareUrl together with the
            // medal id.
            String url = String.format(AppConstants.medalShareUrl, medal.getId(), AppUtils.encodeParam(Base64Util.encodeBase64("" + getCurrentUser().getUserId())));
            String content;
            // Sina gets an empty title and the common text without the medal title. Other
            // platforms get the medal title both as the title and inside the text.
            if (platform.equals(ShareHelper.SharePlatform.SINA)) {
                content = getString(R.string.medal_share_platform_content_common);
            } else {
                title = medal.getTitle();
                content = getString(R.string.medal_share_platform_content_common, medal.getTitle());
            }

            ShareHelper.share(MedalViewActivity.this, platform, R.drawable.ic_icon, url,
                    title, content, new ShareHelper.ShareCallback() {

                        // Cancelling keeps the screen open; completion and errors both close it.
                        @Override
                        public void onCancel(ShareHelper.SharePlatform platform) {

                        }

                        @Override
                        public void onComplete(ShareHelper.SharePlatform platform) {
                            finish();
                        }

                        @Override
                        public void onError(ShareHelper.SharePlatform platform, Throwable err) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareBtn:

                // The share button shows the platform panel; a click on the container hides it
                // again.
                shareContainer.setVisibility(View.VISIBLE);

                break;

            case R.id.container:

                shareContainer.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    protected String getPageTitle() {
        // This screen reports no page title.
        return null;
    }
}
