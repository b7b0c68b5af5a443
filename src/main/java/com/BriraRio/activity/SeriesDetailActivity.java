package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.SingleItemBindingAdapter;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookSeries;
import com.BriraRio.data.CategoryRoleAvatar;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.User;
import com.BriraRio.binding.SeriesBookBinding;
import com.BriraRio.binding.SeriesBriefBinding;
import com.BriraRio.binding.SeriesInfoBinding;
import com.BriraRio.downloadmanager.DownloadController;
import com.solvolix.net.RequestCallback;
import com.BriraRio.purchase.BuyHelper;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.adapter.delegate.AdapterDelegate;
import com.BriraRio.widget.adapter.delegate.DelegateAdapter;
import com.kongyu.project.ApkEditorLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/******************************************************
 * 系列书详情页面
 */
public class SeriesDetailActivity extends BaseStoreActivity {

	/**
	 * Reloads the series once a sign-in success broadcast arrives. It is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver signInReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 登录成功
			if (intent == null)
				return;

			if (intent.getAction().equals("com.BriraRio.signin.success")) {
				loadSeries();
			}
		}
	};
	private final Context context = this;

	private BookSeries series;
	private List<Book> books;

	private User currentUser;
	private Intent detailIntent;
	private SeriesDetailAdapter adapter;
	private RecyclerView recyclerView;
	private ViewGroup headerLayout;
	private TextView titleView;
	private TextView bookCountView;
	private TextView ageView;
	private TextView publisherView;
	private ImageView coverView;
	private Button vipPayButton;
	private Button seriesButton;
	private boolean destroyed = false;

	private List<Object> items = new ArrayList<Object>();

	@Override
	protected String getPageName() {
		return "系列详情页面";
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Messages can arrive after onDestroy has detached the adapter, so the flag stops
				// late refreshes.
				if(!destroyed&&adapter!=null)
				adapter.notifyDataSetChanged();
				break;
			case 13:// 显示浮动框
				UiHelper.showDefaultLoading(context);
				break;
			case 14:// 隐藏浮动框
				UiHelper.dismissLoading();

				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(true);
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_series_detail);
		ApkEditorLoader.load(this);

		enableBackButton(true);
		headerLayout = (ViewGroup) findViewById(R.id.easyHeaderLayout);
		coverView = (ImageView) headerLayout.findViewById(R.id.coverView);
		titleView = (TextView) headerLayout.findViewById(R.id.easyTitleView);
		vipPayButton = (Button) findViewById(R.id.easyVipPayBtn);
		seriesButton = (Button) findViewById(R.id.easySeriesBtn);
		vipPayButton.setOnClickListener(vipClickListener);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		final GridLayoutManager layoutManager = new GridLayoutManager(this, AppSettings.getInstance().isTablet() ? 4 : 3);
		recyclerView.setLayoutManager(layoutManager);
		// Full-width rows come first, then one cell per book. On phones, positions 0–2 are the
		// info, avatar-list and description rows, and books start at 3. On tablets the info row is
		// not in items, so only 0–1 span and books start at 2. This must change whenever rows are
		// added to or removed from loadSeries.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (AppSettings.getInstance().isTablet()) {
					if (position > 1) {
						return 1;
					} else {
						return layoutManager.getSpanCount();
					}
				} else {
					if (position > 2) {
						return 1;
					} else {
						return layoutManager.getSpanCount();
					}
				}
			}
		});

		adapter = new SeriesDetailAdapter(this, items, new ClickListener() {

			@Override
			public void onViewClick(View v) {
				Book book = (Book) v.getTag();
				Bundle b = new Bundle();
				Intent intent = new Intent();
				b.putInt("book_id", book.getId());
				b.putInt("is_vip_goods", book.getBookVipState());
				intent.putExtra("CALLER", "SeriesDetailPopup");
				intent.putExtras(b);
				intent.setClass(context, BookDetailActivity.class);
				intent.putExtra("BOOK_DETAIL_FROM", SeriesDetailActivity.this.getPageName());
				startActivity(intent);
			}
		});

		// Phones get a placeholder info row so the header cell exists before loading. loadSeries
		// clears it and adds the real info.
		SeriesInfo seriesInfo = new SeriesInfo();
		if (!AppSettings.getInstance().isTablet()) {
			items.add(seriesInfo);
		}

		recyclerView.setAdapter(adapter);

		if (!AppSettings.getInstance().isTablet()) {
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Only while row 0 is the first visible child: the compact header is shown
					// once the info cell's bottom scrolls to the minimum header height or above,
					// and hidden otherwise.
					View firstVisibleItem = recyclerView.getLayoutManager().getChildAt(0);
					if (recyclerView.getLayoutManager().getPosition(firstVisibleItem) == 0) {
						Log.d("testdev", "topView.getBottom():" + firstVisibleItem.getBottom());
						if (firstVisibleItem.getBottom() <= getResources().getDimensionPixelOffset(R.dimen.bookdetail_header_min_height)) {
							headerLayout.setVisibility(View.VISIBLE);
						} else {
							headerLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}

		// trackSeriesView sets detailIntent, which loadSeries reads, so it has to run first.
		trackSeriesView();

		loadSeries();

		// 注册登录成功监听事件
		IntentFilter filter = new IntentFilter("com.BriraRio.signin.success");
		LocalBroadcastManager.getInstance(this).registerReceiver(signInReceiver, filter);
	}

	private void trackSeriesView() {
		// 初始化当前用户对象
		detailIntent = getIntent();
		handler.sendEmptyMessage(13);
		currentUser = loadCurrentUser();
		// The activity must be started with extras; getExtras() is dereferenced directly.
		String seriesName = detailIntent.getExtras().getString("seriesname");
		MobclickAgent.onEvent(context, "series_detail", seriesName);

		// 从哪里跳转而来
		String from = getIntent().getStringExtra("SERIES_DETAIL_FROM");
		Map<String, String> frommap = new HashMap<String, String>();
		if (from == null) {
			from = "未知";
		}
		frommap.put("页面来源", from);
		// 统计系列访问量
		AnalyticsUtils.trackEvent(context, "系列详情页展现量", seriesName, frommap);
	}

	private void loadSeries() {
		// With no logged-in user nothing is fetched. The sign-in broadcast calls this again once
		// login succeeds.
		User user = getLoginUser();
		if (user != null) {// 加载series详情
			int seriesId = detailIntent.getExtras().getInt("seriesid");
			getApi().fetchSeriesWithParams(seriesId + "", user.getUserId(), 0, AppUtils.getTimeZone(), AppUtils.getOsl(context),
			new RequestCallback<BookSeries>(SeriesDetailActivity.this) {
				@Override
				public void onSuccess(BookSeries series) {
					super.onSuccess(series);
					if (series != null) {
						if (!AppUtils.isEmpty(series.getBooks())) {
							SeriesDetailActivity.this.series = series;
							books = SeriesDetailActivity.this.series.getBooks();
							SeriesInfo info = SeriesDetailActivity.this.series.getSeries();
							if (info != null) {
								// items is the same list object held by the adapter and by
								// BookAdapter for progress lookup. It must be cleared and
								// refilled, never replaced by a new list, or those references go
								// stale.
								items.clear();
								// When the series has no publisher name, the first book's
								// publisher and ages are used. Ages are overwritten only in this
								// case.
								if (TextUtils.isEmpty(info.getPublisher_name()) && !AppUtils.isEmpty(books)) {
									info.setPublisher_name(books.get(0).getPublisher());
									info.setAges_text(books.get(0).getAges());
								}
								// On tablets the info goes into fixed header views rather than a
								// list row. That is why the phone list has one extra full-width
								// row.
								if (AppSettings.getInstance().isTablet()) {
									bookCountView = (TextView) findViewById(R.id.bookCountView);
									publisherView = (TextView) findViewById(R.id.publisherNameView);
									ageView = (TextView) findViewById(R.id.ageView);
									publisherView.setText(info.getPublisher_name());
									ageView.setText(info.getAges_text());
									// The shelf count text, for example "在架12本" for 12 books.
									bookCountView.setText("在架" + (books != null ? books.size() : 0) + "本");
								} else {
									items.add(info);
								}

								ImageLoader2.getInstance().displayImage(info.getLogo_path(), coverView, ImageLoader2.ImageType.BOOK_COVER);
								titleView.setText(info.getName());

								// The empty list is the row matched by AvatarListAdapter, which
								// claims any List. The description must stay a String, because
								// SeriesBriefAdapter claims any String. Row order here must match
								// the span lookup above.
								items.add(new ArrayList<String>());
								items.add(info.getDesc());
								items.addAll(books);
								adapter.notifyDataSetChanged();
								refreshVipButtons();
							}

						}
					}

				}
			});
		}

	}

	@Override
	protected void onResume() {
		// Posted so it runs after onResume finishes. It installs this adapter's download callback
		// again on every resume, then redraws the list.
		if(adapter!=null)
		UiHelper.mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.refreshBookAdapter();
				adapter.notifyDataSetChanged();
			}
		});
		super.onResume();
		currentUser = loadCurrentUser();
		// The series row and buttons are refreshed only when loaded series info has a bundle id
		// other than -1.
		if (series != null && series.getSeries() != null && series.getSeries().getBundleId() != -1) {
			adapter.notifyItemChanged(0);
			refreshVipButtons();
		}
	}

	private void refreshVipButtons() {
		User user = getLoginUser();
		vipPayButton.setVisibility(View.VISIBLE);
		vipPayButton.setText(user != null && user.isVip() ? "续费VIP" : "成为VIP");
		vipPayButton.setOnClickListener(vipClickListener);

		// The buy button needs an unpurchased series with a positive bundle id. Otherwise it is
		// INVISIBLE, which keeps its layout space.
		if (series != null && series.getSeries() != null && !series.getSeries().isPurchased() && series.getSeries().getBundleId() > 0) {
			seriesButton.setVisibility(View.VISIBLE);
			seriesButton.setOnClickListener(buyClickListener);
		} else {
			seriesButton.setVisibility(View.INVISIBLE);
		}
		// If any book is regionally restricted, the series button is relabelled and disabled
		// whether or not it is visible.
		if (isRegionalRestricted()) {
			seriesButton.setText(getResources().getString(R.string.mainland_china_only));
			seriesButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the handler can deliver a pending refresh, so case 0 skips it.
		destroyed = true;
		recyclerView.setAdapter(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(signInReceiver);
		try {
			handler.sendEmptyMessage(14);
			handler.removeMessages(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ClickListener vipClickListener = new ClickListener() {
		@Override
		public void onViewClick(View v) {
			if (series != null && series.getSeries() != null) {
				AnalyticsUtils.trackEvent(v.getContext(), "系列详情VIP立即开通点击", series.getSeries().getName());
			}
			Intent intent = new Intent(v.getContext(), VipReadActivity.class);
			v.getContext().startActivity(intent);
		}
	};

	private ClickListener buyClickListener = new ClickListener() {

		@Override
		public void onViewClick(View v) {
			new BuyHelper(context, series.getSeries(), downloadListener).buyFromDetail();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 4103/4104 pair is handled: a signed-in user whose VIP state is not 1 is sent on
		// to VipReadActivity.
		if (requestCode == 4103 && resultCode == 4104) {
			User currentUser = getLoginUser();
			boolean signed = currentUser!=null;
			// 已注册、不是VIP、再次点击VIP成为按钮
			if (signed && currentUser.getVipState() != 1) {
				startActivity(new Intent(context, VipReadActivity.class));
			}
		}
	}

	private BuyHelper.PayCallback downloadListener = new BuyHelper.PayCallback() {

		@Override
		public void onQueueChanged(DownloadQueue queue) {
		}

		@Override
		public void onResult(int status, int bookId, Bundle b) {
			// Only status 3 redraws the list; other statuses are ignored here.
			switch (status) {
			case 3:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false until books have loaded; afterwards true if any single book is restricted.
	 */
	private boolean isRegionalRestricted() {
		if (books != null) {
			for (Book book : books) {
				if (book.isRegionalRestriction()) {
					return true;
				}
			}
		}
		return false;
	}

