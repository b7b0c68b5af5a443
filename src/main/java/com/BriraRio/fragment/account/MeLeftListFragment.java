/*
 * Builds the account side list: a user header with avatar, nickname, VIP state and level, counters
 * for vouchers, gift cards and credits, a welfare entry, a sign-in lottery button and a set of
 * menu rows. onCreateView wires the views and rows, and onResume reloads the stored user. When
 * online and logged in, onResume re-authenticates, and refreshUserInfo then posts the new values
 * to the main thread. On tablets, header and row clicks go to callback with an index and one row
 * stays highlighted; elsewhere they open activities. A broadcast receiver, registered in
 * onActivityCreated and unregistered in onDestroy, triggers refreshes.
 */
package com.BriraRio.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.AboutUsActivity;
import com.BriraRio.activity.CommunityStoreActivity;
import com.BriraRio.activity.FeedbackActivity;
import com.BriraRio.activity.GiftCardActivity;
import com.BriraRio.activity.LotteryActivity;
import com.BriraRio.activity.MedalActivity;
import com.BriraRio.activity.PrepaidCardActivity;
import com.BriraRio.activity.SettingActivity;
import com.BriraRio.activity.ShareAppActivity;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.activity.TreeActivity;
import com.BriraRio.activity.UserBindingPhoneActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.activity.UserCreditsActivity;
import com.BriraRio.activity.UserInformationActivity;
import com.BriraRio.activity.VipReadActivity;
import com.BriraRio.activity.VoucherActivity;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.ShecToken;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;
import com.book.utils.LoginPathUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.AvatarView;
import com.BriraRio.widget.ClickListener;

import java.util.Map;

/**
 * 我的左列表页面
 * 
 */
public class MeLeftListFragment extends BaseUserFragment {

	private View rootView;
	private ViewGroup userLayout;
	private RelativeLayout prepaidCardLayout;
	private ImageView vipIconView;
	private TextView vipStatusView;
	private AvatarView avatarView;
	private TextView nicknameView;
	private ImageButton signLotteryButton;
	private TextView voucherDaysView;
	private TextView giftCardDaysView;
	private TextView creditsValueView;

	/**
	 * Created in onCreateView with this fragment as owner; used only for the token re-login of
	 * type 6 users in onResume.
	 */
	private RequestManager netRequest;

	
	private ImageView vipActivateView;

	private RelativeLayout welfareLayout;
	private ImageView welfareIconView;

	private TextView vipExpiredView;

	private RelativeLayout vipDaysLayout;
	private TextView vipDaysView;
	private TextView vipTextView;

	/**
	 * Set through setListener. On non-phone devices it must be set before a menu row is clicked or
	 * the welfare broadcast arrives, since those paths call it without a null check.
	 */
	public FragmentCallbacks.OnFragmentResultListener callback;
	/**
	 * -1 means nothing selected, 0 means the user header, any other value is the itemType of the
	 * last selected row on tablets; it lets repeat clicks on the current selection be ignored.
	 */
	private int selectedIndex = -1;

