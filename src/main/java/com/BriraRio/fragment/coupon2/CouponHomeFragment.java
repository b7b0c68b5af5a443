/*
 * Shows the user's balance in a list header and a paged list of prepaid recharge cards from the
 * online API. Loads run on background threads and post their results to the main handler, which
 * alone changes views, cards, fetchedCount and allLoaded. Cards arrive in pages of 12 fetched from
 * the offset fetchedCount, and only those of type "_recharge" are kept. Reaching the list bottom
 * fetches the next page until a short page marks the end. Tapping the header row opens the history
 * tab through the container when onPreLoad() is true, and opens the prepaid card balance activity
 * otherwise.
 */
package com.BriraRio.fragment.coupon2;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.PrepaidCardBalanceActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.ScrollLoadListener;
import com.BriraRio.data.BalanceModel;
import com.BriraRio.data.CardInfo;
import com.BriraRio.fragment.account.BaseUserFragment;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponHomeFragment extends BaseUserFragment {

	private View rootView;
	private View headerView;

	private ItemListAdapter<CardInfo> adapter;

	private ListView listView;
	private TextView emptyView;
	private TextView balanceText;
	private ImageButton backButton;

	/**
	 * Only recharge cards are stored here, so its size can be smaller than fetchedCount.
	 */
	private List<CardInfo> cards;

	/**
	 * Set by the container through setListener; used when the header is tapped to move to the
	 * history tab.
	 */
	public CouponContainerFragment.OnFragmentSwitchListener listener6;
	/**
	 * Becomes true once a page returns fewer than 12 items; from then on scrolling to the bottom
	 * starts no further loads.
	 */
	private boolean allLoaded;
	/**
	 * Offset for the next page, counting every item the server returned, including those filtered
	 * out of cards.
	 */
	private int fetchedCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_coupon_first_page,
				null);
		// The flag is written every time this view is created, not only when a card is tapped.
		CacheManager.getInstance(context)
				.put("rechargeState_flag", "clicked");
		
		setupHeader();
		setupList();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setupHeader() {
		
		listView = (ListView) rootView.findViewById(R.id.list_coupon);
		
		// create header view from layout
		headerView = View.inflate(context, R.layout.coupon_home_header, null);
		balanceText = (TextView) headerView.findViewById(R.id.tv_balance);
		UiHelper.applyTextStyle(balanceText);
		// add it do head of list
		listView.addHeaderView(headerView);
	}
	
	private void setupList() {

		backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
		// Tablets hide the back button, and phones use it to leave the screen.
		if (isTablet) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);;
			backButton.setOnClickListener(backClickListener);
		}

		emptyView = (TextView) rootView.findViewById(R.id.tv_no_use);
		UiHelper.applyTextStyle(emptyView);

		cards = new ArrayList<CardInfo>();
		// Restarting at offset 0 alongside the new empty list makes a recreated view load from the
		// first page again.
		fetchedCount = 0;
		adapter = new ItemListAdapter<CardInfo>(cards);
		adapter.setViewProvider(itemRenderer);
		adapter.setEnabled(true);
		listView.setAdapter(adapter);

		// check login status
		if (!AppUtils.needsLogin(context, currentUser)) {
			loadBalance();
			loadCards();
		} else {
			// Without a logged-in user no request is made and only the empty message is shown.
			emptyView.setVisibility(View.VISIBLE);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the header row at position 0 reacts; taps on card rows are ignored.
				if (position == 0) {
					if (onPreLoad()) {
						listener6.onSwitch(CouponContainerFragment.HISTORY_TAB, null, CouponHomeFragment.this);
					} else {
						Intent intent = new Intent(getActivity(),
								PrepaidCardBalanceActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		});

		listView.setOnScrollListener(new ScrollLoadListener(true, true,
				new EndlessScrollListener() {
					@Override
					public void onBottomReached() {
						// Without this guard every scroll to the bottom would request another page
						// after the last one. This path shows the loading indicator itself, just
						// as loadCards does for the first page.
						if (!allLoaded) {
							UiHelper.showDefaultLoading(context);
							new Thread(cardsLoader).start();
						}
					}
				}));
	}

	private void loadBalance() {
		new Thread(balanceLoader).start();
	}

	public Runnable balanceLoader = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The user id is sent as the only request parameter.
			params.put("user", String.valueOf(currentUser.getUserId()));
			final BalanceModel balanceModel = onlineApi.fetchBalance(params);

			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the history screen, this handler does not dismiss the loading
					// indicator; that happens in cardsLoader's result handler.
					if (balanceModel.getStatuscode().equals("0")) {
						balanceText.setText("余额：" + balanceModel.balance + "元");
					} else {
						if (balanceModel.getError().isEmpty()) {
							ToastUtils.show(context,
									"网络获取失败，请稍后再试！", Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}
	};

	private void loadCards() {
		UiHelper.showDefaultLoading(this.context);
		new Thread(cardsLoader).start();
	}

	public Runnable cardsLoader = new Runnable() {
		@Override
		public void run() {
			final int STEP = 12;
			final List<CardInfo> denominations = new ArrayList<CardInfo>();
			// Requests STEP items starting at fetchedCount and fills denominations; the returned
			// status is 0 on success.
			final int status = onlineApi.fetchCoupons(currentUser.getUserId(),
					STEP, fetchedCount, denominations);
			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					UiHelper.dismissLoading();
					if (status == 0) {
						// The offset advances by the full page before filtering. For example, a
						// page of 12 with 7 recharge cards sets fetchedCount to 12 and cards to 7.
						// A following page of 5 makes it 17 and sets allLoaded.
						fetchedCount += denominations.size();
						for (CardInfo cardInfo : denominations) {
							if (cardInfo.getType().equals("_recharge")) {
								cards.add(cardInfo);
							}
						}

						
						// The empty message depends on the kept cards only, so a page holding no
						// recharge cards still leaves it visible.
						if (cards.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.INVISIBLE);
						}
						adapter.notifyDataSetChanged();

						if (denominations.size() < STEP) {
							allLoaded = true;
						}
					} else {
						// Failure leaves fetchedCount and allLoaded unchanged, so the next bottom
						// scroll retries the same offset.
						ToastUtils.show(context, "网络获取失败，请稍后再试！", Toast.LENGTH_SHORT);
					}

				}
			});
		}
	};

	// method to provide view for a item of ListView
	ItemListAdapter.ItemViewProvider itemRenderer = new ItemListAdapter.ItemViewProvider() {
		@Override
		public View provideView(int position, View convertView) {
			CardViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.usercentre_coupon_item, null);
				holder = new CardViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.couponImage);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.couponTitle);
				holder.bookNumText = (TextView) convertView
						.findViewById(R.id.bookNum);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.price);
				holder.gettedText = (TextView) convertView
						.findViewById(R.id.has_getted);
				convertView.setTag(holder);
			} else {
				holder = (CardViewHolder) convertView.getTag();
			}

			CardInfo cardInfo = cards.get(position);
			holder.imageView.setImageResource(R.drawable.img_recharge_card);
			holder.titleText.setText(context.getResources().getString(R.string.prepaid_card));
			holder.bookNumText.setVisibility(View.INVISIBLE);
			holder.gettedText.setVisibility(View.VISIBLE);
			holder.priceText.setText(String.format(context.getResources().getString(R.string.chongzhi_price_text),cardInfo.getDenomination()));
			return convertView;
		}
	};

	// Sets the listener used to switch between fragments
	public void setListener(CouponContainerFragment.OnFragmentSwitchListener listener) {
		this.listener6 = listener;
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBackToHome(true);
		}
	};

	private UserCentreActivity.BackListener loginCallback = new UserCentreActivity.BackListener() {
		@Override
		public void onBack() {
			goBackToHome(false);
		}
	};

	/**
	 * On phones this pops the whole back stack including the first entry, so the screen returns to
	 * the state before any coupon tab was pushed. The activity back listener is then cleared.
	 */
	private void goBackToHome(boolean clicked) {
		if (onPreLoad()) {
			getActivity().getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			((UserCentreActivity) getActivity()).setBackListener(null);
		} else {
			getActivity().finish();
		}
	}

	@Override
	public String getPageName() {
		return null;
	}

	// inner classes
	private static class CardViewHolder {
		ImageView imageView;
		TextView titleText;
		TextView bookNumText;
		TextView priceText;
		TextView gettedText;
	}
}
