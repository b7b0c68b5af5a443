/*
 * Shows a share-the-app screen: on creation it wires five platform buttons and a back button,
 * loads a banner image whose address is kept in shared preferences, and scales that banner to the
 * display width once it arrives. A tap on a platform first checks that the matching client app is
 * installed. shareToPlatform then builds an invite link from the current user's id and hands it to
 * ShareHelper. The share callbacks report the outcome to analytics, tagged with the source page
 * passed in the launching intent, and a completed share sets RESULT_OK for the caller.
 */
package com.BriraRio.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.dao.UserDbManager;
import com.solvolix.net.Urls;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.NetworkUtils;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

public class ShareAppActivity extends LargeDialogActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key, not a value: callers put the source page name under this key and the share
	 * callbacks read it back for analytics.
	 */
	public static String fromPage = "from page";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);

		// Portrait is locked only on phones; tablets keep free rotation.
		boolean isPhone = !AppSettings.getInstance().isTablet();
		setPortraitLocked(isPhone);
		setContentView(R.layout.activity_share_app);
		ApkEditorLoader.load(this);
		initViews();
	}

	/**
	 * Kept as a field because the image-load callback replaces its bitmap after initViews has
	 * returned.
	 */
	private ImageView shareImage;

	private void initViews() {
		((TextView) findViewById(R.id.tv_page_title)).setText("分享APP");
		((ImageView) findViewById(R.id.btn_back_login)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_share_qq)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_share_qzone))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_share_wechat))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_share_wechat_circle))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_share_sina)).setOnClickListener(this);
		this.shareImage = ((ImageView) findViewById(R.id.img_share_main));
		ViewGroup.LayoutParams layoutParams = this.shareImage
				.getLayoutParams();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The banner is widened to the full display width in pixels before any image loads.
		layoutParams.width = displayMetrics.widthPixels;
		// Mode 0 is private. The stored value is passed to the loader as the image address; when
		// the key is absent, the default text is passed instead.
		String shareImageUrl = getSharedPreferences("AppShareInfo", 0).getString(
				"appShareUrl", "推荐成功可得VIP哦");

		ImageLoader2.getInstance().loadImage(shareImageUrl, this.shareImage,
				ImageLoader2.ImageType.NONE, new ImageLoader2.ImageLoadListener() {
					@Override
					public void onLoadingStarted(String imageUri,
							View view) {
					}

					@Override
					public void onLoadFailed(String imageUri,
							View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						WindowManager windowManager = (WindowManager) ShareAppActivity.this.getSystemService("window");
						int height = loadedImage.getHeight();
						int width = loadedImage.getWidth();
						int targetWidth;
						// Target box: a tablet uses this activity's own window width and the
						// height from its window attributes, while a phone uses the full screen
						// size from AppSettings.
						if (AppSettings.getInstance().isTablet()) {
							targetWidth = ShareAppActivity.this.getWindowWidth();
						} else {
							targetWidth = AppSettings.getInstance().getScreenWidth();

						}
						int targetHeight;
						if (AppSettings.getInstance().isTablet()) {
							targetHeight = ShareAppActivity.this.getWindow().getAttributes().height;

						} else {
							targetHeight = AppSettings.getInstance().getScreenHeight();

						}

						// 图片不比显示区域宽时按显示宽度缩放，顶部对齐
						if (width / height <= targetWidth / targetHeight) {
							float scale = (float) targetWidth / width;
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							Bitmap scaledBitmap = Bitmap.createBitmap(loadedImage,
									0, 0, width, height, matrix, true);
							ShareAppActivity.this.shareImage.setImageBitmap(scaledBitmap);
							// FIT_START pins the scaled bitmap to the top-left, so any part taller
							// than the view is cut at the bottom.
							ShareAppActivity.this.shareImage
									.setScaleType(ImageView.ScaleType.FIT_START);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
					}
				});
	}

	@Override
	protected String getPageName() {
		return "分享App页";
	}

	@Override
	public void onClick(View v) {
		// QQ and Qzone both need the QQ client, and both WeChat targets need WeChat; Sina is
		// shared without an install check. A missing client shows a toast and returns before any
		// share starts.
		switch (v.getId()) {
		case R.id.btn_back_login:
			finish();
			break;
		case R.id.img_share_qq:
			if (!CommonUtils.isQQInstalled(this)) {
				ToastUtils.showToast(this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
				return;
			}
			shareToPlatform(ShareHelper.SharePlatform.QQ);
			break;
		case R.id.img_share_qzone:
			if (!CommonUtils.isQQInstalled(this)) {
				ToastUtils.showToast(this, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
				return;
			}
			shareToPlatform(ShareHelper.SharePlatform.QZONE);
			break;
		case R.id.img_share_wechat:
			if (!CommonUtils.isWeChatInstalled(this)) {
				ToastUtils.showToast(this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
				return;
			}
			shareToPlatform(ShareHelper.SharePlatform.WEIXIN);
			break;
		case R.id.img_share_wechat_circle:
			if (!CommonUtils.isWeChatInstalled(this)) {
				ToastUtils.showToast(this, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
				return;
			}
			shareToPlatform(ShareHelper.SharePlatform.WEIXIN_CIRCLE);
			break;
		case R.id.img_share_sina:
			shareToPlatform(ShareHelper.SharePlatform.SINA);
			break;
		default:
			ToastUtils.showText(this, "未处理的平台");
		}
	}

	/**
	 * 分享app
	 * 
	 * @param platform
	 *            分享所用的平台
	 */
	private void shareToPlatform(ShareHelper.SharePlatform platform) {
		// The invite link carries the logged-in user's id, e.g. id 42 gives Urls.INVITE_URL
		// followed by "42".
		int userId = new UserDbManager(this).getCurrentUser().getUserId();
		String title = "";
		String content = "";
		String shareUrl = "";
		// For Sina the link sits inside the message text, and the title and shareUrl stay empty;
		// every other platform gets a separate title, short text and link.
		if (platform.equals(ShareHelper.SharePlatform.SINA)) {
			content = "小布丁邀你来看书" + Urls.INVITE_URL + userId + "布丁乐读 伴我成长";
			title = "";

		} else {
			content = "布丁乐读 伴我成长";
			title = "小布丁邀你来看书";
			shareUrl = Urls.INVITE_URL + userId;
		}
		ShareHelper.share(this, platform, R.drawable.ic_icon, shareUrl, title,
				content, new ShareHelper.ShareCallback() {
					@Override
					public void onComplete(ShareHelper.SharePlatform platform) {
						NetworkUtils.submitShare(
								getApplicationContext(), "_shareApp");
						Map<String, String> map = new HashMap<String, String>();
						map.put("分享平台", ShareHelper.getPlatformName(platform));
						map.put("来源页", getIntent().getStringExtra(fromPage));
						AnalyticsUtils.trackEvent(getApplicationContext(),
								"分享成功", "分享App", map);
						// Only a completed share sets RESULT_OK, returning the launching intent;
						// the activity stays open afterwards.
						setResult(Activity.RESULT_OK, getIntent());
					}

					@Override
					public void onCancel(ShareHelper.SharePlatform platform) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("分享平台", ShareHelper.getPlatformName(platform));
						map.put("来源页", getIntent().getStringExtra(fromPage));
						AnalyticsUtils.trackEvent(getApplicationContext(),
								"分享失败", "分享App", map);
					}

					@Override
					public void onError(ShareHelper.SharePlatform platform,
							Throwable error) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("分享平台", ShareHelper.getPlatformName(platform));
						map.put("来源页", getIntent().getStringExtra(fromPage));
						AnalyticsUtils.trackEvent(getApplicationContext(),
								"分享失败", "分享App", map);
					}
				});
	}
}
