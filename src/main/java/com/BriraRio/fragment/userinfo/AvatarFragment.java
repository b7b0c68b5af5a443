/*
 * Builds a screen where the user picks a constellation avatar or a custom photo, plus a background
 * level, then saves the choice to the server and to the local user store. Two row builders fill
 * the grids and preselect from the stored user icons. Tapping an icon updates `constellation` or
 * `fiaraIndex` and moves the highlight. A photo returned through `onActivityResult` switches the
 * choice to custom (13). On finish, `submitHeader` uploads the photo for a custom choice or sends
 * the constellation number otherwise, and `closePage` runs once the call succeeds.
 */
package com.BriraRio.fragment.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.daldaro.app.AppSettings;
import com.book.customerview.CircleImageView;
import com.book.customerview.CustomHeaderView;
import com.BriraRio.data.Model;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.BriraRio.xuetang.fragment.PhotoSelectDialog;

import java.util.Map;

public class AvatarFragment extends FragmentCallbacks {

	/**
	 * Twelve constellation icons laid out four per row over rows 0 to 2; a tap on cell `index`
	 * stores `index + 1`, so the stored values run from 1 to 12.
	 */
	public static int[] HEADER_ICONS = {
			R.drawable.img_header_icon_1, R.drawable.img_header_icon_2, R.drawable.img_header_icon_3, R.drawable.img_header_icon_4,
			R.drawable.img_header_icon_5, R.drawable.img_header_icon_6, R.drawable.img_header_icon_7, R.drawable.img_header_icon_8,
			R.drawable.img_header_icon_9, R.drawable.img_header_icon_10, R.drawable.img_header_icon_11, R.drawable.img_header_icon_12
	};
	//头饰
	public static int[] HEADDRESS_ICONS = {
			0, R.drawable.img_headdress_0, R.drawable.img_headdress_1, R.drawable.img_headdress_2,
			R.drawable.img_headdress_3, R.drawable.img_headdress_4, R.drawable.img_headdress_5, R.drawable.img_headdress_6,
			R.drawable.img_headdress_7, R.drawable.img_headdress_8, R.drawable.img_headdress_9
	};
	//神诋头像背景
	public static int[] FIARA_ICONS = {
			R.drawable.fiara_null_0, R.drawable.fiara_lv1_0, R.drawable.fiara_lv2_0, R.drawable.fiara_lv3_0,
			R.drawable.fiara_lv4_0, R.drawable.fiara_lv5_0, R.drawable.fiara_lv6_0, R.drawable.fiara_lv7_0,
			R.drawable.fiara_lv8_0, R.drawable.fiara_lv9_0, R.drawable.fiara_lv10_0,
	};
	//神诋背景
	public static int[] FIARA_BG_ICONS = {
			R.drawable.fiara_null_1, R.drawable.fiara_lv1_1, R.drawable.fiara_lv2_1, R.drawable.fiara_lv3_1,
			R.drawable.fiara_lv4_1, R.drawable.fiara_lv5_1, R.drawable.fiara_lv6_1, R.drawable.fiara_lv7_1,
			R.drawable.fiara_lv8_1, R.drawable.fiara_lv9_1, R.drawable.fiara_lv10_1
	};

	private TextView titleView;
	private ImageButton backButton;
	private Button finishButton;

	private LinearLayout headerLayout, fiaraLayout;

	private String avatarPath;

	/**
	 * Filled only by `submitHeader` on the custom-photo path and passed to the upload.
	 */
	String password;
	/**
	 * Set by `onActivityResult` when a photo comes back; it is the file that `submitHeader`
	 * uploads when `constellation` is 13.
	 */
	String avatarFilePath;
	/**
	 * `fiaraIndex` is one-based like `constellation`: 0 means nothing chosen, and `fiaraIndex - 1`
	 * is the value sent to the server and stored.
	 */
	private int constellation = 0, fiaraIndex = 0;//0: 未选择; 1~12: 星座头像; 13: 自定义头像

