/*
 * Shows one reading medal from a JSON list passed in the launching Intent, lets the user open a
 * share panel and post the medal to a chosen platform, and then walks through the remaining
 * medals. onCreate binds the views, and setupViews and loadMedalData pick the title, text and
 * button wording by matching keywords in the medal title. The share path runs from onClick, which
 * reveals the panel, through onShareClick to shareToPlatform. medals and medalIndex are the shared
 * state: shareToPlatform and finish both read them, and finish relaunches this activity with the
 * next index, so each medal gets its own screen.
 */
package com.BriraRio.activity;

import android.content.Intent;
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
import com.BriraRio.data.MedalList;
import com.book.utils.AppUtils;
import com.book.utils.Base64Util;
import com.book.utils.ImageLoader2;
import com.book.utils.ImageLoader2.ImageType;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongyu.project.ApkEditorLoader;

import java.util.List;

public class ShareReadingMedalActivity extends BaseActivity implements View.OnClickListener {

    // UI
    private RelativeLayout containerLayout;
    private LinearLayout shareContainer;
    private ImageButton naviButton;
    private TextView titleText;
    private ImageView titleImage;
    private ImageView medalImage;
    private TextView contentText;
    private Button shareButton;

    /**
     * Deserialised from EXTRA_MEDALS in loadMedalData; it stays null when that extra is absent,
     * which also stops finish from opening another screen.
     */
    private List<MedalList.Medal> medals;
    /**
     * Position in medals of the medal on screen, read from EXTRA_MEDALS_INDEX with 0 as the
     * default.
     */
    private int medalIndex;

