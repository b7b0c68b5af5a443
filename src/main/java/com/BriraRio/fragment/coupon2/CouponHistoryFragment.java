/*
 * Shows the user's balance and a list of bills, loaded from the online API once the user is logged
 * in. Each load runs on its own background thread and posts its result to the main handler, which
 * is the only place views and the bills list are touched. A status code of "0" means success;
 * other results show a toast only when the error text is empty. Leaving the screen, by the back
 * button or by the activity's back callback, asks the container to switch back to the home tab
 * when onPreLoad() is true, and finishes the activity otherwise.
 */
package com.BriraRio.fragment.coupon2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.book.customerview.ItemListAdapter;
import com.BriraRio.data.BalanceModel;
import com.BriraRio.data.BillModel;
import com.BriraRio.data.BillsModel;
import com.BriraRio.fragment.account.BaseUserFragment;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponHistoryFragment extends BaseUserFragment {

	private View rootView;

	private ItemListAdapter<BillModel> adapter;
	private TextView emptyView;
	private ListView listView;
	private ImageButton backButton;
	private TextView balanceText;

	/**
	 * Backing list for adapter; it is filled in place after each successful bills load.
	 */
	private List<BillModel> bills;

	/**
	 * Set by the container through setListener; goBackToHome calls it to return to the home tab.
	 */
	public CouponContainerFragment.OnFragmentSwitchListener listener5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_coupon, container,
				false);
		// When onPreLoad() is true, the activity's back handling is routed to loginCallback so it
		// returns to the home tab instead of leaving the screen.
		if (onPreLoad()) {
			((UserCentreActivity) getActivity()).setBackListener(loginCallback);
		}
		initViews();
		return rootView;
	}

	private void initViews() {
		backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(backClickListener);
		
		balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
		UiHelper.applyTextStyle(balanceText);

		UiHelper.applyTextStyle((TextView) rootView
				.findViewById(R.id.tv_use_title));

		emptyView = (TextView) rootView.findViewById(R.id.tv_no_use);
		UiHelper.applyTextStyle(emptyView);

		bills = new ArrayList<BillModel>();
		listView = (ListView) rootView.findViewById(R.id.list_coupon);
		adapter = new ItemListAdapter<BillModel>(bills);
		adapter.setViewProvider(itemRenderer);
		adapter.setEnabled(true);
		// The adapter is bound before any data arrives, so later loads only need
		// notifyDataSetChanged.
		listView.setAdapter(adapter);

		// check login status
		if (!AppUtils.needsLogin(context, currentUser)) {
			loadBalance();
			loadBills();
		}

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
					UiHelper.dismissLoading();
					// Success writes the balance between the two literal label fragments, for
					// example a balance of 12.5 yields the label, then 12.5, then the unit.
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

	private void loadBills() {
		new Thread(billsLoader).start();
	}

	public Runnable billsLoader = new Runnable() {
		@Override
		public void run() {

			Map<String, String> params = new HashMap<String, String>();
			params.put("user", String.valueOf(currentUser.getUserId()));
			final BillsModel result = onlineApi.fetchBills(params);
			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					UiHelper.dismissLoading();
					if (result.getStatuscode().equals("0")) {
						// A null or empty list shows emptyView and hides the list, leaving any
						// previously shown bills in place.
						if (result.list_bill == null
								|| result.list_bill.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.INVISIBLE);
						} else {
							emptyView.setVisibility(View.INVISIBLE);
							listView.setVisibility(View.VISIBLE);
							// The list is cleared and refilled rather than reassigned, so the list
							// handed to the adapter in initViews stays the one that holds the
							// rows.
							if (bills == null) {
								bills = new ArrayList<BillModel>();
							} else {
								bills.clear();
							}
							bills.addAll(result.list_bill);
							adapter.notifyDataSetChanged();
						}
					} else {
						if (result.getError().isEmpty()) {
							ToastUtils.show(context,
									"网络获取失败，请稍后再试！", Toast.LENGTH_SHORT);
						}
					}
				}
			});

		}
	};

	// method to provide view for a item of ListView
	ItemListAdapter.ItemViewProvider itemRenderer = new ItemListAdapter.ItemViewProvider() {
		@Override
		public View provideView(int position, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.usercantre_coupon_list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position indexes bills directly, so the rows follow the order of the last
			// fetched list.
			BillModel bill = bills.get(position);
			holder.nameText.setText(bill.goods_name);
			holder.priceText.setText(bill.goods_price);
			holder.timeText.setText(bill.transaction_time);
			return convertView;
		}
	};

	// Sets the listener used to switch between fragments
	public void setListener(CouponContainerFragment.OnFragmentSwitchListener listener) {
		this.listener5 = listener;
	}

	private UserCentreActivity.BackListener loginCallback = new UserCentreActivity.BackListener() {
		@Override
		public void onBack() {
			goBackToHome(false);
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goBackToHome(true);
		}
	};

	/**
	 * Routes the switch back to HOME_TAB with this fragment as the previous one, so on tablets it
	 * is removed. The activity back listener is then cleared so later back presses use the
	 * activity's default handling.
	 */
	private void goBackToHome(boolean clicked) {
		if (onPreLoad()) {
			listener5.onSwitch(CouponContainerFragment.HOME_TAB, null, this);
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
	private static class ViewHolder {
		private TextView nameText;
		private TextView priceText;
		private TextView timeText;
	}
}
