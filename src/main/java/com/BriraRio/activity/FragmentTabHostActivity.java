package com.BriraRio.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.torvovan.R;
import com.BriraRio.xuetang.activity.AbsSplitActivity;

import java.util.Stack;

public abstract class FragmentTabHostActivity extends BaseActivity  {
	public static final int MODE_REPLACE = 0;
	public static final int MODE_SHOW = 1;
	public static final int MODE_PUSH = 2;

	public @interface NavigationMode {
	}

	// Detail fragment
	private Stack<Fragment> detailStack;
	private FrameLayout detailContainer;
	private AbsSplitActivity.SplitLayoutListener splitListener;

	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			if (getFragmentManager().getBackStackEntryCount() < detailStack
					.size() - 1) {
				int diff = detailStack.size() - 1
						- getFragmentManager().getBackStackEntryCount();
				for (int i = 0; i < diff; i++)
					detailStack.pop();
			}
		}
	};
	

	public interface DetailNavigationListener {

		void onFragmentPushed();

		void onFragmentReplaced();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		detailContainer = (FrameLayout) findViewById(R.id.detailcontent);
		detailStack = new Stack<Fragment>();

		getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	protected void setDetailVisible(boolean visible) {
		if (detailContainer != null)
			detailContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setSplitListener(AbsSplitActivity.SplitLayoutListener splitListener) {
		this.splitListener = splitListener;
	}

	/**
	 * Navigation to a certain fragment whose Class type is specified by String
	 * tag
	 */
	public void navigateTo(String tag, Bundle bundle, @NavigationMode int mode) {
		switch (mode) {
		case MODE_REPLACE:
			replaceFragment(tag, bundle);
			break;
		case MODE_SHOW:
			showFragment(tag, bundle);
			break;

		case MODE_PUSH:
			pushFragment(tag, bundle);
			break;
		}
	}

	private void pushFragment(String tag, Bundle bundle) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		
		if (manager.findFragmentByTag(tag) != null)
			manager.popBackStackImmediate(tag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
		if (detailStack != null && !detailStack.isEmpty() && detailStack.peek() != null)
			trans.hide(detailStack.peek());
		
		Fragment fragment = Fragment.instantiate(this, tag, bundle);
		trans.add(R.id.detailcontent, fragment, tag);
		trans.addToBackStack(tag);
		trans.commit();
		detailStack.push(fragment);
		if (splitListener != null)
			splitListener.onSplitEnabled();
	}


	private void showFragment(String tag, Bundle intent) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(tag);
		
		if (detailStack != null && !detailStack.isEmpty() && detailStack.peek() != null)
			trans.hide(detailStack.peek());
		if(fragment == null)
		{
			fragment = Fragment.instantiate(this, tag, intent);
			trans.add(R.id.detailcontent, fragment, tag);
		}else
		{
			trans.show(fragment);
		}
		trans.addToBackStack(tag);
		trans.commit();
		detailStack.push(fragment);
		if (splitListener != null)
			splitListener.onSplitEnabled();
	}

	private void replaceFragment(final String tag, final Bundle bundle) {
		Handler handle = new Handler();
		handle.post(new Runnable() {
			
			@Override
			public void run() {
				FragmentManager manager = getFragmentManager();
				FragmentTransaction trans = manager.beginTransaction();
				clearBackStack();
				Fragment fragment = Fragment.instantiate(FragmentTabHostActivity.this,
						tag, bundle);
				trans.replace(R.id.detailcontent, fragment, tag);
				trans.commit();
				detailStack.push(fragment);

				if (splitListener != null)
					splitListener.onSplitDisabled();
			}
		});
	}


	private void clearBackStack() {
		detailStack.clear();
		int count = getFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < count; i++)
			getFragmentManager()
					.popBackStackImmediate(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

	}

}