	private User loadCurrentUser() {
		return new UserDbManager(context).getCurrentUser();
	}

	private static class AvatarListHolder extends RecyclerView.ViewHolder {
		RecyclerView avatarList;

		AvatarListHolder(View itemView) {
			super(itemView);
			avatarList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
		}
	}

	/**
	 * Claims any List item in the rows; the cast to CategoryRoleAvatar is unchecked.
	 */
	private static class AvatarListAdapter extends AdapterDelegate {

		AvatarListAdapter() {
		}

		/**
		 * @param item the java.util.List of item at position
		 * @param position position of item in the data source
		 * @return true if this adapter delegate should bind item, false otherwise
		 */
		@Override
		protected boolean isForViewType(@NonNull Object item, List items, int position) {
			return item instanceof java.util.List;
		}

		@Override
		protected void onBindViewHolder(@NonNull Object items,
						 @NonNull RecyclerView.ViewHolder holder) {
			bindAvatars((java.util.List<CategoryRoleAvatar>) items,
					(AvatarListHolder) holder);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				@NonNull ViewGroup parent) {
			return createHolder(parent);
		}


		public @NonNull
		AvatarListHolder createHolder(
				@NonNull ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category_avatar_list, parent, false);
			AvatarListHolder holder = new AvatarListHolder(itemView);
			LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
			holder.avatarList.setLayoutManager(layoutManager);

