/*
 * Lists the books that one coupon code grants and lets the user download each of them. Pages of up
 * to 12 books are fetched on a background thread and then appended on the main thread. When a page
 * arrives, each new row is marked as downloaded if its id matches a book already on the local
 * shelf, which is read from BookDao in initViews. Tapping the button on a row that is not yet
 * marked stores the book's series, requests the order and starts the download. Back either asks
 * the host to switch to its home page or finishes the activity, depending on onPreLoad().
 */
package com.BriraRio.fragment.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.daldaro.app.MainApplication;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.ScrollLoadListener;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.Series;
import com.BriraRio.downloadmanager.DownloadController;
import com.BriraRio.fragment.account.BaseUserFragment;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponGoodsFragment extends BaseUserFragment {
    /**
     * Set by the host through setPageListener. goBack switches pages only when this is non-null.
     */
    public CouponHostFragment.PageSwitchListener pageListener;

    private View rootView;
    // 返回按钮
    private ImageButton backButton;
    private ListView listView;
    private ItemListAdapter<Book> adapter;
    private List<Book> books;
    private String couponCode;

    /**
     * Becomes true once a page returns fewer than 12 books. After that, reaching the bottom starts
     * no more fetches.
     */
    private boolean noMoreData;
    /**
     * True while a fetch is in flight. It is set before the thread starts and cleared in the
     * main-thread callback, so only one request runs at a time.
     */
    private boolean loading;
    private View footerView;

    /**
     * Holds only the local books whose getBooshelfBook() is 1. It is used only to seed
     * downloadedStates for newly fetched rows.
     */
    private List<Book> bookshelfBooks = new ArrayList<Book>();
    private DownloadController downloadManager;

    /**
     * Maps a list position to whether that row counts as downloaded. An entry is put for every
     * index before the books are appended. provideView unboxes get(position) directly, so a
     * position without an entry would throw a NullPointerException.
     */
    private Map<Integer, Boolean> downloadedStates = new HashMap<Integer, Boolean>();

    private BookDao localDataStore = null;

    /**
     * Registered with UserCentreActivity so that the activity's back action goes through
     * goBack(false), the same path as the on-screen button.
     */
    private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            goBack(false);
        }
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_view_coupon_download, container,
                false);

        // The activity is cast to UserCentreActivity only on this branch; in the other case no
        // back listener is registered.
        if(onPreLoad()) {
            ((UserCentreActivity)getActivity()).setBackListener(backListener);
        }

		initViews();


		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Installed here rather than in onCreateView, after initViews has already created
		// listView.
		listView.setOnScrollListener(new ScrollLoadListener(true, true,
				new EndlessScrollListener() {
					@Override
					public void onBottomReached() {
						// The loading check stops a second thread from starting while the first
						// page or a previous page is still being fetched.
						if (!noMoreData && !loading) {
							loading = true;
							new Thread(loadMoreTask).start();
						}
					}
				}));
	}

	private void initViews() {
        // Added to the list below and removed once a short page shows that nothing more will come.
        footerView = View.inflate(context, R.layout.refresh_footer_layout, null);
        localDataStore = new BookDao(context);

        bookshelfBooks = new ArrayList<Book>();

        // The shelf is read once, when the view is created. Books added to the shelf later are not
        // reflected in the states of rows fetched afterwards.
        for(Book book:localDataStore.getShelfBooks()) {
            if(book.getBooshelfBook()==1) {
                bookshelfBooks.add(book);
            }
        }

        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
        backButton.setOnClickListener(backClickListener);

        TextView titleView = (TextView) rootView.findViewById(R.id.tv_use_title);
        UiHelper.applyTextStyle(titleView);

        listView = (ListView) rootView.findViewById(R.id.list_coupon);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		books = new ArrayList<Book>();
		adapter = new ItemListAdapter<Book>(books);
        adapter.setViewProvider(adapterViewProvider);
        adapter.setEnabled(true);
		listView.setAdapter(adapter);

        // This assumes context is an Activity whose application is a MainApplication.
        downloadManager = ((MainApplication)(((Activity)context)
                .getApplication())).getDownloadManager();

        // With no arguments, couponCode stays null and is passed to fetchBooks as null.
        if(getArguments()!=null) {
            couponCode = getArguments().getString("GIFT_CARD_DOWNLOAD_BOOK_CODE");
        }

        // Guests get no initial fetch, so the list stays empty.
        if(!AppUtils.isGuest(context, currentUser)) {
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        loading = true;
        new Thread(loadMoreTask).start();
    }

    public void setPageListener(CouponHostFragment.PageSwitchListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Runs on a worker thread. The current books.size() is the offset, so after two full pages the
     * next request asks for 12 books starting at 24. Results go into b, and the list is touched
     * only in the posted main-thread block.
     */
    public Runnable loadMoreTask = new Runnable() {
		@Override
		public void run() {
			final List<Book> b = new ArrayList<Book>();
			final int result = onlineApi.fetchBooks(currentUser
                    .getUserId(), 12, books.size(), couponCode, b);
			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Cleared whatever the result, so a failed fetch can be retried on the next
					// bottom reach. Failures show nothing to the user.
					loading = false;
					if (result == 0) {
						for (int i = 0; i < b.size(); i++) {
							// Keys are computed before addAll, so they continue from the current
							// size. With 12 books loaded and 5 returned, keys 12 to 16 are filled,
							// and because 5 is less than 12, paging then stops.
							downloadedStates.put(books.size() + i, false);

							for(Book book:bookshelfBooks) {
								if(b.get(i).getId()==book.getId()) {
                                    downloadedStates.put(books.size()+i, true);
                                    break;
								}
							}
						}
						books.addAll(b);
						adapter.notifyDataSetChanged();
						if (b.size() < 12) {
							noMoreData = true;
							// The count check keeps the footer from being removed a second time.
							if (listView.getFooterViewsCount() != 0) {
								listView.removeFooterView(footerView);
							}
						}
					}
				}
			});
		}
	};

    /**
     * Builds each book row, reusing recycled views through GoodsViewHolder.
     */
    ItemListAdapter.ItemViewProvider adapterViewProvider = new ItemListAdapter.ItemViewProvider() {
        @Override
        public View provideView(final int position, View convertView) {
            GoodsViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.card_book_item, null);
                holder = new GoodsViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_book_photo);
                holder.bookTitle = (TextView) convertView.findViewById(R.id.tv_book_title);
                holder.bookSize = (TextView) convertView.findViewById(R.id.tv_book_size);
                holder.downloadButton = (TextView) convertView.findViewById(R.id.img_download);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder)convertView.getTag();
            }

            final Book book = books.get(position);
            holder.bookTitle.setText(book.getName());

            //根据网络类型显示图书文件大小
            if(AppUtils.getNetworkType(false)==10) {
                holder.bookSize.setText(String.format(context.getResources().
                        getString(R.string.size),
                        AppUtils.formatSize(Float.parseFloat(book.getTotalSize()))));
            } else {
                holder.bookSize.setText(String.format(context.getResources().
                        getString(R.string.size),
                        AppUtils.formatSize(Float.parseFloat(book.getFileSizeSd()))));
            }

            ImageLoader2.getInstance().display(book.getImagePath(), holder.cover,
                    ImageLoader2.ImageType.BOOK_COVER);

            // 根据downloadedStates更新是否已下载状态，并且添加下载事件
            if(!downloadedStates.get(position)) {
                holder.downloadButton.setBackgroundResource(
                        R.drawable.down_bg);
                holder.downloadButton.setText((context
                        .getResources().getString(
                                R.string.download)));
            } else {
                holder.downloadButton.setBackgroundResource(
                        R.drawable.hasgetted_bg);
                holder.downloadButton.setText((context
                        .getResources().getString(
                                R.string.downloaded)));
            }

            // The listener is set again on every bind because row views are recycled. Each
            // listener captures the position and book of its current bind.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the first click on a row starts a download. The state is flipped first,
                    // so later clicks only record the analytics event.
                    if(!downloadedStates.get(position)) {
                        downloadedStates.put(position, true);
                        v.setBackgroundResource(
                                R.drawable.hasgetted_bg);
                        ((TextView)v).setText((context
                                .getResources().getString(
                                        R.string.downloaded)));
                        downloadBook(book);
                    }

                    // 下载按钮点击统计
                    AnalyticsUtils.uploadEvent(context, "领书券页图书的下载按钮点击",
                            String.format("书籍名称：【%s】书籍ID：【%s】",
                                    books.get(position).getName(),
                                    books.get(position).getId())
                    );
                }

            });

            return convertView;
        }
    };

    private static class GoodsViewHolder {
        private ImageView cover;
        private TextView bookTitle;
        private TextView bookSize;
        private TextView downloadButton;
    }

    /**
     * Saves the book's series locally if no series with that id is stored yet. It then requests
     * the order with the book id, the publisher id and the series id, or -1 when there is no
     * series, and finally hands the book to BookDownloadHelper with the current network type.
     */
    private void downloadBook(Book demoSelectedBook) {
        // 存入数据库
        Series series = demoSelectedBook.getSeries();
        if (series != null) {
            Series localSeries = localDataStore.getSeriesById(series
                    .getId());
            if(localSeries==null) {
                localDataStore.saveSeries(series);
            }
        }
        ((MainApplication)(context.getApplicationContext()))
                .requestOrder(demoSelectedBook.getId(),
                        demoSelectedBook.getPublisherId(),
                        demoSelectedBook
                                .getSeries() == null ? -1
                                : demoSelectedBook.getSeries()
                                .getId());
        BookDownloadHelper.requestDownload(demoSelectedBook,
                localDataStore, context, downloadManager, true, null,
                AppUtils.getNetworkType(false));
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack(true);
        }
    };

    /**
     * Resets noMoreData but keeps the loaded books. When onPreLoad() is true but pageListener is
     * null, nothing happens.
     */
    private void goBack(boolean initiatively) {
        noMoreData = false;
        if (onPreLoad()) {
            if(pageListener!=null) {
                pageListener.onPageSelected(CouponHostFragment.PAGE_HOME,
                        null, this);
                ((UserCentreActivity)getActivity()).setBackListener(null);
            }
        } else {
            getActivity().finish();
        }
    }
}
