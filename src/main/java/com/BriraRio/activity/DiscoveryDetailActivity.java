package com.BriraRio.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.torvovan.R;
import com.daldaro.app.AppSettings;
import com.book.customerview.SharePopup;
import com.app.fragment.DiscoveryShareDialog;
import com.BriraRio.fragment.discovery.DiscoveryDetailFragment;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

public class DiscoveryDetailActivity extends BaseActivity {

	private ImageButton shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_discovery_detail);
		ApkEditorLoader.load(this);
		shareButton = (ImageButton) findViewById(R.id.discoveryShareImageButton);
		final SharePopup.ShareContent shareContent = (SharePopup.ShareContent) this
				.getIntent().getSerializableExtra("discovery_key_shared_url");
		shareButton
				.setVisibility(!AppSettings.getInstance().getChannel().equals("NeuCar") && shareContent != null ? View.VISIBLE
						: View.GONE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (shareContent == null) {
					UiHelper.showToast(v.getContext(), R.string.discovery_share_null);
					return;
				}
				DiscoveryShareDialog dialog = DiscoveryShareDialog
						.createInstance(shareContent.title, shareContent.url, shareContent.text, shareContent.imageUrl);
				dialog.show(getFragmentManager(), "");
			}
		});
		findViewById(R.id.discoveryBackTextView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		showDetailFragment();
	}

	private void showDetailFragment() {
		DiscoveryDetailFragment detailFragment = new DiscoveryDetailFragment();
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		detailFragment.setArguments(bundle);
		trans.replace(R.id.discoverydetailContainerRLayout, detailFragment);
		trans.commit();
	}

	@Override
	public void finish() {
		super.finish();
		if(!AppUtils.isTablet(this))
		{
			overridePendingTransition(0, R.anim.anim_age_right_out);
		}
	}

	@Override
	protected String getPageTitle() {
		return "发现页详情";
	}
}
