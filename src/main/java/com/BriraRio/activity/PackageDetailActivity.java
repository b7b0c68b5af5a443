/*
 * Shows a book bundle chosen by the "bundle_id" extra: its title, description, price and a grid of
 * its books. It also lets the user start downloads when the bundle is free. onCreate runs
 * initViews, initData and fetchPackage in that order, because the fetch needs the user, client and
 * id from initData and binding needs the views. The fetch runs on a CancellableThread and posts
 * its result to the main-thread handler. That handler also shows the loading indicator (13),
 * dismisses it (14) and refreshes the grid (0). The price and load buttons swap visibility:
 * tapping the price shows the load button, and touching the background brings the price back.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookstore.R;
import com.daldaro.app.MainApplication;
import com.BriraRio.constants.CancellableThread;
import com.book.customerview.PackageDetailAdapter;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PackageDetailActivity extends Activity {
	private Button loadButton;
	private Button exitButton;
	private Button priceButton;
	private RelativeLayout backgroundLayout;
	private TextView contentView;

	private BookDao bookStore;
	private BookstoreClient bookService;
	private BookPackage bookPackage;
	private User user = null;
	private TextView titleView;
	/**
	 * Set in onDestroy so a late message 0 does not touch the grid of a destroyed activity.
	 */
	private boolean destroyed = false;
	private int bundleId;
	private DownloadController downloadManager;

	public static final String TAG = "PackageDetailActivity";
	/**
	 * Created while the activity is constructed on the main thread, so its messages and posted
	 * runnables run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			BaseAdapter adapter;
			switch (msg.what) {
			case 0:
				if (!destroyed) {
					final GridView gridView = (GridView) findViewById(R.id.gridview_books);
					adapter = (BaseAdapter) gridView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 13:
				UiHelper.showDefaultLoading(PackageDetailActivity.this);
				break;
			case 14:
				UiHelper.dismissLoading();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((MainApplication) getApplicationContext()).setCachingEnabled(false);
		setContentView(R.layout.activity_detail_package);
		ApkEditorLoader.load(this);
		initViews();
		initData();
		fetchPackage();
	}
	private void initViews() {
		contentView = (TextView) findViewById(R.id.tv_content);
		titleView = (TextView) findViewById(R.id.tv_title);
		loadButton = (Button) findViewById(R.id.btn_load);
		exitButton = (Button) findViewById(R.id.btn_exit_01);
		priceButton = (Button) findViewById(R.id.btn_price);
		priceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				loadButton.setVisibility(View.VISIBLE);
			}
		});

		backgroundLayout = (RelativeLayout) findViewById(R.id.relative_bg);
		// Returning false leaves the touch unconsumed, so child views still receive it after the
		// buttons are swapped back.
		backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				if (loadButton.getVisibility() == View.VISIBLE) {
					loadButton.setVisibility(View.GONE);
					priceButton.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		UiHelper.applyTextStyle(contentView);
		UiHelper.applyTextStyle(titleView);
		UiHelper.applyTextStyle(priceButton);
		UiHelper.applyTextStyle(loadButton);
		UiHelper.applyTextStyle((TextView) findViewById(R.id.tv_content_tag));
	}

	private void initData() {
		downloadManager = ((MainApplication) getApplication()).getDownloadManager();

		user = loadUser();
		bookStore = new BookDao(this.getApplicationContext());
		bookService = new BookstoreClient(this.getApplicationContext());
		// getExtras must not be null. A missing "bundle_id" key yields 0 from Bundle.getInt.
		bundleId = getIntent().getExtras().getInt("bundle_id");
	}

	private void bindPackage() {
		if (bookPackage != null) {
			styleFreeButtons();
			setupPackageViews();
		}
	}

	/**
	 * The price string is parsed as a float, so "0.00" or "0" counts as free. A non-numeric price
	 * throws NumberFormatException.
	 */
	private void styleFreeButtons() {
		if (Float.valueOf(bookPackage.getPrice()) == 0) {
			loadButton.setText(getResources().getString(R.string.str_btn_prepare_load));
			priceButton.setText(getResources().getString(R.string.free_price));
			loadButton.setBackgroundResource(R.drawable.btn_free_bg);
			priceButton.setBackgroundResource(R.drawable.btn_free_bg);
			priceButton.setTextColor(getResources().getColorStateList(android.R.color.white));
			loadButton.setTextColor(getResources().getColorStateList(android.R.color.white));
		}
	}

	private void fetchPackage() {
		// The loading indicator is shown before the thread starts. It is dismissed by message 14,
		// either on failure or at the end of setupPackageViews.
		handler.sendEmptyMessage(13);
		(new CancellableThread() {
			public void run() {
				// Cancellation is checked once, before the blocking fetch.
				if (!this.getCancelled()) {
					final BookPackage pkg = bookService.fetchBundle(user.getUserId(), bundleId);
					// Binding is posted to the handler because views may only be changed on the
					// main thread.
					handler.post(new Runnable() {
						public void run() {
							if (pkg != null) {
								bookPackage = pkg;
								bindPackage();
							} else {
								handler.sendEmptyMessage(14);
								ToastUtils.show(
										PackageDetailActivity.this.getApplicationContext(),
										getResources().getString(R.string.update_failed),
										0);
							}
						}
					});
				}
			}
		}).start();
	}

	private void setupPackageViews() {
		if (bookPackage != null) {
			// The download acts only when an SD card is mounted and the price text is exactly
			// "0.00". Any other price does nothing in this listener.
			loadButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View view) {
					if (!AppUtils.isSdcardMounted()) {
						ToastUtils.show(PackageDetailActivity.this.getApplicationContext(),
								getResources().getString(R.string.no_sdcard),
								1);
						return;
					}

					if (bookPackage.getPrice().equals("0.00")) {
						final List<Book> books = bookPackage.getBooks();
						handler.sendEmptyMessage(14);
						// On a mobile network the user is asked to confirm the downloads through
						// UiHelper. On other networks each book is handed straight to
						// BookDownloadHelper.
						if (AppUtils.isMobileNetwork(PackageDetailActivity.this.getApplicationContext())) {
							UiHelper.showDownloadConfirm(books, false, true, downloadManager, bookStore, bookService,
									PackageDetailActivity.this.getApplicationContext(), AppUtils.getDownloadPath(false), user.getUserId());
						} else {
							for (int i = 0; i < books.size(); i++) {
								BookDownloadHelper.downloadBook(books.get(i), bookStore, bookService, PackageDetailActivity.this, downloadManager,
										AppUtils.getDownloadPath(false), user.getUserId());
								PackageDetailActivity.this.finish();
							}
						}
					}
				}
			});
			titleView.setText(bookPackage.getName());
			// Free bundles get the free background and white text on both buttons. Priced bundles
			// show the price string, and the load button reads as a buy button.
			if (Float.valueOf(bookPackage.getPrice()) == 0) {
				priceButton.setText(getResources().getString(R.string.free_price));
				loadButton.setBackgroundResource(R.drawable.btn_free_bg);
				priceButton.setBackgroundResource(R.drawable.btn_free_bg);
				priceButton.setTextColor(getResources().getColorStateList(android.R.color.white));
				loadButton.setTextColor(getResources().getColorStateList(android.R.color.white));
				loadButton.setText(getResources().getString(R.string.str_btn_prepare_load));
			} else {
				priceButton.setText(bookPackage.getPrice());
				loadButton.setText(getResources().getString(R.string.str_btn_buy));
			}
			contentView.setText(bookPackage.getDescription());
		}
		// bookPackage is non-null here because bindPackage, the only caller, checks it.
		setupBookGrid();
		handler.sendEmptyMessage(14);
	}

	private void setupBookGrid() {
		// The adapter holds the bundle's own book list, so pay-status changes made in
		// onActivityResult appear after notifyDataSetChanged.
		PackageDetailAdapter adapter = new PackageDetailAdapter(this, bookPackage.getBooks());
		GridView gridView = (GridView) findViewById(R.id.gridview_books);
		gridView.setAdapter(adapter);

	}

	private User loadUser() {
		return (new UserDbManager(this)).getCurrentUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with UiHelper and the analytics agent. This pairs with the calls
		// in onPause.
		UiHelper.setCurrentActivity(this);

		//statistik
		MobclickAgent.onResume(this);
		((MainApplication) getApplication()).initServices();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		((MainApplication) getApplication()).releaseServices();
	}

	@Override
	protected void onStart() {
		super.onStart();
		((MainApplication) getApplication()).beginSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MainApplication) getApplication()).endSession();
		// View images are released on every stop, not only when the activity is destroyed.
		releaseViews();
	}

	private void releaseViews() {
		AppUtils.releaseBackground(this,R.id.btn_exit);
		AppUtils.releaseBackground(this,R.id.btn_load);
		AppUtils.releaseBackground(this,R.id.relative_bg);
		AppUtils.releaseImage(this,R.id.book_side);
		AppUtils.releaseImage(this,R.id.zazhi_cover);
	}

	@Override
	protected void onDestroy() {
		// Set first, so a message 0 still queued after this point skips the grid.
		destroyed = true;
		try {
			// Message 14 dismisses the loading indicator in case the fetch is still running.
			handler.sendEmptyMessage(14);
			handler.removeMessages(16);
		} catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		GridView gridView = (GridView) findViewById(R.id.gridview_books);
		// The grid's adapter is cleared before the activity finishes.
		gridView.setAdapter(null);
		super.finish();
	}

	//重置书籍的购买状态
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final BaseAdapter adapter;
		switch (requestCode) {
		// Only request code 3 is handled. The background is shown again for any result. With
		// RESULT_OK and a "book_id", the first book with that id is marked paid (pay_status 1)
		// unless its price is "0.00", and the grid refreshes. Example: book_id 42 priced "9.90"
		// becomes paid.
		case 3:
			backgroundLayout.setVisibility(View.VISIBLE);
			if (data != null) {
				// -1 is the default, meaning the result carried no "book_id".
				int bookId = data.getIntExtra("book_id",-1);
				if (bookId != -1) {
					if (resultCode == RESULT_OK) {
						List<Book> books = bookPackage.getBooks();
						for (int i = 0; i < books.size(); i++) {
							if (bookId == books.get(i).getId()) {
								if (!books.get(i).getPrice().equals("0.00")) {
									books.get(i).setPay_status(1);
									final GridView gridView = (GridView) findViewById(R.id.gridview_books);
									adapter = (BaseAdapter) gridView.getAdapter();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
								break;
							}
						}
					}
				}
			}
			break;
		}
	}
}