			return holder;
		}

		protected void bindAvatars(@NonNull java.util.List<CategoryRoleAvatar> serieses,
								   @NonNull AvatarListHolder holder) {

		}
	}

	/**
	 * View types are 0 series info, 1 avatar list, 2 brief text and 3 books. Each delegate picks
	 * rows by the item's class.
	 */
	public class SeriesDetailAdapter extends DelegateAdapter<java.util.List<Object>> {
		private final static int viewTypeCount = 3;

		SeriesDetailAdapter(Context context, java.util.List<Object> items, ClickListener clickListener) {
			delegatesManager.addDelegate(0, new SeriesInfoAdapter(context));
			delegatesManager.addDelegate(1, new AvatarListAdapter());
			delegatesManager.addDelegate(2, new SeriesBriefAdapter());
			delegatesManager.addDelegate(3, new BookAdapter(this, context, items, clickListener));
			setItems(items);
		}

		public void refreshBookAdapter() {
			// Looks up the book delegate by view type 3 to re-register its download callback.
			BookAdapter bookAdapter = (BookAdapter) delegatesManager.getDelegateForViewType(3);
			if(bookAdapter != null) {
				bookAdapter.registerDownloadCallback();
			}
		}

	}

	public static class BookAdapter extends
			AdapterDelegate {
		private List<Object> items;
		private DownloadController downloadManager;
		private BookDao bookSource;
		private UserDbManager userStore;
		private RecyclerView.Adapter listAdapter;
		private Context context;
		private ClickListener clickListener;

		public BookAdapter(RecyclerView.Adapter listAdapter, Context context, List<Object> items,
						   ClickListener clickListener) {
			this.listAdapter = listAdapter;
			this.items = items;
			bookSource = new BookDao(context);
			userStore = new UserDbManager(context);
			this.clickListener = clickListener;
			this.context = context;
			registerDownloadCallback();
		}

		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
			return createHolder(parent);
		}

		@NonNull
		public BookViewHolder createHolder(@NonNull ViewGroup parent) {
			SeriesBookBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.cell_series_book, parent, false);
			return new BookViewHolder(binding, this, bookSource);
		}

		@Override
		protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
			bindBook((Book) item, (BookViewHolder) holder);
		}

		/**
		 * A non-empty payload comes from onProgress and only retexts the download button. A null
		 * or empty payload falls back to a full bind.
		 */
		@Override
		public void bindViewHolderWithPayload(@NonNull Object item, @NonNull RecyclerView.ViewHolder hd, Object payload) {
			BookViewHolder holder = (BookViewHolder) hd;
			Book book = (Book) item;
			SeriesBookBinding binding = holder.binding;
			if (payload == null || (payload instanceof List && ((List) payload).isEmpty())) {
				super.bindViewHolderWithPayload(item, holder, payload);
			} else {
				binding.downloadBtn.setText(bindDownloadButton(binding.downloadBtn.getContext(), book, holder));
			}
		}


		/**
		 * @param item the object of item at position
		 * @param items the java.util.List of item at position
		 * @param position position of item in the data source
		 * @return true if this adapter delegate should bind item, false otherwise
		 */
		@Override
		protected boolean isForViewType(@NonNull Object item, List items, int position) {
			return item instanceof Book;
		}

		protected void bindBook(@NonNull final Book book, @NonNull BookViewHolder hd) {
			SeriesBookBinding binding = hd.binding;

			hd.setBook(book);
			Context context = binding.bookTitleView.getContext();
			ImageLoader2.getInstance().displayImage(book.getImagePath(), binding.includedBookCover.coverView, ImageLoader2.ImageType.BOOK_COVER);
			binding.bookTitleView.setText(book.getName());

			User user = userStore.getCurrentUser();
			int tag = book.getTag(user);
			// Tags past the end of the badge table are clamped to the last badge. With 4 badges,
			// tag 7 uses index 3.
			binding.includedBookCover.coverTagView.setImageResource(AppConstants.badgeDrawableIds[Math.min(AppConstants.badgeDrawableIds.length - 1, tag)]);

			binding.includedBookCover.coverClickView.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					v.setTag(book);
					clickListener.onViewClick(v);
				}
			});
			if (book.isRegionalRestriction()) {
				binding.downloadBtn.setText(context.getResources().getString(R.string.mainland_china_only));
				binding.originalPrice.setVisibility(View.GONE);
			} else {
				binding.originalPrice.setText(AppUtils.formatPrice(book.getOriginal_price()));
				binding.originalPrice.setVisibility(book.isOriginalPriceAvailable(user) ? View.VISIBLE : View.GONE);
				if (AppUtils.formatPrice(book.getPrice()) != null) {
					binding.downloadBtn.setText(bindDownloadButton(context, book, hd));
				}
			}
		}

		/**
		 * 根据下载状态设置按钮点击事件，返回按钮文字
		 */
		private String bindDownloadButton(final Context context, final Book book, final BookViewHolder holder) {
			final Button downloadButton = holder.binding.downloadBtn;
			String titles;
			User user = userStore.getCurrentUser();
			DownloadQueue downloadQueue = bookSource.getDownloadQueueByBookId(book.getId());
			titles = AppUtils.formatPriceLabel(book.getPrice());

			// && binds tighter than ||, so this is (VIP-gated clause) || no queue || queue state 0
			// || queue type 12. Any of these leads to the buy/open branch. The else branch below
			// is reached only with a non-null downloadQueue, so its getState() cannot hit null.
			if (book.isVipBook() && !user.isVip()
					&& (!book.isPaidByUser() && !book.isFree() || downloadQueue == null)
					&& (!book.isLibraryBook() || !user.isPartnerUser() || downloadQueue == null)
					|| downloadQueue == null
					|| downloadQueue.getState() == 0
					|| downloadQueue.getType() == 12) {

				if (book.isVipBook() && user.isVip() && !book.isFree()) {
					downloadButton.setOnClickListener(new ClickListener() {
						@Override
						public void onViewClick(View v) {
							BuyHelper buyHelper = new BuyHelper(BookAdapter.this.context, book, holder.listener);
							buyHelper.openBook();
						}
					});
					titles = context.getString(R.string.vip);
				} else if (user.isPartnerUser() && book.isLibraryBook()) {
					downloadButton.setOnClickListener(new ClickListener() {
						@Override
						public void onViewClick(View v) {
							BuyHelper buyHelper = new BuyHelper(BookAdapter.this.context, book, holder.listener);
							buyHelper.handleBuyClick(1, book);
						}
					});
					titles = context.getString(R.string.get);
				} else {
					// For a paid book, the first tap only changes the label to download or buy and
					// swaps in a new listener. The buy dialog opens on the second tap. A free book
					// opens the dialog at once.
					downloadButton.setOnClickListener(new ClickListener() {
						@Override
						public void onViewClick(final View v) {
							if (!book.isFree()) {
								if (book.isPaidByUser()) {
									downloadButton.setText(context.getString(R.string.download));
								} else {
									downloadButton.setText(context.getString(R.string.str_btn_buy));
								}
								v.setOnClickListener(new ClickListener() {
									@Override
									public void onViewClick(View v1) {
										showBuyDialog(book, holder);
									}
								});

							} else {
								showBuyDialog(book, holder);
							}
						}
					});

				}

			} else {
				// States 1 and 4 pause on click, 2 resumes through downloadBook, 3 and 6 open the
				// buy dialog, and 5 opens the book. Any other state keeps the price label and
				// whatever listener the recycled button already had.
				switch (downloadQueue.getState()) {
					case 1:
					case 4:
						titles = context.getString(downloadQueue.getState() == 1
								? R.string.str_btn_loading : R.string.str_wait);
						downloadButton.setOnClickListener(new ClickListener() {
							@Override
							public void onViewClick(View v) {
								pauseDownload(book.getId());
							}
						});
						break;
					case 2:
						titles = context.getString(R.string.str_btn_pause);
						// 继续下载
						downloadButton.setOnClickListener(new ClickListener() {
							@Override
							public void onViewClick(View v) {
								downloadBook(book);
							}
						});
						break;
					case 3:
					case 6:
						titles = context.getString(R.string.str_btn_pause);
						downloadButton.setOnClickListener(new ClickListener() {
							@Override
							public void onViewClick(View v) {
								showBuyDialog(book, holder);
							}
						});
						break;
					case 5:
						// 可打开
						titles = context.getString(R.string.str_btn_open);
						downloadButton.setOnClickListener(new ClickListener() {
							@Override
							public void onViewClick(View v) {
								openBook(book);
							}
						});
						break;
					default:
						break;
				}
			}
			return titles;
		}

		/**
		 * 购买或下载
		 */
		private void showBuyDialog(Book book, BookViewHolder holder) {
			new BuyHelper(context, book, holder.listener).onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_LIST);
		}

		/**
		 * 下载前检查网络
		 */
		private void downloadBook(Book book) {
			// The book is reloaded from the local store with its series before downloading,
			// instead of using the list instance.
			final Book seriesBook = bookSource.getBookWithSeries(book.getId());
			if (AppUtils.isMobileNetwork(context.getApplicationContext())) {
				// On a mobile network the user must confirm first. Cancelling only redraws the
				// list.
				UiHelper.showConfirmDialog(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BookDownloadHelper.onDownloadClicked(seriesBook, bookSource, context.getApplicationContext(), downloadManager);
						listAdapter.notifyDataSetChanged();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						listAdapter.notifyDataSetChanged();
					}
				}, context);
			} else {
				BookDownloadHelper.onDownloadClicked(seriesBook, bookSource, context.getApplicationContext(), downloadManager);
				listAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * 暂停下载
		 */
		private void pauseDownload(int bookId) {
			DownloadQueue downloadQueue = bookSource.getDownloadQueueByBookId(bookId);
			Book book = bookSource.getBookWithSeries(bookId);
			int type = downloadQueue.getType();
			if (book.isBook(type)) {
				if (TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))) {
					ToastUtils.show(context.getApplicationContext(), "暂停失败,文件路径丢失", 500);
					return;
				}
				// The queue is saved as state 2 (paused) before the task is paused. On rebind the
				// button then shows the resume action.
				downloadQueue.setState(2);
				bookSource.saveDownloadQueue(downloadQueue);
				// The last character of the stored path is replaced by the type's extension. For
				// example, "/books/12_" with extension ".zip" gives "/books/12.zip". The
				// empty-path check above keeps substring from getting a -1 end index.
				String filePath = book.getFilePathByType(type).substring(0, book.getFilePathByType(type).length() - 1)
						+ book.getExtByType(type);
				downloadManager.pauseTask(book.getId(), filePath);
			}
			// When no other queue entry is active, the controller is told to start the next
			// download.
			if (!bookSource.hasActiveDownloadQueue()) {
				downloadManager.startNextDownload();
			}
			listAdapter.notifyDataSetChanged();

		}

		/**
		 * 打开图书
		 */
		private void openBook(Book book) {
			User user = new UserDbManager(context).getCurrentUser();
			// The context is cast to Activity; this adapter is built with the activity as its
			// context.
			BookDownloadHelper.openBook((Activity) context, bookSource.getBookWithSeries(book.getId()), bookSource, user);
			AnalyticsUtils.trackEvent(context, "书籍封皮下方_打开按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
		}

		public void registerDownloadCallback() {
			downloadManager = ((MainApplication) context.getApplicationContext()).getDownloadManager();
			downloadManager.setCallback(new DownloadController.DownloadCallback() {

				@Override
				public void onProgress(int bookId, int progress) {
					// Linear search for the book's row in the shared items. When the id is not in
					// this series, i equals size() and nothing is notified.
					int i = 0;
					for (; i < items.size(); i++) {
						if (items.get(i) instanceof Book && ((Book) items.get(i)).getId() == bookId) {
							break;
						}
					}
					if (i < items.size()) {
						// The position is passed as a payload, so bindViewHolderWithPayload
						// updates only the button text instead of rebinding the whole cell.
						listAdapter.notifyItemChanged(i, i);
					}
				}

				@Override
				public void onFailure(int bookId, int failureId) {
				}

				@Override
				public void onComplete(int bookId) {
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private static class BookViewHolder extends RecyclerView.ViewHolder {
		private Activity activity;
		private SeriesBookBinding binding;
		private Book book;
		private BookDao bookSource;
		BuyHelper.PayCallback listener;

		public void setBook(Book book) {
			this.book = book;
		}

		public BookViewHolder(final SeriesBookBinding binding, final BookAdapter adapter, BookDao bookSource) {
			super(binding.getRoot());
			this.binding = binding;
			// The holder's context must be an Activity: it is cast here and used for
			// runOnUiThread.
			this.activity = (Activity) this.itemView.getContext();
			this.bookSource = bookSource;
			listener = new BuyHelper.PayCallback() {

				@Override
				public void onResult(int result, int bookId, Bundle arg2) {
					// Result 200 clears the stored VIP state to 0, saves the book and recomputes
					// the button.
					switch (result) {
						case 200:
							Book book = BookViewHolder.this.bookSource.getBookById(bookId);
							book.setBookVipState(0);
							BookViewHolder.this.bookSource.saveBook(book);
							binding.downloadBtn.setText(adapter.bindDownloadButton(activity, book, BookViewHolder.this));
							break;
						default:
							break;
					}
				}

				@Override
				public void onQueueChanged(DownloadQueue downloadqueue) {
					// Posted to the UI thread so the button is changed on the main thread
					// whichever thread reports the queue change. It uses the book last set by
					// setBook.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							binding.downloadBtn.setText(adapter.bindDownloadButton(activity, book, BookViewHolder.this));
						}
					});

				}
			};
		}
	}

	/**
	 * A non-static class, so it can reach series, the click listeners and isRegionalRestricted of
	 * the activity.
	 */
	private class SeriesInfoAdapter extends SingleItemBindingAdapter<Object, SeriesInfo, SeriesInfoBinding> {

		private UserDbManager userStore;

		public SeriesInfoAdapter(Context context) {
			userStore = new UserDbManager(context);
		}

		@Override
		public int getLayoutId() {
			return R.layout.cell_series_info;
		}

		@Override
		protected void onBindItem(SeriesInfo item, SeriesInfoBinding binding, int position) {
			if (item != null) {
				User user = getLoginUser();
				if (!TextUtils.isEmpty(item.getLogo_path())) {
					ImageLoader2.getInstance().displayImage(item.getLogo_path(), binding.includedBookCover.coverView, ImageLoader2.ImageType.BOOK_COVER);
				}
				if (!TextUtils.isEmpty(item.getName())) {
					binding.titleView.setText(item.getName());
				}
				binding.publisherNameView.setText(item.getPublisher_name());
				binding.tvAge.setText(item.getAges_text());
				binding.openVipBtn.setVisibility(View.VISIBLE);
				binding.openVipBtn.setText(user != null && user.isVip() ? "续费VIP" : "成为VIP");
				binding.openVipBtn.setOnClickListener(vipClickListener);

				// Purchase state comes from the loaded series, but the bundle id comes from the
				// bound item.
				if (series != null && series.getSeries() != null && !series.getSeries().isPurchased() && item.getBundleId() > 0) {
					binding.buyBtn.setVisibility(View.VISIBLE);
					binding.buyBtn.setOnClickListener(buyClickListener);
				} else {
					binding.buyBtn.setVisibility(View.INVISIBLE);
				}
				if (isRegionalRestricted()) {
					binding.buyBtn.setText(getResources().getString(R.string.mainland_china_only));
					binding.buyBtn.setEnabled(false);


				}

			}
		}

		@Override
		protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
			return item instanceof SeriesInfo;
		}
	}

	/**
	 * Claims any String item, which here is the series description row.
	 */
	public static class SeriesBriefAdapter extends
			SingleItemBindingAdapter<Object, String, SeriesBriefBinding> {

		@Override
		public int getLayoutId() {
			return R.layout.cell_series_brief;
		}

		@Override
		protected void onBindItem(
				String item, SeriesBriefBinding binding, int position) {
			binding.briefView.setText(item);
		}

		@Override
		protected boolean isForViewType(@NonNull Object item, List<Object> items, int position) {
			return item instanceof String;
		}

	}
}