	/**
	 * Keyed by each row's layout view id, so menuClickListener finds the tapped row with
	 * v.getId().
	 */
	private final SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_me_left_list, container,
				false);

		netRequest = new RequestManager(getActivity(), this);

		// Needs rootView to be inflated first, because every view lookup goes through it.
		setupViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// RefreshHeadImg triggers refreshUserInfo and red_point_cashcoupon hides the welfare
		// entry; onDestroy unregisters this same receiver, so registration and removal must stay
		// paired.
		IntentFilter filter = new IntentFilter("RefreshHeadImg");
		filter.addAction("red_point_cashcoupon");
		context.registerReceiver(refreshReceiver, filter);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 16 comes from the lottery button when a guest is sent to sign in; any of
		// the three listed result codes reloads the user and then opens the lottery, and other
		// results do nothing.
		switch (requestCode) {
		case 16:
			switch (resultCode) {
			case 4097:				
			case 4099:				
			case 4100:				
				// 更新 currentUser
				loadCurrentUser();
				startSignLottery();
				break;
			}
			break;
		}

	}

	
	private void setupViews() {
		initViews(rootView);
		initMenuItems(rootView);
		// Runs menuClickListener as if the settings row were tapped, so on tablets settings is the
		// selected pane once the view is built; it must follow initMenuItems, because the listener
		// looks rows up in menuItems.
		if (AppUtils.isTablet(context)) {			
			rootView.findViewById(R.id.meItemSettingLayout).performClick();
		}
	}
	
	/**
	 * Clears the highlight on every menu row and highlights the user header instead; selectedIndex
	 * is left unchanged.
	 */
	public void resetSelection() {
		for(int i=0; i < menuItems.size(); i++) {
			if(menuItems.get(menuItems.keyAt(i)).layout != null) {
				menuItems.get(menuItems.keyAt(i)).layout.setSelected(false);
			}
		}
		userLayout.setSelected(true);
	}

	
	/**
	 * Three display cases: no VIP (null user, guest or state 0) shows the not-activated text and
	 * the activate button; state 1 shows the activated icon and the remaining days; any other
	 * state shows the expired label. The level line is then set in every case.
	 */
	private void updateVipStatus() {
		    
		if (currentUser == null || AppUtils.isGuest(context, currentUser)
				|| currentUser.getVipState() == 0) {
			vipStatusView.setText(R.string.me_left_list_vip_not_activated);
			vipIconView.setActivated(false);
			vipIconView.setVisibility(View.GONE);
			vipStatusView.setVisibility(View.VISIBLE);
			vipActivateView.setVisibility(View.VISIBLE);
			vipExpiredView.setVisibility(View.GONE);
			vipDaysLayout.setVisibility(View.INVISIBLE);
			
		} else {
			// Only state 1 sets the activated look, so an expired user sees the icon in its
			// inactive style.
			vipIconView.setActivated(currentUser.getVipState() == 1);
			vipIconView.setVisibility(View.VISIBLE);
			vipStatusView.setVisibility(View.GONE);
			vipActivateView.setVisibility(View.GONE);
				
			//vip状态，1为可用，2为已过期
			if(currentUser.getVipState()==1){
				vipExpiredView.setVisibility(View.GONE);
				vipDaysLayout.setVisibility(View.VISIBLE);
				// Offline shows a dash instead of days; when the fragment is detached the network
				// check is skipped and the days are shown.
				if(getActivity()!=null && !AppUtils.isNetworkAvailable(getActivity())){
					vipDaysView.setText("—");
				}else{
					String vid = currentUser.getVipDays();
					String displayText=AppUtils.formatDays(vid);
					vipDaysView.setText(displayText);
				}
			}else{
				vipExpiredView.setVisibility(View.VISIBLE);
				vipDaysLayout.setVisibility(View.INVISIBLE);
				vipExpiredView.setText(R.string.meleftlist_expired);
			}		
		}
		
	
		// A positive level shows "LV", the level and the title, e.g. level 3 with title T gives
		// "LV3T"; zero or less shows the fixed first-level label.
		if(currentUser.getLevel()>0){
			vipTextView.setText("LV"+currentUser.getLevel()+currentUser.getTitle());
		}else{
			vipTextView.setText("LV1书童");
		}
	}

	private void initViews(View rootView) {
		userLayout = (ViewGroup) rootView.findViewById(R.id.user_layout);
		avatarView = (AvatarView) rootView.findViewById(R.id.avatarView);
		// Pad and phone layouts each have their own lottery button, and whichever is chosen gets
		// the same listener.
		if (AppUtils.isPad()) {
			signLotteryButton = (ImageButton) rootView.findViewById(R.id.img_sign_lottery_my_pad);
		} else {
			signLotteryButton = (ImageButton) rootView.findViewById(R.id.img_sign_lottery_my_phone);
		}
		signLotteryButton.setVisibility(View.VISIBLE);
		signLotteryButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// Guests go to sign-in with request code 16, and onActivityResult opens the
				// lottery once sign-in returns one of the accepted results.
				if (AppUtils.isGuest(v.getContext(), loadCurrentUser())) {
					Intent intent = new Intent(v.getContext(), SignInActivity.class);
					intent.putExtra("open_from", "我的页面签到入口");
					startActivityForResult(intent, 16);
				} else {
					startSignLottery();
				}
			}
		});
		vipIconView = (ImageView) rootView.findViewById(R.id.meVipIconView);
		vipStatusView = (TextView) rootView.findViewById(R.id.meVipStatusView);
		vipTextView = (TextView) rootView.findViewById(R.id.meVipText);
		nicknameView = (TextView) rootView.findViewById(R.id.user_nickname);
		
		vipActivateView = (ImageView) rootView.findViewById(R.id.meleftlistVipActivateBtn);
		vipExpiredView = (TextView) rootView.findViewById(R.id.meleftlistVipExpiredView);
		
		vipDaysLayout = (RelativeLayout) rootView.findViewById(R.id.meVipDaysLayout);
		vipDaysView = (TextView) rootView.findViewById(R.id.meVipDaysView);
		
		prepaidCardLayout = (RelativeLayout) rootView
				.findViewById(R.id.meItemPrepaidCardLayout);
		prepaidCardLayout.setVisibility(View.GONE);
		
		voucherDaysView = (TextView) rootView.findViewById(R.id.meVoucherDaysView);
		giftCardDaysView = (TextView) rootView.findViewById(R.id.meGiftCardDaysView);		
		creditsValueView = (TextView) rootView.findViewById(R.id.meCreditsValueView);
		
		rootView.findViewById(R.id.meCreditsStoreLayout).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(getSafeContext(), CommunityStoreActivity.class);				
				startActivity(intent);
			}
		});		
		
		rootView.findViewById(R.id.meItemTreeLayout).setOnClickListener(new ClickListener() {  
			@Override
			public void onViewClick(View v) {											
				Intent intent = new Intent(getSafeContext(), TreeActivity.class);
				startActivity(intent);
			}
		});
			
		// Unless the channel check below hides this row, its listener is replaced by an identical
		// one there.
		rootView.findViewById(R.id.meItemRecommendToFriendLayout).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				
				Intent intent = new Intent(getActivity(), ShareAppActivity.class);
				intent.putExtra(ShareAppActivity.fromPage, getPageName());
				startActivity(intent);								
			}
		});
			
		View meItemRecommendToFriendLayout = rootView.findViewById(R.id.meItemRecommendToFriendLayout);
		View meItemDecorationLayout = rootView.findViewById(R.id.meItemDecorationLayout);
		
		// NeuCar 渠道隐藏推荐和装饰入口
		if(AppSettings.getInstance().getChannel().equals("NeuCar")) {
			meItemRecommendToFriendLayout.setVisibility(View.GONE);
			meItemDecorationLayout.setVisibility(View.GONE);
		}else{
			meItemRecommendToFriendLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					Intent intent = new Intent(getActivity(), ShareAppActivity.class);
					intent.putExtra(ShareAppActivity.fromPage, getPageName());
					startActivity(intent);
				}
			});
		}				
		
		// Mode 0 is private mode; when no share text is stored, the built-in default sentence is
		// shown.
		SharedPreferences set=context.getSharedPreferences("AppShareInfo",0);
		String shareText=set.getString("appShareText", "推荐成功可得VIP哦");		
		TextView meItemRecommendToFriendView = (TextView) rootView.findViewById(R.id.meItemRecommendToFriendView);
		meItemRecommendToFriendView.setText(shareText);
		
		// Only logged-in users get the nickname set and shown; guests keep whatever the layout
		// shows.
		if (!AppUtils.isGuest(context, currentUser)) {				
			nicknameView.setText(getDisplayName());
			nicknameView.setVisibility(View.VISIBLE);
		}

		userLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On tablets a second click while the header is already selected (index 0) does
				// nothing; on phones every click goes through.
				if (!AppUtils.isTablet(context) || selectedIndex != 0) {

					((UserCentreActivity) getActivity())
							.setBackListener(null);
					
					// Tablet: guests sign in through the activity with request code 8; logged-in
					// users report index 0 to callback, clear every row highlight and highlight
					// the header.
					if (AppUtils.isTablet(context)) {
						if (AppUtils.isGuest(context, currentUser)) {
							Intent intent = new Intent(getActivity(), SignInActivity.class);
							getActivity().startActivityForResult(intent, 8);
						} else {				
				
							if (callback != null) {
								selectedIndex = 0;
								callback.onFragmentResult(selectedIndex, null, MeLeftListFragment.this);
							}
							for(int i=0; i < menuItems.size(); i++) {
								if(menuItems.get(menuItems.keyAt(i)).layout != null) {
									menuItems.get(menuItems.keyAt(i)).layout.setSelected(false);
								}
							}
							v.setSelected(true);							
							updateSignRedPoint();
						}
					} else {
						// Phone: the user is reloaded from the store first. Guests sign in with
						// code 3 and logged-in users open their profile with code 8, and both
						// results go to the activity rather than this fragment.
						currentUser = userStore.getCurrentUser();
						if (AppUtils.isGuest(context, currentUser)) {
							Intent intent = new Intent(getActivity(), SignInActivity.class);
							getActivity().startActivityForResult(intent, 3);
						} else { 
							Intent intent = new Intent(getActivity(),
									UserInformationActivity.class);
							getActivity().startActivityForResult(intent, 8);
							
							AnalyticsUtils.trackEvent(context, "我的页", "我的页【昵称】栏点击（已登录状态）");
						}
					}								
				}
			}
		});

		// Runs after the header listener is set, using the user held when the view was built.
		updateAvatarAndName(currentUser);

		welfareLayout = (RelativeLayout) rootView.findViewById(R.id.rl_welfare);
		welfareIconView = (ImageView) rootView.findViewById(R.id.iv_welfare);

		// Only the icon is clickable, not the whole welfare row. The event name below is picked
		// after the user reload, so it matches the branch taken.
		welfareIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				currentUser = userStore.getCurrentUser();
				if (AppUtils.isGuest(context, currentUser)) {
					Intent intent = new Intent(getActivity(), SignInActivity.class);
					Bundle bundle = new Bundle();
					// Guests sign in with request code 4, carrying the same value under this extra
					// key.
					bundle.putInt("ME_SIGN_IN_FROM_GETTING_GIFT", 4);
					intent.putExtras(bundle);
					getActivity().startActivityForResult(intent, 4);
				} else {					
					Intent intent = new Intent(getActivity(), UserBindingPhoneActivity.class);
					intent.putExtra("bindGetGiftFlag", true);
					startActivity(intent);
				}
				
				AnalyticsUtils.trackEvent(context, AppUtils.isGuest(context, currentUser) ? 
						"我的页_领福利点击_未登录" : "我的页_领福利点击");
			}
		});
	}
	
	/**
	 * Tracks the click under this page's name, then opens the lottery screen.
	 */
	private void startSignLottery() {
		
		AnalyticsUtils.trackEvent(getSafeContext(), getPageName(), "签到按钮点击量");
		startActivity(new Intent(getSafeContext(), LotteryActivity.class));		
	}

	private void updateSignRedPoint() {
		// The red dot is kept per user: for user id 42 the flag key is "red_point_sign42", and the
		// button's selected state shows it. currentUser must be non-null here.
		signLotteryButton.setSelected(ConfigPrefs.getBooleanFlag(getActivity(), "red_point_sign" + currentUser.getUserId()));
	}

	/**
	 * Third-party users with no real name but an SNS name get the SNS name; everyone else gets the
	 * real name, or the account name when the real name is blank.
	 */
	private String getDisplayName() {
		if (AppUtils.isThirdPartyUser(currentUser) && TextUtils.isEmpty(currentUser.getUser_truename()) && !TextUtils.isEmpty(currentUser.getSnsName())) {
			return currentUser.getSnsName();
		} else {
			return AppUtils.isBlank(currentUser.getUser_truename()) ? currentUser.getName() : currentUser.getUser_truename();
		}
	}

	/**
	 * The guest check uses the parameter, but the avatar, headdress and user id are read from the
	 * field; every call in this class passes the field, so both refer to the same user.
	 */
	private void updateAvatarAndName(User currentUser) {
		if (!AppUtils.isGuest(context, currentUser)) {
			avatarView.loadAvatar(this.currentUser.getAvatar());
			avatarView.setHeaddressImageResource(this.currentUser.getHeaddressResource());
		} else {
			avatarView.clearHeaddress();
			avatarView.setAvatarImageResource(R.drawable.img_usercentre_header);
		}
		// User id -1 is treated as a passer-by and gets the default avatar; otherwise the nickname
		// is replaced only when the real name is not blank.
		if (this.currentUser.getUserId() != -1) {
			if(!AppUtils.isBlank(this.currentUser.getUser_truename())){
				nicknameView.setText(getDisplayName());
			}
		} else { // 路人		
			avatarView.setAvatarImageResource(R.drawable.img_usercentre_header);
		}
		
	}

	/**
	 * 刷新用户信息，包括头像，昵称，余额，积分，代金券，礼品卡等 */
	public void refreshUserInfo() {

		// The user is read on the calling thread and all view changes are posted to the main
		// handler, so this method can be called from network callbacks.
		currentUser = userStore.getCurrentUser();
		UiHelper.mainHandler.post(new Runnable() {
			public void run() {
				if (!AppUtils.isGuest(context, currentUser)) {

					nicknameView.setVisibility(View.VISIBLE);
					updateAvatarAndName(currentUser);
					
					updateVipStatus();
					
					String prepaidBalance = currentUser.getPrepaidCardBalance();
					// The prepaid row is hidden for a null, "0" or empty balance and shown for any
					// other value.
					prepaidCardLayout.setVisibility(prepaidBalance == null
							|| prepaidBalance.equals("0")
							|| prepaidBalance.equals("") ? View.GONE
							: View.VISIBLE);
					voucherDaysView.setText(currentUser.getVoucherCount() + "");					
					giftCardDaysView.setText(currentUser.getGiftCardCount() + "");
					// Credits above 9999 are capped for display: 12000 shows "9999+", while 9999
					// shows "9999".
					if(currentUser.getCredits() >9999){
						creditsValueView.setText("9999+");
					}else{
						creditsValueView.setText(currentUser.getCredits() + "");
					}					
				}

				// Runs for guests too, so the welfare entry is updated even when the counters are
				// not.
				updateWelfareVisibility();

				// The post may run after the fragment is detached, so the tab refresh is skipped
				// when there is no activity.
				if (getActivity() != null)
					((UserCentreActivity) getActivity()).refreshTabs();
			}
		});
	}

	@Override
	public String getPageName() {
		return "我的页面";
	}

	public void setListener(FragmentCallbacks.OnFragmentResultListener l) {
		callback = l;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Offline users and guests get only the VIP display and welfare visibility; logged-in
		// users online are re-authenticated along one of the paths below.
		currentUser = userStore.getCurrentUser();
		updateVipStatus();
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (!AppUtils.isGuest(context, currentUser)) {
				updateSignRedPoint();
				// Type 6 users log in again with their stored token through netRequest; any other
				// type goes through the blocking login calls on a worker thread.
				if (currentUser.getType() == 6) {
					final ShecToken shecToken = currentUser.getShecToken();
					Map<String, String> map = RequestParams.buildTokenParams(shecToken, AppUtils.getDeviceId(getActivity()), true);
					netRequest.request(1, Urls.THIRD_LOGIN_URL, map,
							User.class, new RequestCallback<User>(getSafeContext()) {
								@Override
								public void onSuccess(User result) {
									super.onSuccess(result);
									// The token and type 6 are put back on the returned user
									// before it is saved, so the next resume takes this same
									// branch.
									result.addShecInfoWithToken(shecToken);
									result.setType(6);
									userStore.saveUser(result);
									refreshUserInfo();
									updateWelfareVisibility();
								}
	
								@Override
								public void onFailure(int errorCode, String errorMsg) {
									super.onFailure(errorCode, errorMsg);
									// Error code 2 is handled as an expired login; other failures
									// only update the welfare entry.
									if (errorCode == 2) {
										ToastUtils.showToast(context, R.string.relogin,
												Toast.LENGTH_SHORT);
										handleLoginExpired();
									}
									updateWelfareVisibility();
								}
							});
				} else {
					// The login calls block, so they run on a plain thread, and their result is
					// posted back to the main handler before any view is touched.
					new Thread() {
						public void run() {

							int thirdid = currentUser.getThirdId();
							final BaseModel m;
							final int login_type= currentUser.getType();
							
							// Branch order matters: type 7 first, then the library path, then the
							// EDU path, then thirdId -100, and only then the generic name-or-phone
							// login.
							if (currentUser.getType() == 7) {
								m = onlineApi
										.login(currentUser.getMobile(), "",
												currentUser.getMd5pw(),
												currentUser.getSnsName(),
												currentUser.getType(), null,
												thirdid, false);
																
							} else	if (currentUser.getLoginPath() == LoginPathUtils.LoginPath.LIBRARY.ordinal()) {
								m = onlineApi.loginByLibrary(4, currentUser.getUser_truename(),
									currentUser.getPassword(),
									String.valueOf(currentUser.getThirdId()), true, currentUser.getJdPin());
							}else if(currentUser.getLoginPath() == LoginPathUtils.LoginPath.EDU.ordinal()){
								// On the EDU path, thirdId 10 logs in by mobile number; any other
								// id uses the real name.
								if(currentUser.getThirdId()==10){
									m = onlineApi.loginByLibrary(5, currentUser.getMobile(),
											currentUser.getPassword(),
											String.valueOf(currentUser.getThirdId()), true, currentUser.getJdPin());
								}else{
									m = onlineApi.loginByLibrary(5, currentUser.getUser_truename(),
											currentUser.getPassword(),
											String.valueOf(currentUser.getThirdId()), true, currentUser.getJdPin());
								}								
								
							} else if(currentUser.getThirdId() == -100) {
								
								m = onlineApi
										.login(currentUser.getName(), currentUser.getPassword(),null,
										currentUser.getSnsName(),
										currentUser.getType(), currentUser.getJdPin(), currentUser.getThirdId(), false);								
								
							} else {
								// 绑定了手机号的用户用手机号登录，否则用用户名
								String loginName = thirdid == -1 ? currentUser.getName()
										: currentUser.getBindPhoneState() == 1
												&& !AppUtils.isBlank(currentUser.getMobile())
												&& !AppUtils.isThirdPartyUser(currentUser)
												? currentUser.getMobile() : currentUser.getName();

								m = onlineApi
										.login(loginName, currentUser.getPassword(),null,
												currentUser.getSnsName(),
												currentUser.getType(), null, 0, true);

							}		
						

							// 更新用户信息
							UiHelper.mainHandler.post(new Runnable() {
								@Override
								public void run() {									
									// "successful" or "0" counts as success. "2" is an expired
									// login: type 4 users with a nonzero thirdid get the
									// log-in-by-phone message and others the relogin message. Any
									// other code leaves the header as it is.
									if (m.getStatuscode().equals("successful") || ("0").equals(m.getStatuscode())) {																				
										refreshUserInfo();
									} else if (m.getStatuscode().equals("2")) {
										if (login_type==4&& thirdid!=0){ 	
											ToastUtils.showToast(context, R.string.login_by_phone, Toast.LENGTH_SHORT);
										}else{
											ToastUtils.showToast(context, R.string.relogin, Toast.LENGTH_SHORT);
										}																						
										handleLoginExpired();
									}
									updateWelfareVisibility();
								}
							});
						}
					}.start();
				}
			} else {
				updateWelfareVisibility();
			}
		} else {
			updateWelfareVisibility();
		}
	}

	// 登录过期
	private void handleLoginExpired() {
		currentUser.setLoginState(-1);
		userStore.updateUser(currentUser);

		avatarView.setAvatarImageResource(R.drawable.img_usercentre_header);
		nicknameView.setText(R.string.me_left_list_have_not_signed_in);
		vipStatusView.setText(R.string.me_left_list_vip_not_activated);

		if (getActivity() != null) {
			((UserCentreActivity) getActivity()).refreshTabs();

			if (AppUtils.isTablet(context)) {
				((UserCentreActivity) getActivity()).showTabIfIdle(0, this);
			}
		}
		updateVipStatus();

		prepaidCardLayout.setVisibility(View.GONE);
		voucherDaysView.setText("0");
		giftCardDaysView.setText("0");
		creditsValueView.setText("0");
	}

	/**
	 * Rules in order: signed out shows the entry. Types 4 and 5 with a blank mobile and thirdId
	 * other than 10 show it only when the application level is 1. Logged-in users with a mobile
	 * hide it. Any other case shows it only at application level 1.
	 */
	private void updateWelfareVisibility() {
		if (currentUser.getLoginState() == -1) {
			welfareLayout.setVisibility(View.VISIBLE);
		} else if (currentUser.getType() == 4 || currentUser.getType() == 5) {
			if ((AppUtils.isBlank(currentUser.getMobile()) && currentUser
					.getThirdId() != 10)) {
				if(((MainApplication) context.getApplicationContext()).getLevel() == 1){
					welfareLayout.setVisibility(View.VISIBLE);
				}else  {
					welfareLayout.setVisibility(View.GONE);
				}				
			} else {
				welfareLayout.setVisibility(View.GONE);
			}
		} else if (!AppUtils.isGuest(context, currentUser)
				&& !AppUtils.isBlank(currentUser.getMobile())) {
			welfareLayout.setVisibility(View.GONE);
		} else {
			if (((MainApplication) context.getApplicationContext()).getLevel() == 1) {
				welfareLayout.setVisibility(View.VISIBLE);
			} else {
				welfareLayout.setVisibility(View.GONE);
			}
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RefreshHeadImg")) {
				refreshUserInfo();
			} else if (intent.getAction().equals("red_point_cashcoupon")) {
				// Hiding here does not clear the red_point_cashcoupon flag; that happens when the
				// voucher row is clicked.
				welfareLayout.setVisibility(View.GONE);

				if (!AppUtils.isPhone(context))
					callback.onLoginPointHidden();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(refreshReceiver);
	}

	/**
	 * One menu row and its target. The constructor binds the click at once, so layout must already
	 * be found and non-null.
	 */
	private class MenuItem {
		RelativeLayout layout;
		ImageView arrowView;
		ImageView newTagView;
		String redPointKey;

		Class<?> targetActivity;
		/**
		 * The index reported to callback on tablets. Rows with type 8 (VIP read and credits)
		 * always open their activity and never change the selection.
		 */
		int itemType;
		String title;

		MenuItem(RelativeLayout layout, ImageView arrowView,
				ImageView newTagView, String redPointKey,
				Class<?> targetActivity, int itemType, String title) {

			this.layout = layout;
			this.arrowView = arrowView;
			this.newTagView = newTagView;
			this.redPointKey = redPointKey;
			this.targetActivity = targetActivity;
			this.itemType = itemType;
			this.title = title;
			bindClick();
		}

		void bindClick() {
			layout.setOnClickListener(menuClickListener);
			// The new-tag view is shown only while the stored flag for redPointKey is true.
			if (newTagView != null) newTagView.setVisibility(ConfigPrefs.getBooleanFlag(context, redPointKey) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each row is put under its own layout id; rows without a new-tag or arrow view pass null, and
	 * only some rows have a red-point key.
	 */
	private void initMenuItems(View rootView) {

		menuItems.put(R.id.meVoucherLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meVoucherLayout), null,
				(ImageView)rootView.findViewById(R.id.meVoucherNewTagView), "red_point_cashcoupon", VoucherActivity.class,
				3, "【代金券】按钮点击"));
		menuItems.put(R.id.meVipReadLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meVipReadLayout), null,
				(ImageView)rootView.findViewById(R.id.meVipReadNewTagView), null, VipReadActivity.class,
				8, "【VIP支付】按钮点击"));
		menuItems.put(R.id.meGiftCardLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meGiftCardLayout), null,
				(ImageView)rootView.findViewById(R.id.meGiftCardNewTagView), null, GiftCardActivity.class,
				2, "【领书券】按钮点击"));
		menuItems.put(R.id.meCreditsLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meCreditsLayout), null,
				(ImageView)rootView.findViewById(R.id.meCreditsNewTagView), null, UserCreditsActivity.class,
				8, "【积分】按钮点击"));
		menuItems.put(R.id.meItemPrepaidCardLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meItemPrepaidCardLayout),
				(ImageView)rootView.findViewById(R.id.meItemPrepaidCardArrowView),
				(ImageView)rootView.findViewById(R.id.meItemPrepaidCardNewTagView), "red_point_recharge",
				PrepaidCardActivity.class, 1, "【充值卡】按钮点击"));
		menuItems.put(R.id.meItemSettingLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meItemSettingLayout),
				(ImageView)rootView.findViewById(R.id.meItemSettingArrowView), null, null,
				SettingActivity.class, 4, "【设置】按钮点击"));
		menuItems.put(R.id.meItemFeedbackLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meItemFeedbackLayout),
				(ImageView)rootView.findViewById(R.id.meItemFeedbackArrowView),
				(ImageView)rootView.findViewById(R.id.meItemFeedbackNewTagView), "red_point_feedback",
				FeedbackActivity.class, 5, "【客服】按钮点击"));
		menuItems.put(R.id.meItemAboutLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meItemAboutLayout),
				(ImageView)rootView.findViewById(R.id.meItemAboutArrowView),
				(ImageView)rootView.findViewById(R.id.meItemAboutNewTagView), "red_point_aboutus",
				AboutUsActivity.class, 6, "【关于我们】按钮点击"));
		menuItems.put(R.id.meItemDecorationLayout, new MenuItem((RelativeLayout)rootView.findViewById(R.id.meItemDecorationLayout),
			(ImageView)rootView.findViewById(R.id.meItemDecorationArrowView),
			(ImageView)rootView.findViewById(R.id.meItemDecorationNewTagView), null,
			MedalActivity.class, 9, "【勋章】按钮点击"));
		
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
						
			// Ignores ids that are not in menuItems and, on tablets, a click on the row that is
			// already selected.
			if (menuItems.get(v.getId()) == null ||  
					(AppUtils.isTablet(context) && selectedIndex == menuItems.get(v.getId()).itemType)) {
				return;
			} 
			
			// The VIP row is tracked by VIP state, and states other than 0, 1 or 2 log no event;
			// every other row logs its title.
			if( R.id.meVipReadLayout == v.getId()){
				switch(currentUser.getVipState()){
				case 0:
					AnalyticsUtils.trackEvent(getActivity(), "VIP畅读按钮点击","未开通状态");
					break; 
				case 1:
					AnalyticsUtils.trackEvent(getActivity(), "VIP畅读按钮点击","已开通状态");
					break; 
				case 2:
					AnalyticsUtils.trackEvent(getActivity(), "VIP畅读按钮点击","已过期状态");
					break; 
				
				}
			}			
			else{
				AnalyticsUtils.trackEvent(getActivity(), "我的页", menuItems.get(v.getId()).title);											
			}			
			
			// On tablets, rows other than type 8 are shown in the side pane through callback and
			// no activity starts; otherwise the row's activity opens, and the VIP row also passes
			// the show-all flag.
			if (AppUtils.isTablet(context) && menuItems.get(v.getId()).itemType != 8) {
				if (callback != null) {	
					selectedIndex = menuItems.get(v.getId()).itemType;
					callback.onFragmentResult(menuItems.get(v.getId()).itemType, null, MeLeftListFragment.this);						
				}
			} else {
				if (menuItems.get(v.getId()).targetActivity != null) {
					Intent intent = new Intent(getActivity(), menuItems.get(v.getId()).targetActivity);
					//VIP畅读按钮的intent需要传值
					  if ( R.id.meVipReadLayout == v.getId()){      	  
	                   Bundle bundle=new Bundle();               
	                   bundle.putBoolean("intent_key_show_all",true);
	                   intent.putExtras(bundle);	      
					  }
					  getActivity().startActivity(intent);
				}
			}
			// The row's red-point flag is cleared after every click, and the new-tag view is then
			// refreshed from the stored flag.
			ConfigPrefs.setBooleanFlag(context, menuItems.get(v.getId()).redPointKey, false);

			String redPointKey = menuItems.get(v.getId()).redPointKey;
			ImageView newTagView = menuItems.get(v.getId()).newTagView;
			if (redPointKey != null && newTagView != null) {
				newTagView.setVisibility(ConfigPrefs.getBooleanFlag(context, redPointKey) ? View.VISIBLE : View.GONE);
			}
			
			if (!AppUtils.isPhone(context))
				callback.onLoginPointHidden();

			// Highlighting mirrors the callback branch above: only tablet rows other than type 8
			// become selected, and the header loses its highlight.
			if (AppUtils.isTablet(context) && menuItems.get(v.getId()).itemType != 8) {
				((UserCentreActivity) getActivity()).setBackListener(null);			
				for (int i = 0; i < menuItems.size(); i++) {
					if (menuItems.get(menuItems.keyAt(i)).layout != null) {
						menuItems.get(menuItems.keyAt(i)).layout.setSelected(false);
					}
				}
				v.setSelected(true);
				userLayout.setSelected(false);

				updateSignRedPoint();
			}
		}
	};
}
