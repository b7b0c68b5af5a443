/*
 * Lets the user pick a platform for sharing a book or a promotion. onCreate first reads share_type
 * from the intent, and setupShareType fills the link, title, image and text fields. The layout is
 * then set, and five platform views get one shared click listener. That listener logs analytics,
 * maps the tapped view id to a platform, and calls ShareHelper with either the image string or a
 * bundled icon bitmap; a completed share is reported and closes the page.
 */
package com.BriraRio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.BriraRio.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;
import com.book.utils.NetworkUtils;
import com.book.utils.ShareHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享到平台方式选择页
 */
public class SharePlatformActivity extends BaseActivity {
	public static final String EXTRA_FROM = "intent_from";

	/**
	 * The activity itself, used both as a Context and, cast, as the Activity that ShareHelper
	 * takes.
	 */
	private Context context = this;

	private FrameLayout backButton;
	/**
	 * View-id-to-platform lookup, filled by an anonymous subclass's initializer; only these five
	 * ids receive the click listener, so every lookup finds an entry.
	 */
	private SparseArray<ShareHelper.SharePlatform> platformMap = new SparseArray<ShareHelper.SharePlatform>() {
		{
			put(R.id.weixin_circle, ShareHelper.SharePlatform.WEIXIN_CIRCLE);
			put(R.id.weixin, ShareHelper.SharePlatform.WEIXIN);
			put(R.id.qq, ShareHelper.SharePlatform.QQ);
			put(R.id.qzone, ShareHelper.SharePlatform.QZONE);
			put(R.id.sina, ShareHelper.SharePlatform.SINA);
		}
	};

	/**
	 * Set by setupShareType; for a share_type other than 1 to 4, all four stay null.
	 */
	private String shareUrl;
	private String shareTitle;
	private String shareImage;
	private String shareContent;

	private ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
		@Override
		public void onComplete(ShareHelper.SharePlatform platform) {

			// Only success is acted on: the share is reported, the keyboard hidden and the page
			// closed.
			NetworkUtils.shareApp(getApplicationContext());
			AppUtils.hideKeyboard(getCurrentFocus());
			finish();
		}

		@Override
		public void onCancel(ShareHelper.SharePlatform platform) {
		}

		@Override
		public void onError(ShareHelper.SharePlatform platform, Throwable error) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		int shareType = getIntent().getIntExtra("share_type", 0);

		// Configured before setContentView, so the fullscreen flag and orientation are set before
		// the layout is shown.
		setupShareType(shareType);

		setContentView(R.layout.activity_share_platform);
		ApkEditorLoader.load(this);
		initViews();
	}

	/**
	 * 根据分享类型配置不同的参数
	 * 
	 * @param shareType
	 *            分享类型
	 */
	private void setupShareType(int shareType) {
		switch (shareType) {
		case 1:
		case 2:
		case 3: {
			// Only type 2 goes fullscreen, hides the status bar and takes its orientation from the
			// intent, with portrait as the default.
			if (2 == shareType) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(getIntent().getIntExtra("orientation",
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
				setStatusBarEnabled(false);
			}
			// Types 1 and 2 append the book id after '#', and type 3 appends it as the series
			// query value. Example: type 3 with book_id 15 gives ...products.html?series=15, and a
			// missing book_id appends -1.
			shareUrl = (1 == shareType || 2 == shareType ? "http://www.readapp.example/store/web/active/books/sharepage.php#"
					: "http://www.readapp.example/intro/products.html?series=")
					+ getIntent().getIntExtra("book_id", -1);
			shareTitle = getIntent().getStringExtra("share_title");
			shareImage = getIntent().getStringExtra("share_image");
			shareContent = getIntent().getStringExtra("share_content");
			break;
		}
		case 4: {
			// The stored link is read and then cleared, so each stored link serves one opening of
			// type 4. The image string here is non-null, so the click handler takes its string
			// branch.
			shareUrl = ConfigPrefs.getStringValue(context, "config_share_url");
			shareTitle = "买书赠券活动";
			shareImage = "";
			shareContent = "买一赠二活动";
			ConfigPrefs.setStringValue(context, "config_share_url", null);
			break;
		}
		default:
			break;
		}
	}

	private void initViews() {
		backButton = (FrameLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.sina).setOnClickListener(platformClickListener);
		findViewById(R.id.weixin).setOnClickListener(platformClickListener);
		findViewById(R.id.weixin_circle).setOnClickListener(platformClickListener);
		findViewById(R.id.qq).setOnClickListener(platformClickListener);
		findViewById(R.id.qzone).setOnClickListener(platformClickListener);
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Field initializers run before onCreate, so this listener exists when initViews attaches it,
	 * even though it is declared later.
	 */
	private View.OnClickListener platformClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 分享
			AppUtils.recordShareClick(context);

			Map<String, String> params = new HashMap<String, String>();
			params.put("bookName", shareTitle);
			params.put("分享平台", platformMap.get(v.getId()).toString());

			// A missing host extra becomes an empty label for the event.
			String hostActivity = getIntent().getStringExtra("share_host_activity");
			if (hostActivity == null)
				hostActivity = "";
			AnalyticsUtils.trackEvent(context, "分享事件", hostActivity, params);
			// A null image, from a missing share_image extra or an unhandled share type, falls
			// back to the bundled app icon decoded as a bitmap.
			if (shareImage != null) {
				ShareHelper.share(
						(Activity) context,
						platformMap.get(v.getId()),
						shareImage, shareUrl, shareTitle, shareContent, shareListener);
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_icon);
				ShareHelper.share(
						(Activity) context,
						platformMap.get(v.getId()),
						bmp, shareUrl, shareTitle, shareContent, shareListener);
			}

		}
	};
}
