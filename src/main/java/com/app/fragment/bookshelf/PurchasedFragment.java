/*
 * Lists the user's purchased books in a paged grid and lets each one be opened or have its
 * download started or paused. scheduleLoad fetches the first page on a background thread,
 * load-more fetches later pages at the offset books.size(), and message 5 on the fragment's
 * handler builds the adapter over the shared books list. Download progress from the controller,
 * the RefreshCloudData broadcast and load-more completion all become message 6, which redraws one
 * book cell or the whole grid. setProgressCallback must be called before downloads report or books
 * are tapped, because those paths call the callback without a null check.
 */
package com.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.activity.BookShelfAndCloudActivity;
import com.daldaro.app.MainApplication;
import com.book.customerview.BookCloudAdapter;
import com.book.customerview.BookShelfGridAdapter;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ScrollLoadListener;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.Series;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchasedFragment extends BaseFragment {


    private BookCloudAdapter adapter;
    private GridViewWithHeaderAndFooter gridView = null;
    /**
     * Shared list backing the adapter: the first load replaces its contents, load-more appends to
     * it, and its size is the offset of the next page.
     */
    private ArrayList<Book> books = new ArrayList<Book>();
    /**
     * Set while a page request is running, so overlapping bottom-reached events or a second first
     * load are ignored.
     */
    private boolean loading;
    private View footerView;
    /**
     * Becomes true once a page comes back shorter than PAGE_SIZE or a load-more fails, which stops
     * further load-more requests until clearBooks resets it.
     */
    private boolean endReached = false;
    private BookShelfGridAdapter.BookShelfListener bookListener;
    private TextView goStoreView;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Message 5 creates the listener and a fresh adapter over books and attaches it, 3
            // shows a download error toast, and 6 carries a book id in arg1 and a progress in arg2
            // for updateItem.
            switch (msg.what) {
                case 24:
                    TextView cateAll = new TextView(context);
                    cateAll.setText("全部");
                    cateAll.setTextColor(getResources().getColor(R.color.text_color));
                    cateAll.setGravity(Gravity.CENTER);
                    cateAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.shelf_tag_text_size));
                    cateAll.setPadding(5, 0, 5, 0);
                    cateAll.setBackgroundResource(R.drawable.bg_shelf_tag_selector);
                    UiHelper.applyTextStyle(cateAll);
                    cateAll.setSelected(true);
                    break;
                case 5:
                    initListener();

                    adapter = new BookCloudAdapter(context,books,bookListener);
                    if (books != null) {
                        gridView.setAdapter(adapter);
                    }
                    break;
                case 3:
                    ToastUtils.show(context,getResources().getString(R.string.download_file_err),1);
                    break;
                case 6:
                    int bookId = msg.arg1;
                    int progress = msg.arg2;
                    updateItem(bookId,progress);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ProgressCallback progressCallback;
    private BookShelfAndCloudActivity.RefreshListener refreshListener;

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_cloud, container, false);
        initViews();
        // The receiver registered here is unregistered in onDestroyView, so registrations stay
        // paired with the lifetime of the created view.
        registerRefreshReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(refreshReceiver);
    }

    private void registerRefreshReceiver(){
        //RefreshCloudData 根据发送广播的Action；
        IntentFilter filter = new IntentFilter("RefreshCloudData");
        context.registerReceiver(refreshReceiver,filter);
    }

    private void initViews() {

        goStoreView = (TextView) rootView.findViewById(R.id.go_store_pur);
        goStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUserAction(context);
                if(refreshListener!=null){
                    refreshListener.onRefresh();
                }

            }
        });
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridview_bought);
        // Tablets get a three-column grid; other devices keep the column count from the layout.
        if(AppUtils.isTablet(shelfActivity)){
            gridView.setNumColumns(3);
        }
        // The footer that signals more pages is added up front and removed once the end of the
        // list is reached.
        footerView = View.inflate(shelfActivity, R.layout.refresh_footer_layout, null);
        gridView.addFooterView(footerView);
        setupLoadMore();
    }

    public void setRefreshListener(BookShelfAndCloudActivity.RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void updateItem(int bookId,int progress){
        if (adapter != null) {
            // Book id -1 with progress 0 is the signal for a full grid refresh, sent after each
            // load-more page; any other pair redraws only the matching cell.
            if(bookId == -1 && progress == 0){
                adapter.notifyDataSetChanged();
            }else{
                refreshBookItem(bookId,progress);
            }
        }
    }

    /**
     * Routes an update through message 6 so it runs on the handler's looper thread; for example
     * onComplete for book 42 sends arg1 42 and arg2 100, and updateItem then redraws that book's
     * cell.
     */
    private void postItemUpdate(int bookId,int progress){
        Message message = handler.obtainMessage();
        message.what = 6;
        message.arg1 = bookId ;
        message.arg2 = progress;
        handler.sendMessage(message);
    }

    private void refreshBookItem(int bookId,int progress){
        Book entity = null;
        int postion = -1;
        // Scans the adapter's own list; an id that is not found leaves the grid untouched.
        List books = adapter.getBooks();
        for(int i = 0;books!=null&&i<books.size();i++){
            entity = (Book) books.get(i);
            if(bookId==entity.getId()){
                postion = i;
                break;
            }
        }
        if(postion!=-1){
            // entity still holds the matched book because the loop breaks on the match; the
            // progress value is not passed on to refreshItem.
            adapter.refreshItem(entity,gridView);
        }
    }

    protected void initListener(){
        // Only onBookClick, onDownloadAction and onDownloadPaused act; the other callbacks are
        // empty and getSelectedCount always reports 0.
        bookListener = new BookShelfGridAdapter.BookShelfListener() {
            @Override
            public void onCellLongPress(View view, int position) {

            }

            @Override
            public void onPositionChanged(int position) {

            }

            @Override
            public void onBookOpen() {

            }

            @Override
            public void onClearSelection() {

            }

            @Override
            public void onSelectionChanged(boolean selected) {

            }

            @Override
            public void onBookClick(final Book book) {
                // Only books found in the local store with their series are handled; an id absent
                // there makes the tap do nothing.
                final Book shelfBook = bookDao.getBookWithSeries(book.getId());
                if (shelfBook != null) {
                    //如果当前书籍没有下载就请求下载
                    DownloadQueue queue = bookDao.getDownloadQueueByBookId(shelfBook.getId());
                    // A download is requested when there is no queue entry or its state is neither
                    // 1 nor 5; the book is then opened whatever the queue state.
                    if(queue==null||(queue.getState()!=1&&queue.getState()!=5)){
                        //判断非wifi网络下是否提示下载
                        if (AppUtils.isMobileNetwork(shelfActivity.getApplicationContext())) {
                            // On a mobile network the download waits for the confirm button, and
                            // the cancel button does nothing.
                            UiHelper.showConfirmDialog(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    BookDownloadHelper.onDownloadClicked(shelfBook, bookDao, shelfActivity.getApplicationContext(), downloadController);
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }, context);
                        } else {
                            BookDownloadHelper.onDownloadClicked(shelfBook, bookDao, shelfActivity.getApplicationContext(), downloadController);
                        }
                    }
                    BookDownloadHelper.openBook(shelfActivity, shelfBook, bookDao, userManager.getCurrentUser());
                    AppUtils.onUserAction(context);
                    AnalyticsUtils.trackEvent(context, "已购页书籍的打开按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】", shelfBook.getName(), shelfBook.getId()));

                }
            }

            @Override
            public void onDownloadAction(Book book, DownloadQueue downloadQueue) {
                if (book != null) {
                    // The queue passed in is replaced by the stored entry for this book, which
                    // must exist, since its type picks the file extension and path.
                    downloadQueue = bookDao.getDownloadQueueByBookId(book.getId());
                    if (book.getExtByType(downloadQueue.getType()).equals(".ygb")||book.getExtByType(downloadQueue.getType()).equals(".package")||book.getExtByType(downloadQueue.getType()).equals(".epub"))
                    {
                        // With no stored path the pause is abandoned before any queue, controller
                        // or grid update.
                        if (TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))) {
                            ToastUtils.show(shelfActivity.getApplicationContext(),"暂停失败,文件路径丢失",500);
                            return ;
                        }else{
                            // 点击暂停时更改数据库下载状态
                            downloadQueue.setState(2);
                            bookDao.saveDownloadQueue(downloadQueue);
                            // The pause path drops the last character of the stored file path and
                            // appends the extension, so a stored path of /d/12x with .epub gives
                            // /d/12.epub.
                            final String path = book.getFilePathByType(downloadQueue.getType()).substring(0, book.getFilePathByType(downloadQueue.getType()).length() - 1) + book.getExtByType(downloadQueue.getType());
                            downloadController.pauseTask(book.getId(), path);
                        }
                    }
                    //当前没有下载任务则从队列启动下载
                    if (!bookDao.hasActiveDownloadQueue()) {
                        downloadController.startNextDownload();
                    }
                    // Progress -1 asks for a redraw of this book's cell, both in this grid and in
                    // the progress callback.
                    postItemUpdate(book.getId(),-1);
                    progressCallback.updateProgress(book.getId(), -1);
                    AppUtils.onUserAction(context);

                }
            }

            @Override
            public void onPositionRemoved(int positions) {

            }

            @Override
            public void onDownloadPaused(Book book, DownloadQueue downloadQueue) {

                //书架中没有该书时先保存系列再请求下载
                if (bookDao.getShelfBookById(book.getId()) == null) {
                    // The series is saved only when present and not yet stored; the order request
                    // that follows passes -1 as the series id when the book has none.
                    Series series = book.getSeries();
                    if (series != null && bookDao.getSeriesById(series.getId()) == null) {
                        bookDao.saveSeries(series);
                    }
                    ((MainApplication) shelfActivity.getApplication()).requestOrder(book.getId(),book.getPublisherId(),book.getSeries() == null ? -1 : book.getSeries().getId());
                    BookDownloadHelper.requestDownload(book, bookDao, shelfActivity, downloadController, true, adapter, AppUtils.getDownloadType(false));
                } else {
                    if (AppUtils.isMobileNetwork(shelfActivity.getApplicationContext())) {
                        //非wifi提示下载
                        UiHelper.showConfirmDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BookDownloadHelper.onDownloadClicked(book, bookDao, shelfActivity.getApplicationContext(), downloadController);

                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }, context);
                    } else {
                        BookDownloadHelper.onDownloadClicked(book, bookDao, shelfActivity.getApplicationContext(), downloadController);
                    }
                }
                // Both branches end by redrawing the cell and asking the progress callback to
                // refresh before reporting progress -1 for this book.
                postItemUpdate(book.getId(),-1);
                progressCallback.refresh();
                progressCallback.updateProgress(book.getId(), -1);
                AppUtils.onUserAction(context);

            }

            @Override
            public void onBookRemoved(Book search) {

            }

            @Override
            public int getSelectedCount() {

                return 0;
            }
        };
    }

    protected void setupLoadMore(){
        gridView.setOnScrollListener(
                new ScrollLoadListener(
                        true,true,
                        new EndlessScrollListener() {
                            @Override
                            public void onBottomReached() {
                                // Ignores bottom events after the last page and while a request is
                                // already in flight.
                                if (endReached || loading)
                                    return;
                                loading = true;
                                // The request runs on a new thread and the next page starts at
                                // books.size(), so after a first page of 39 books this asks for up
                                // to 39 more from offset 39.
                                new Thread() {
                                    public void run() {
                                        final List<Book> list = new ArrayList<>();
                                        User user = userManager.getCurrentUser();
                                        final int code = new BookstoreClient(shelfActivity.getApplicationContext()).loadBoughtBooks(
                                                user.getUserId(), PAGE_SIZE, books.size(), list);
                                        loading = false;
                                        if(books!=null){
                                            books.addAll(list);
                                            adapter.setBooks(books);
                                            adapter.refreshStates(list);
                                        }
                                        // Footer and end state are updated through
                                        // UiHelper.mainHandler: a page of fewer than 39 books, or
                                        // any nonzero code, ends paging and removes the footer,
                                        // while a full page keeps paging and restores the footer
                                        // if it was removed.
                                        UiHelper.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (code == 0) {
                                                    if (list.size() < PAGE_SIZE) {
                                                        endReached = true;
                                                        gridView.removeFooterView(footerView);
                                                    } else {
                                                        endReached = false;
                                                        if (gridView.getFooterViewCount() == 0) {
                                                            gridView.addFooterView(footerView);
                                                        }
                                                    }
                                                } else {
                                                    UiHelper.showToast(context, R.string.net_error);
                                                    endReached = true;
                                                    gridView.removeFooterView(footerView);
                                                }
                                            }
                                        });
                                        // Sends the -1, 0 pair so updateItem refreshes the whole
                                        // grid after the new books were added.
                                        postItemUpdate(-1,0);
                                    }
                                }.start();
                            }
                        }));

    }


    /**
     * Waits DEFAULT_DELAY_MS (100 ms) on the handler, then hooks the download callback to this
     * fragment and loads the first page on a background thread only when books is empty, so a
     * later call with data present only re-attaches the callback.
     */
    public void scheduleLoad() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadController.setCallback(downloadCallback);
                if(books.size() <= 0){
                    UiHelper.showDefaultLoading(context);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadPurchasedBooks();
                        }
                    }).start();
                }
            }
        }, DEFAULT_DELAY_MS);
    }

    /**
     * 下载回调
     */
    private final DownloadController.DownloadCallback downloadCallback = new DownloadController.DownloadCallback() {
        // Each download event is posted to the handler and then reported to both the grid and the
        // progress callback; failure reports progress 0 and completion reports 100.
        @Override
        public void onProgress(final int bookId, final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    postItemUpdate(bookId,progress);
                    progressCallback.updateProgress(bookId, progress);
                }
            });
        }

        @Override
        public void onFailure(final int bookId, int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    postItemUpdate(bookId,0);
                    progressCallback.updateProgress(bookId,0);
                }
            });
        }

        @Override
        public void onComplete(final int bookId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    postItemUpdate(bookId,100);
                    progressCallback.updateProgress(bookId, 100);
                }
            });
        }
    };

    /**
     * Runs on a background thread. Fetches the first page at offset 0 and, like load-more, marks
     * the end when fewer than 39 books come back; the loading flag makes a call during another
     * request do nothing.
     */
    private void loadPurchasedBooks() {
        if (!loading) {
            loading = true;
            final User user = userManager.getCurrentUser();

            BookstoreClient bookstoreClient = new BookstoreClient(shelfActivity.getApplicationContext());
            final List<Book> list = new ArrayList<>();
            final int code = bookstoreClient.loadBoughtBooks(user.getUserId(), PAGE_SIZE, 0, list);
            loading = false;
            if (list.size()<PAGE_SIZE){
                endReached = true;
            }
            // On a failed request the list is emptied and message 5 still builds an empty adapter;
            // the empty-state text shows only when the network is up, otherwise a network-error
            // toast is shown.
            if(code!=0){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.dismissLoading();
                        if (AppUtils.isNetworkAvailable(context)) {
                            rootView.findViewById(R.id.tv_pur_empty).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.tv_pur_empty).setVisibility(View.GONE);
                            UiHelper.showToast(context, R.string.net_error);
                        }
                        books.clear();
                        gridView.removeFooterView(footerView);
                        handler.sendEmptyMessage(5);
                    }
                });
                return;
            }
            // The books list is replaced before the UI runnable and message 5 are queued, so
            // message 5 builds the adapter over the new page.
            if(books!=null){
                books.clear();
                books.addAll(list);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UiHelper.dismissLoading();
                    if (list.size() < PAGE_SIZE) {
                        endReached = true;
                        gridView.removeFooterView(footerView);
                    } else {
                        endReached = false;
                        if (gridView.getFooterViewCount() == 0 && gridView.getAdapter() != null) {
                            gridView.addFooterView(footerView);
                        }
                    }
                    try {
                        // The empty-state text shows only for a visible grid with no books while
                        // the network is up; any exception from these view lookups is swallowed.
                        if (gridView.getVisibility() == View.VISIBLE && books.size() == 0 && AppUtils.isNetworkAvailable(context)) {
                            rootView.findViewById(R.id.tv_pur_empty).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.tv_pur_empty).setVisibility(View.GONE);
                            if (!AppUtils.isNetworkAvailable(context)) {
                                UiHelper.showToast(context, R.string.net_error);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
            // Message 5 is queued after the runnable above, so the footer and empty state are
            // updated before the new adapter is attached.
            handler.sendEmptyMessage(5);
            handler.sendEmptyMessage(14);
        }
    }

    public void onItemChanged(int bookId,int progress) {
        postItemUpdate(bookId,progress);
    }

    /**
     * Empties the list and clears endReached, so the next scheduleLoad fetches the first page
     * again and load-more is allowed.
     */
    public void clearBooks() {
        this.books.clear();
        if (adapter!=null)
            adapter.notifyDataSetChanged();
        this.endReached = false;
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The book id comes from the bookId extra, defaulting to 0, and progress -1 redraws
            // just that cell.
            if (intent.getAction().equals("RefreshCloudData")){
                postItemUpdate(intent.getIntExtra("bookId",0),-1);
            }
        }
    };

    public BookCloudAdapter getAdapter(){
        if (adapter!=null)
            return adapter;
        return null;
    }

    /**
     * 当界面准备好以后通知
     */
    @Override
    public void onViewReady() {
        // Passes 300 to AppUtils to scroll the grid back to its top.
        AppUtils.scrollToTop(gridView,300);
    }

    /**
     * Receives the same per-book progress as the grid: -1 for a redraw after a user action, 0 on
     * failure, 100 on completion, and other values from onProgress; refresh is called after
     * onDownloadPaused.
     */
    public interface ProgressCallback {
        void updateProgress(int bookId,int percent);

        void refresh();
    }

    @Override
    public String getPageName() {
        return "已购页";
    }
}
