/*
 * Hosts the coupon screens, switching one container between a home fragment and a history
 * fragment. Each child gets a callback that routes back into switchTo, so the children ask the
 * container to change tabs rather than running transactions themselves. currentTab records the
 * shown tab, and a request for that same tab does nothing. On tablets the new fragment is added or
 * shown and the previous one removed, with a slide-in animation. On phones it replaces the
 * container content and goes onto the back stack.
 */
package com.BriraRio.fragment.coupon2;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.fragment.account.BaseUserFragment;

public class CouponContainerFragment extends BaseUserFragment {

	/**
	 * Tab ids accepted by switchTo; the children pass these through
	 * OnFragmentSwitchListener.onSwitch.
	 */
	public final static int HOME_TAB = 0;
	public final static int HISTORY_TAB = 1;

	private View rootView;
	private FragmentManager fragmentManager;
	/**
	 * -1 matches no tab, so the first switchTo call always runs a transaction.
	 */
	private int currentTab = -1;
	
	/**
	 * Handed to each newly created child so it can request a tab change; it forwards straight to
	 * switchTo.
	 */
	OnFragmentSwitchListener switchListener = new OnFragmentSwitchListener() {
		@Override
		public void onSwitch(int index, String path, Fragment from) {
			switchTo(index, path, from);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_userinfo, null);
		// Runs on every view creation and resets currentTab first, so the home tab is shown again
		// even if a tab was already recorded.
		showInitialTab();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void showInitialTab() {
		currentTab = -1;
		fragmentManager = getFragmentManager();
		switchTo(HOME_TAB, null, null);
	}

	@SuppressLint("NewApi")
	private void switchTo(int tabId, String from, Fragment previous) {
		if (currentTab != tabId) {
			Fragment fragment = null;
			String tag = null;
			switch (tabId) {
			case HOME_TAB:
				tag = "coupon_home";
				fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new CouponHomeFragment();
					((CouponHomeFragment) fragment)
							.setListener(switchListener);
				}
				break;
			case HISTORY_TAB:
				tag = "coupon_history";
				fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new CouponHistoryFragment();
					((CouponHistoryFragment) fragment)
							.setListener(switchListener);
				}
				break;
			}
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			// Both tablet branches test the same flag; the animation must be set before add/show
			// for it to apply to them.
			if (isTablet) {
				// add animation if is tablet
				transaction.setCustomAnimations(R.animator.push_left_in, 0);
			}
			
			if (isTablet) {
				// add/hide/show the fragment for pad
				if (previous != null) {
					transaction.remove(previous);
				}
				if (!fragment.isAdded()) {
					transaction.add(R.id.ll_login_fragment, fragment);
				} else {
					transaction.show(fragment);
				}
			} else {
				// replace and add to stack for phone
				transaction.replace(R.id.ll_login_fragment, fragment, tag);
				// Backing out on a phone therefore returns to the previously shown tab instead of
				// leaving the screen.
				transaction.addToBackStack(null);
			}
			transaction.commit();
			// Recorded after commit, so a repeat request for this tab is ignored until a different
			// tab is shown.
			currentTab = tabId;
		}
	}
	
	
	public interface OnFragmentSwitchListener {
		public void onSwitch(int index, String from, Fragment previous);
	}

	@Override
	public String getPageName() {
		return null;
	}
}