	/**
	 * Remember the highlighted cell of each grid, so the next tap can clear its highlight before
	 * highlighting the new one.
	 */
	private CustomHeaderView selectedHeaddress = null, selectedFiara = null;
	/**
	 * Created while building header row 3. `onActivityResult` and the constellation tap handlers
	 * use them, so they are only usable once `initViews` has run.
	 */
	RelativeLayout avatarContainer = null;
	ImageView avatarOverlay = null;
	CircleImageView avatarImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_userinfo_info_header, container, false);
		// Inside the user centre, the activity's back action goes to `loginListener`, which closes
		// this page through `closePage`.
		if (isInUserCentre()) {
			((UserCentreActivity) getActivity()).setBackListener(loginListener);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The rows are built here rather than in `onCreateView`; they read `user` and `context`
		// from the base class and need `rootView` already inflated.
		initViews();
	}

	private void initViews() {
		//返回按钮
		backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);
		titleView = (TextView) rootView.findViewById(R.id.tv_page_title);
		titleView.setText("选择头像与头饰");
		UiHelper.applyTextStyle(titleView);
		//fragment 完成按钮
		finishButton = (Button) rootView.findViewById(R.id.btn_finish);
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setOnClickListener(clickListener);
		UiHelper.applyTextStyle(finishButton);

		headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
		if ((user.getUser_ico() != null && user.getUser_ico().contains("xingzuo_") && AppUtils.parseInt(user.getUser_ico().substring(8)) > 0)) {
		}

		// Rows 0 to 2 are the constellation grid and row 3 is the custom-photo slot. Row 3 must
		// come last: it creates `avatarOverlay`, which the constellation tap handlers use.
		for (int i = 0; i < 4; i++) {
			headerLayout.addView(createHeaderRow(i));
		}

		fiaraLayout = (LinearLayout) rootView.findViewById(R.id.ll_fiara);
		for (int i = 0; i < 3; i++) {
			fiaraLayout.addView(createFiaraRow(i));
		}
	}

	/**
	 * Rows 0 and 1 hold four cells each (indices 0 to 7). Row 2 holds the last three (8 to 10)
	 * inside a fixed 640-wide layout, so its right side stays empty.
	 */
	private View createFiaraRow(int line) {
		LinearLayout layout;
		CustomHeaderView header;
		int index, width = 160;
		if (!TextUtils.isEmpty(user.getFiara_ico())) {
			// The stored value is zero-based. For example, "3" gives `fiaraIndex` 4, and `index ==
			// fiaraIndex - 1` then highlights cell 3 in row 0.
			fiaraIndex = AppUtils.parseInt(user.getFiara_ico()) + 1;
		}
		if (line == 2) {//最后一行是 留白效果
			layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(640, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < 3; i++) {
				index = line * 4 + i;
				final CustomHeaderView finalizedCustomHeaderView = header = new CustomHeaderView(context);
				final int finalizedIndex = index;
				header.setIconResId(FIARA_ICONS[index]);
				header.setIconResIdBG(FIARA_BG_ICONS[index]);
				header.setBGStateFiara(false);
				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedFiara != null) selectedFiara.setBGStateFiara(false);
						fiaraIndex = finalizedIndex + 1;
						selectedFiara = finalizedCustomHeaderView;
						finalizedCustomHeaderView.setBGStateFiara(true);
					}
				});

				// Each cell is 160 on tablets or when a quarter of the screen is at least 160;
				// otherwise it is a quarter of the screen width. For example, a 540-wide screen
				// gives 135, and a 720-wide screen gives 180, clamped to 160.
				if (AppUtils.isTabletDevice(context) || (width = AppUtils.getScreenWidth() / 4) >= 160) width = 160;
				layout.addView(header, new LinearLayout.LayoutParams(width, width));
			}
		} else {
			layout = createRowLayout(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 4; i++) {
				index = line * 4 + i;
				final CustomHeaderView finalizedCustomHeaderView = header = new CustomHeaderView(context);
				final int finalizedIndex = index;
				header.setIconResId(FIARA_ICONS[index]);
				header.setIconResIdBG(FIARA_BG_ICONS[index]);

				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedFiara != null) selectedFiara.setBGStateFiara(false);
						fiaraIndex = finalizedIndex + 1;
						selectedFiara = finalizedCustomHeaderView;
						finalizedCustomHeaderView.setBGStateFiara(true);
					}
				});
				if (index == fiaraIndex - 1) {
					selectedFiara = header;
					header.setBGStateFiara(true);
				}

				if (AppUtils.isTabletDevice(context) || (width = AppUtils.getScreenWidth() / 4) >= 160) width = 160;
				layout.addView(header, new LinearLayout.LayoutParams(width, width));
			}
		}

		return layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both cases share one result: show the custom slot, clear any constellation highlight,
		// set `constellation` to 13, preview the file, and keep its path for upload.
		switch (requestCode) {
			case 8193:
				if (data != null) {
					// This local variable shadows the field, so the field is written through
					// `this` below.
					String avatarFilePath = ImagePicker.getPathFromUri(getActivity(), data);
					if (avatarFilePath != null) {
						avatarContainer.setVisibility(View.VISIBLE);
						avatarImage.setVisibility(View.VISIBLE);
						avatarOverlay.setVisibility(View.VISIBLE);
						if (selectedHeaddress != null)selectedHeaddress.setBGState(false);
						constellation = 13;
						ImageLoader2.getInstance().displayImage("file://" + avatarFilePath, avatarImage, ImageLoader2.ImageType.AVATAR);
						this.avatarFilePath = avatarFilePath;
					}
				}
				break;

			case 8194:
				// This case reads no intent; the path comes from `handleCaptureResult` using only
				// the result code. A null path leaves the current choice as it is.
				String avatarFilePath2 = ImagePicker.handleCaptureResult(getActivity(), resultCode);
				if (avatarFilePath2 != null) {
					avatarContainer.setVisibility(View.VISIBLE);
					avatarImage.setVisibility(View.VISIBLE);
					avatarOverlay.setVisibility(View.VISIBLE);
					if (selectedHeaddress != null)selectedHeaddress.setBGState(false);
					constellation = 13;
					ImageLoader2.getInstance().displayImage("file://" + avatarFilePath2, avatarImage, ImageLoader2.ImageType.AVATAR);
					this.avatarFilePath = avatarFilePath2;
				}
				break;
		}
	}

	/**
	 * Preselection follows the stored icon. "xingzuo_5" yields 5 (the prefix is eight characters),
	 * which highlights index 4, the second cell of row 1. Any other non-empty icon counts as a
	 * custom photo (13).
	 */
	private View createHeaderRow(int line) {
		LinearLayout layout;
		CustomHeaderView header;
		int index, width = 160;
		if (!TextUtils.isEmpty(user.getUser_ico())) {
			if (user.getUser_ico().contains("xingzuo_")) {
				constellation = AppUtils.parseInt(user.getUser_ico().substring(8));
			} else {
				constellation = 13;
			}
		}
		// Row 3 is 4 cells wide but holds only two: the custom-photo preview and the upload
		// button.
		if (line == 3) {
			if (AppUtils.isTabletDevice(context) || (width = AppUtils.getScreenWidth() / 4) >= 160) width = 160;

			final LinearLayout.LayoutParams finalItemParams = new LinearLayout.LayoutParams(width, width);
			layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(4 * width, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);

			avatarContainer = new RelativeLayout(context);
			CircleImageView header0 = new CircleImageView(context);
			avatarImage = header0;
			// The preview stays hidden until a custom photo exists, either stored as a
			// non-constellation icon or picked later in `onActivityResult`.
			if (TextUtils.isEmpty(user.getUser_ico()) || user.getUser_ico().contains("xingzuo_")) {
				header0.setVisibility(View.GONE);
				avatarContainer.setVisibility(View.GONE);
			} else {
				avatarContainer.setVisibility(View.VISIBLE);
				avatarImage.setVisibility(View.VISIBLE);
				ImageLoader2.getInstance().displayImage(user.getUser_ico(), avatarImage, ImageLoader2.ImageType.AVATAR);
			}

			header0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedHeaddress != null)selectedHeaddress.setBGState(false);

					// Tapping the existing custom photo selects it again. The overlay frame marks
					// it as the current choice, since this view has no highlight state of its own.
					constellation = 13;
					avatarOverlay.setVisibility(View.VISIBLE);
				}
			});

			avatarOverlay = new ImageView(context);
			avatarOverlay.setBackgroundResource(R.drawable.img_header_icon_0);
			if (constellation == 13) {
				avatarOverlay.setVisibility(View.VISIBLE);
			} else {
				avatarOverlay.setVisibility(View.GONE);
			}
			// The photo is 20 smaller than the overlay, and both are centred, so the overlay
			// frames it.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - 20, width - 20);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, width);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			avatarContainer.addView(header0, params);
			avatarContainer.addView(avatarOverlay, params2);

			CircleImageView header1 = new CircleImageView(context);
			header1.setBackgroundResource(R.drawable.img_upload);
			header1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One channel refuses custom avatars and only shows a toast; all other
					// channels open the photo dialog.
					if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
						ToastUtils.showToast(v.getContext(), "当前平台不支持自定义头像！");
					} else {
						PhotoSelectDialog dialog = PhotoSelectDialog.newInstance();
						dialog.setPhotoUrl(avatarPath);
						// Makes this fragment the dialog's target, so a result can come back to
						// `onActivityResult` above.
						dialog.setTargetFragment(AvatarFragment.this, 0);
						dialog.show(AvatarFragment.this.getActivity().getFragmentManager(), "");
					}
				}

			});

			layout.addView(avatarContainer, finalItemParams);
			layout.addView(header1, finalItemParams);

		} else {
			layout = createRowLayout(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 4; i++) {
				index = line * 4 + i;
				final CustomHeaderView customHeaderView = header = new CustomHeaderView(context);
				header.setIconResId(HEADER_ICONS[index]);
				final int finalizedIndex = index;

				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedHeaddress != null) selectedHeaddress.setBGState(false);
						constellation = finalizedIndex + 1;
						selectedHeaddress = customHeaderView;
						customHeaderView.setBGState(true);

						// Picking a constellation hides the custom-photo frame, so at most one of
						// the two choices looks selected.
						avatarOverlay.setVisibility(View.GONE);
					}
				});

				if (index == constellation - 1) {
					selectedHeaddress = header;
					header.setBGState(true);
				}

				if (AppUtils.isTabletDevice(context) || (width = AppUtils.getScreenWidth() / 4) >= 160) width = 160;
				layout.addView(header, new LinearLayout.LayoutParams(width, width));
			}
		}


		return layout;
	}

	private LinearLayout createRowLayout(int direction) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(direction);

		return layout;
	}

	/**
	 * `user` is read when the rows are built, so a reload only affects the grids when it runs
	 * before `initViews`.
	 */
	public void reloadUser() {
		user = userStore.getCurrentUser();
	}

	private UserCentreActivity.BackListener loginListener = new UserCentreActivity.BackListener() {

		@Override
		public void onBack() {
			closePage(false);
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back_login:
					closePage(true);
					break;
				case R.id.btn_finish:
					// Both choices must be non-zero before submitting. A missing constellation is
					// reported first, so a user with neither chosen sees only that toast.
					if (constellation != 0 && fiaraIndex != 0) {
						UiHelper.showDefaultLoading(context);
						submitHeader();
					} else if (constellation == 0){
						ToastUtils.showToast(context, "请选择星座", Toast.LENGTH_SHORT);
					} else if (fiaraIndex == 0){
						ToastUtils.showToast(context, "请选择头饰", Toast.LENGTH_SHORT);
					}
					break;
			}
		}
	};

	/**
	 * The loading indicator shown by the finish handler is dismissed here only on the upload
	 * path's success or error.
	 */
	private void submitHeader() {
		if (constellation == 13) {

			// The password is chosen only for a user with no third-party id and a stored password,
			// or of type 7. That user sends `md5pw` when third-party or type 7, and the encrypted
			// plain password otherwise; any other user leaves `password` as it was.
			if ((user.getThirdId() == 0 && !TextUtils.isEmpty(user.getPassword())) || user.getType() == 7) {
				password = (AppUtils.isThirdPartyUser(user) || user.getType() == 7) ? user.getMd5pw() : AppUtils.encryptPassword(user.getPassword());
			}

			UploadHelper helper = new UploadHelper(getActivity());
			helper.updateProfile(avatarFilePath, user.getUserId(), password, Integer.toString(fiaraIndex - 1), new UploadHelper.UploadListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object data) {
					UiHelper.dismissLoading();
					// A non-empty reply replaces the stored icon; an empty one keeps the old icon
					// but still saves the new background level.
					if (!TextUtils.isEmpty(data.toString())) {
						user.setUser_ico(data.toString());
					}
					user.setFiara_ico(Integer.toString(fiaraIndex - 1));
					userStore.saveUser(user);
					closePage(false);
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					UiHelper.dismissLoading();
					ToastUtils.showToast(getActivity(), errorMessage);
				}

				@Override
				public void onProgress(long current, long total) {

				}

				@Override
				public void onId(String id) {

				}
			});
		} else {
			// Passes the constellation number and the zero-based background level.
			final Map<String, String> request = RequestParams.buildUserInfoWithHeaddress(user, null, null, constellation, -1, fiaraIndex - 1);
			RequestManager manager = new RequestManager(getActivity(), getActivity());
			manager.request(1, Urls.USER_INFO_URL, request, Model.class, new RequestCallback<Model>(getRequestContext()) {

				@Override
				public void onSuccess(Model model) {
					super.onSuccess(model);
					// Stores the icon in the same "xingzuo_" + number form that `createHeaderRow`
					// parses when the page opens again.
					user.setUser_ico("xingzuo_" + constellation);
					user.setFiara_ico(Integer.toString(fiaraIndex - 1));
					userStore.saveUser(user);
					closePage(false);
				}

			});
		}
	}

	/**
	 * In the user centre, the result is reported and the back listener cleared only when a
	 * `resultListener` is set; outside it, the whole activity finishes.
	 */
	private void closePage(boolean animated) {
		if (isInUserCentre()) {
			if (resultListener != null) {
				resultListener.onFragmentResult(0, null, this);
				((UserCentreActivity) getActivity()).setBackListener(null);
			}
		} else {
			getActivity().finish();
		}
	}

	@Override
	public String getTitle() {
		return null;
	}
}
