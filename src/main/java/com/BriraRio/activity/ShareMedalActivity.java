/*
 * Shows a medal that has just been lit and lets the user share it. The launching intent supplies a
 * medal type and a serialized medal. onCreate checks the type, bindViews looks up the views, and
 * setupContent fills the title, text, button label and medal image per type. The share button only
 * reveals a hidden platform panel; a platform tap checks that the client app is installed, and
 * shareToPlatform builds a link from the medal id and the encoded user id. Leaving asks for
 * confirmation only for plan-type medals, and a completed or failed share closes the screen.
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

import com.BriraRio.R;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.data.MedalList;
import com.book.utils.AppUtils;
import com.book.utils.Base64Util;
import com.book.utils.ImageLoader2;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.BriraRio.widget.DialogHelper;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.kongyu.project.ApkEditorLoader;

/**
 * 分享徽章(徽章点亮)
 */
public class ShareMedalActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Type codes read from EXTRA_MEDAL_TYPE; 2 has no constant, and each switch below handles only
     * 0, 1 and 3.
     */
    public static final int TYPE_PROGRAM = 0; // 计划点亮
    public static final int TYPE_SHARE = 1; // 分享点亮
    public static final int TYPE_REVIEW = 3; // 点评点亮
    public static final int TYPE_UNKNOWN = -1; // 未知类型
    public static final String EXTRA_MEDAL_TYPE = "medal_type";
    public static final String EXTRA_MEDAL = "intent_medal";

    /**
     * Upper bound used by the type check in onCreate.
     */
    private static final int MAX_TYPE = TYPE_REVIEW;
    private RelativeLayout containerLayout;
    private LinearLayout shareContainer;
    private ImageButton naviButton;
    private TextView titleView;
    private ImageView titleImageView;
    private ImageView medalImage;
    private TextView contentView;
    private Button shareButton;

    private int medalType;
    /**
     * Read from the EXTRA_MEDAL serializable extra in setupContent; if absent, the screen keeps
     * the layout's own texts and image.
     */
    private MedalList.Medal medal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_share_medal);
        ApkEditorLoader.load(this);
        setPortraitLocked(false);
        // A missing extra yields TYPE_UNKNOWN. The check rejects -1 and anything above 3, e.g. a
        // type of 5 closes the screen.
        medalType = getIntent().getIntExtra(EXTRA_MEDAL_TYPE, TYPE_UNKNOWN);
        if (medalType == TYPE_UNKNOWN || medalType > MAX_TYPE)
            finish();
        bindViews();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit rule as the navigation button.
        confirmExit();
    }

    private void confirmExit() {
        // Only plan-type medals ask before leaving. The confirm button's listener finishes, and
        // null is passed for the cancel action.
        if (medalType != TYPE_PROGRAM)
            finish();
        else
            DialogHelper.showConfirmDialog(this, R.string.dialog_text_share_model_exit,
                    R.string.dialog_ok_share_model_exit, R.string.dialog_cancel_share_model_exit,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
    }

    private void bindViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        shareContainer = (LinearLayout) findViewById(R.id.shareContainer);
        naviButton = (ImageButton) findViewById(R.id.naviBtn);
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleImageView = (ImageView) findViewById(R.id.titleImageView);
        medalImage = (ImageView) findViewById(R.id.medalView);
        contentView = (TextView) findViewById(R.id.contentView);
        shareButton = (Button) findViewById(R.id.shareBtn);
        setupContent();
    }

    private void setupContent() {
        // Each setup starts from the same state: platform panel hidden, text title shown, image
        // title hidden.
        shareContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleImageView.setVisibility(View.GONE);
        switch (medalType) {
            case TYPE_PROGRAM:
                // Plan medals use fixed text; share and review medals below format the medal title
                // into the content string.
                medal = (MedalList.Medal) getIntent().getSerializableExtra(EXTRA_MEDAL);
                if (medal != null) {
                    titleView.setText(R.string.medal_share_title_program);
                    contentView.setText(R.string.medal_share_content_program);
                    shareButton.setText(R.string.medal_share_btn_program);
                    ImageLoader2.getInstance().displayImageRes(medal.getUrl(), medalImage, R.drawable.placeholder_medal);
                }
                break;
            case TYPE_SHARE:
                medal = (MedalList.Medal) getIntent().getSerializableExtra(EXTRA_MEDAL);
                if (medal != null) {
                    titleView.setText(R.string.medal_share_title_share);
                    contentView.setText(getString(R.string.medal_share_content_share,
                            medal.getTitle()));
                    shareButton.setText(R.string.medal_share_btn_share);
                    ImageLoader2.getInstance().displayImageRes(medal.getUrl(), medalImage, R.drawable.placeholder_medal);
                }
                break;
            case TYPE_REVIEW:
                medal = (MedalList.Medal) getIntent().getSerializableExtra(EXTRA_MEDAL);
                if (medal != null) {
                    titleView.setText(R.string.medal_share_title_review);
                    contentView.setText(getString(R.string.medal_share_content_review,
                            medal.getTitle()));
                    shareButton.setText(R.string.medal_share_btn_review);
                    ImageLoader2.getInstance().displayImageRes(medal.getUrl(), medalImage, R.drawable.placeholder_medal);
                }
                break;
        }

        // The container and the share button use this class's onClick; the navigation button calls
        // confirmExit, as back does.
        containerLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        naviButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the container hides the platform panel and the share button shows it; other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.container:
                shareContainer.setVisibility(View.GONE);
                break;
            case R.id.shareBtn:
                shareContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Public, with one View parameter, the form a layout onClick attribute requires. It dispatches
     * on the tapped platform view's id, with the same install checks as the app share screen: QQ
     * for QQ and Qzone, WeChat for both WeChat targets, none for Sina.
     */
    public void onShareClick(View view) {
        switch (view.getId()) {
            case R.id.shareQqView:
                if (!CommonUtils.isQQInstalled(this)) {
                    ToastUtils.showToast(this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }
                shareToPlatform(ShareHelper.SharePlatform.QQ);
                break;
            case R.id.shareQzoneView:
                if (!CommonUtils.isQQInstalled(this)) {
                    ToastUtils.showToast(this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }
                shareToPlatform(ShareHelper.SharePlatform.QZONE);
                break;
            case R.id.shareWechatView:
                if (!CommonUtils.isWeChatInstalled(this)) {
                    ToastUtils.showToast(this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                    return;
                }
                shareToPlatform(ShareHelper.SharePlatform.WEIXIN);
                break;
            case R.id.shareWechatCircleView:
                if (!CommonUtils.isWeChatInstalled(this)) {
                    ToastUtils.showToast(this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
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
        // Without a logged-in user the tap does nothing and no message is shown.
        if (getLoginUser() == null)
            return;
        String title = "";
        String content = "";
        // The link formats the medal id and the user id; the id is made a decimal string,
        // Base64-encoded, then passed through urlEncode. Example: id 7 becomes "7", then "Nw==",
        // and that Base64 text goes through urlEncode before filling the second format slot.
        String shareUrl = String.format(AppConstants.medalShareUrl, medal.getId(),
                AppUtils.urlEncode(Base64Util.encodeBase64(getLoginUser().getUserId() + "")));
        // Sina gets a single content string with an empty title; other platforms get a title plus
        // content. Share and review medals use the same non-Sina strings, with the medal title
        // inserted.
        switch (medalType) {
            case TYPE_PROGRAM:
                if (platform.equals(ShareHelper.SharePlatform.SINA)) {
                    content = getString(R.string.medal_share_platform_title_program_sina);
                } else {
                    title = getString(R.string.medal_share_platform_title_program);
                    content = getString(R.string.medal_share_platform_content_program);
                }
                break;
            case TYPE_SHARE:
                if (platform.equals(ShareHelper.SharePlatform.SINA)) {
                    content = getString(R.string.medal_share_platform_content_share_sina);
                } else {
                    title = getString(R.string.medal_share_platform_title_persevere);
                    content = getString(R.string.medal_share_platform_content_persevere,
                            medal.getTitle());
                }
                break;
            case TYPE_REVIEW:
                if (platform.equals(ShareHelper.SharePlatform.SINA)) {
                    content = getString(R.string.medal_share_platform_content_review_sina);

                } else {
                    title = getString(R.string.medal_share_platform_title_persevere);
                    content = getString(R.string.medal_share_platform_content_persevere,
                            medal.getTitle());
                }

                break;
            // Unhandled types return before ShareHelper is called.
            default:
                return;
        }
        ShareHelper.share(this, platform, R.drawable.ic_icon, shareUrl, title,
                content, new ShareHelper.ShareCallback() {
                    @Override
                    public void onComplete(ShareHelper.SharePlatform platform) {
                        // Success and error both close the screen; cancel keeps it open so the
                        // user can pick another platform.
                        ShareMedalActivity.this.finish();
                    }

                    @Override
                    public void onCancel(ShareHelper.SharePlatform platform) {
                    }

                    @Override
                    public void onError(ShareHelper.SharePlatform platform,
                            Throwable error) {
                        ShareMedalActivity.this.finish();
                    }
                });
    }
}
