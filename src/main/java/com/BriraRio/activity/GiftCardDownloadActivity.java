package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.coupon.CouponGoodsFragment;
import com.kongyu.project.ApkEditorLoader;

public class GiftCardDownloadActivity extends BaseUserActivity {

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		String code = getIntent().getStringExtra("GIFT_CARD_DOWNLOAD_BOOK_CODE");
		
		Bundle args = new Bundle();
		args.putString("GIFT_CARD_DOWNLOAD_BOOK_CODE", code);
		
		showFragment(new CouponGoodsFragment(), args);
	}
	
}