    /**
     * Extra key for the medal list, a Gson JSON array of MedalList.Medal; EXTRA_MEDALS_INDEX
     * carries the int position to show.
     */
    public static final String EXTRA_MEDALS = "intent_medals";
    public static final String EXTRA_MEDALS_INDEX = "intent_medals_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_share_medal);
        ApkEditorLoader.load(this);
        setBaseStyleEnabled(false);
        // bindViews goes on to call setupViews and loadMedalData, so the screen is filled before
        // onCreate returns.
        bindViews();
    }

    // region Activity相关

    @Override
    public void finish() {
        super.finish();

        // 再弹出徽章获得
        if (medals != null && (medalIndex + 1) < medals.size()) {
            // Closing queues the next medal. With three medals, closing index 0 starts a new
            // screen at index 1, while closing index 2 starts nothing because 3 is not less than
            // 3. The whole list is serialised again so every screen receives the same JSON.
            Intent intent = new Intent(this, ShareReadingMedalActivity.class);
            intent.putExtra(EXTRA_MEDALS, new Gson().toJson(medals));
            intent.putExtra(EXTRA_MEDALS_INDEX, medalIndex + 1);

            startActivity(intent);
        }
    }

    // endregion


    // region 内部方法

    private void bindViews() {

        containerLayout = (RelativeLayout) findViewById(R.id.container);
        shareContainer = (LinearLayout) findViewById(R.id.shareContainer);
        naviButton = (ImageButton) findViewById(R.id.naviBtn);
        titleText = (TextView) findViewById(R.id.titleTextView);
        titleImage = (ImageView) findViewById(R.id.titleImageView);
        medalImage = (ImageView) findViewById(R.id.medalView);
        contentText = (TextView) findViewById(R.id.contentView);
        shareButton = (Button) findViewById(R.id.shareBtn);

        setupViews();
    }

    private void setupViews() {
        // The share panel starts hidden and is shown only by the share button, through onClick.
        shareContainer.setVisibility(View.GONE);

        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);

        loadMedalData();

        containerLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back closes through finish, so it also moves on to the next medal when one
                // remains.
                finish();
            }
        });
    }

    private void loadMedalData() {

        // 徽章信息
        titleImage.setVisibility(View.GONE);

        // Without this extra the method does nothing: the layout's default texts stay and medals
        // stays null.
        String medalsJson = getIntent().getStringExtra(EXTRA_MEDALS);
        if (medalsJson != null) {
            medals = new Gson().fromJson(medalsJson, new TypeToken<List<MedalList.Medal>>() {
            }.getType());
            medalIndex = getIntent().getIntExtra(EXTRA_MEDALS_INDEX, 0);

            // The branches test keywords in order and the first one contained in the title wins,
            // so a title holding two keywords takes the earlier branch.
            String medalTitle = medals.get(medalIndex).getTitle();
            // Of the matched keywords, this is the only branch that appends the medal description
            // below the formatted content.
            if (medalTitle.contains("小蜜蜂")) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.medal_share_title_persevere);
                contentText.setText(getString(R.string.medal_share_content_persevere, medals.get(medalIndex).getTitle()) + "\n" + medals.get(medalIndex).getDescription());
                shareButton.setText(R.string.medal_share_btn_persevere);
            } else if (medalTitle.contains("四大名著狂热粉")) {
                showCongratulation(R.string.medal_share_title_4_novels, R.string.medal_share_btn_4_novels, medalTitle);
            } else if (medalTitle.contains("小小史学家")) {
                showCongratulation(R.string.medal_share_title_history, R.string.medal_share_btn_history, medalTitle);
            } else if (medalTitle.contains("洋大人")) {
                showCongratulation(R.string.medal_share_title_language, R.string.medal_share_btn_language, medalTitle);
            } else if (medalTitle.contains("民间小达人")) {
                showCongratulation(R.string.medal_share_title_folk, R.string.medal_share_btn_folk, medalTitle);
            } else if (medalTitle.contains("小小漫画家")) {
                showCongratulation(R.string.medal_share_title_cartoon, R.string.medal_share_btn_cartoon, medalTitle);
            } else if (medalTitle.contains("小小科普家")) {
                showCongratulation(R.string.medal_share_title_science, R.string.medal_share_btn_science, medalTitle);
            } else if (medalTitle.contains("小小文学家")) {
                showCongratulation(R.string.medal_share_title_literature, R.string.medal_share_btn_literature, medalTitle);
            } else {
                // A title matching no keyword hides the heading and shows the raw title and
                // description, with the generic button text.
                titleText.setVisibility(View.GONE);
                contentText.setText(medals.get(medalIndex).getTitle() + "\n" + medals.get(medalIndex).getDescription());
                shareButton.setText(R.string.medal_share_btn_program);
            }
            // The image is loaded from the medal's URL in every branch, including the fallback.
            ImageLoader2.getInstance().displayImage(medals.get(medalIndex).getUrl(), medalImage, ImageType.NONE);
        }
    }

    /**
     * Used by every keyword branch except the first. title and button are string resource ids, and
     * the content formats the medal title into one common congratulation string.
     */
    private void showCongratulation(int title, int button, String medalTitle) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        contentText.setText(getString(R.string.medal_share_content_congratulations_and_tell, medalTitle));
        shareButton.setText(button);
    }

    // endregion


    // region 分享

    public void onShareClick(View v) {

        // WeChat and Moments both require the WeChat app, QQ and Qzone both require QQ, and Sina
        // is shared without any install check. A missing app only shows a short toast and the
        // screen stays open; views with other ids are ignored.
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
        // With no signed-in user nothing is shared and no feedback is given.
        if (getCurrentUser() == null) {
            return;
        }

        String title1 = medals.get(medalIndex).getTitle();
        String title = "";
        String content = "";

        // The link carries the medal id and the user id; the user id is turned into a string,
        // Base64-encoded and then URL-encoded before it is formatted into medalShareUrl.
        String url = String.format(AppConstants.medalShareUrl, medals.get(medalIndex).getId(), AppUtils.encodeUrlParam(Base64Util.encodeBase64("" + getCurrentUser().getUserId())));
        // Sina gets only a body text, chosen in the same keyword order as loadMedalData, and its
        // title stays empty; a title matching no keyword leaves the body empty too. Every other
        // platform gets a fixed title and a body with the medal title formatted in.
        if (platform.equals(ShareHelper.SharePlatform.SINA)) {
            if (title1.contains("小蜜蜂")) {
                content = getString(R.string.medal_share_platform_title_persevere_sina, title1);
            } else if (title1.contains("四大名著狂热粉")) {
                content = getString(R.string.medal_share_platform_title_4_novals_sina);
            } else if (title1.contains("小小史学家")) {
                content = getString(R.string.medal_share_platform_title_history_sina);
            } else if (title1.contains("洋大人")) {
                content = getString(R.string.medal_share_platform_title_language_sina);
            } else if (title1.contains("民间小达人")) {
                content = getString(R.string.medal_share_platform_title_folk_sina);
            } else if (title1.contains("小小漫画家")) {
                content = getString(R.string.medal_share_platform_title_cartoon_sina);
            } else if (title1.contains("小小科普家")) {
                content = getString(R.string.medal_share_platform_title_science_sina);
            } else if (title1.contains("小小文学家")) {
                content = getString(R.string.medal_share_platform_title_literature_sina);
            }
        } else {
            title = getString(R.string.medal_share_platform_title_persevere);
            content = getString(R.string.medal_share_platform_content_persevere, title1);
        }

        // Success and error both close the screen, which through finish moves on to the next
        // medal; cancelling keeps this medal on screen.
        ShareHelper.share(this, platform, R.drawable.ic_icon, url, title, content, new ShareHelper.ShareCallback() {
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
        // A tap on the background hides the share panel and the share button shows it.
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
