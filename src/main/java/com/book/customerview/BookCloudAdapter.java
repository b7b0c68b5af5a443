/*
 * Binds a list of cloud books to grid cells that show the cover, title, publisher, purchase date,
 * file size and a download control. A per-position map of download states, filled from the queue
 * records that BookDao returns, decides which control each cell shows. updateItemView applies that
 * state both when getView binds a cell and when refreshItem redraws one visible cell after a
 * change. Taps go to the shelf listener according to which control is currently visible, so the
 * view state set by updateItemView also decides what a click does.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import android.text.TextUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCloudAdapter extends BaseAdapter {

    private final Context context;
    private List<Book> books;
    /**
     * Cover size in pixels, fixed at construction; every inflated cell sizes its cover and frame
     * from these two values.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private BookShelfGridAdapter.BookShelfListener listener;
    private final LayoutInflater inflater;
    /**
     * Download state per list position; keys are meant to match indexes into books, and
     * updateItemView reads it by position.
     */
    private Map<Integer, Integer> stateMap;
    private final BookDao downloadManager;

    public BookCloudAdapter(Context context, List<Book> books, BookShelfGridAdapter.BookShelfListener listener) {
        this.books = books;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        downloadManager = new BookDao(context);
        // On compact screens the cover is scaled to four fifths with integer division, e.g. a 300
        // by 400 cover becomes 240 by 320.
        int[] wh = AppUtils.getCoverSize(context);
        if (AppUtils.isCompactScreen(context)) {
            itemWidth = wh[0] * 4 / 5;
            itemHeight = wh[1] * 4 / 5;
        } else {
            itemWidth = wh[0];
            itemHeight = wh[1];
        }
        stateMap = new HashMap<>();
        refreshStates(books);
    }

    /**
     * Appends one state per book, taking each new key from the current map size, so keys match
     * list positions only when the map starts empty and the list order is unchanged. A book
     * without a queue record gets state 0, which updateItemView handles in its default case.
     */
    public void refreshStates(List<Book> books) {
        // A null or empty list adds nothing.
        if (books == null || books.size() == 0) return;
        for (Book b : books) {
            DownloadQueue downLoad = downloadManager.getDownloadQueueByBookId(b.getId());
            if (downLoad == null) {
                // no download entry yet
                stateMap.put(stateMap.size(), 0);
            } else {
                stateMap.put(stateMap.size(), downLoad.getState());
            }
        }
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * books must be non-null here and in getView.
     */
    public int getCount() {
        return books.size();
    }

    public Object getItem(int position) {
        // Positions at or past the end of the list yield null instead of throwing.
        return position >= books.size() ? null : books.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Refreshes the state of one book and redraws its cell in place, without rebinding the whole
     * list. Books are matched by id over the first stateMap.size() positions; the first match that
     * has a queue record wins, and a match without a record is skipped.
     */
    public void refreshItem(Book book, AbsListView view) {
        int pos = -1;
        for (int i = 0; i < stateMap.size(); i++) {
            if (books.get(i).getId() == book.getId()) {
                DownloadQueue downLoad = downloadManager.getDownloadQueueByBookId(book.getId());
                if (downLoad != null) {
                    stateMap.put(i, downLoad.getState());
                    pos = i;
                    break;
                }
            }
        }
        // When no match has a queue record, nothing is stored or redrawn.
        if (pos == -1) return;
        int firstPostion = view.getFirstVisiblePosition();
        int endPosition = view.getLastVisiblePosition();
        // Off-screen rows are left alone; getView applies their new state from stateMap when it
        // binds them later.
        if(pos < firstPostion || pos > endPosition) return;
        // Child indexes count from the first visible row, e.g. first visible 10 and pos 12 give
        // child 2.
        View childView = view.getChildAt(pos - firstPostion);
        Object obj = childView.getTag();
        // Only cells that getView tagged with a holder are redrawn.
        if(null != obj) {
            CloudBookViewHolder curViewHolder = (CloudBookViewHolder) obj;
            updateItemView(curViewHolder, book, pos);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        CloudBookViewHolder holder;
        // On first use of a cell, getView inflates it, caches the child views in a holder and
        // sizes the cover once; recycled cells reuse the holder from the tag.
        if (convertView == null) {
            holder = new CloudBookViewHolder();
            convertView = inflater.inflate(R.layout.grid_book_cloud, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_book_photo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_book_text);
            holder.publisher = (TextView) convertView.findViewById(R.id.tv_book_publisher);
            holder.buyDate = (TextView) convertView.findViewById(R.id.tv_book_buy_date);
            holder.size = (TextView) convertView.findViewById(R.id.tv_book_size);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progress);
            holder.doneIcon = (ImageView) convertView.findViewById(R.id.img_bookshelf_done);
            holder.openButton = (ImageView) convertView.findViewById(R.id.btn_open);
            holder.prepareButton = (ImageView) convertView.findViewById(R.id.btn_prepare);
            holder.playButton = (ImageView) convertView.findViewById(R.id.btn_play);
            holder.stopButton = (ImageView) convertView.findViewById(R.id.btn_stop);
            holder.container = (FrameLayout) convertView.findViewById(R.id.frameLayout);
            View outLayout = convertView.findViewById(R.id.ll_book_photo);
            // The cover frame is the cover size plus 8dp in width and 10dp in height, on both
            // kinds of screen.
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) outLayout.getLayoutParams();
            if (AppUtils.isCompactScreen(context)) {
                imgParam.width = itemWidth + AppUtils.dip2px(8, context);
                imgParam.height = itemHeight + AppUtils.dip2px(10, context);
            } else {
                imgParam.width = itemWidth + AppUtils.dip2px(8, context);
                imgParam.height = itemHeight + AppUtils.dip2px(10, context);
            }
            View rightLine = convertView.findViewById(R.id.right_line);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightLine.getLayoutParams();
            // The divider is 15dp taller than the cover.
            rightParams.height = itemHeight + AppUtils.dip2px(15, context);
            UiHelper.applyTextStyle(holder.title);
            // The cover is centred at exactly itemWidth by itemHeight.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
            iconParams.gravity = Gravity.CENTER;
            holder.cover.setLayoutParams(iconParams);
            convertView.setTag(holder);
        } else {
            holder = (CloudBookViewHolder) convertView.getTag();
        }
        final Book book = books.get(position);
        ImageLoader2.getInstance().displayImage(book.getImagePath(), holder.cover, ImageLoader2.ImageType.BOOK_COVER);
        holder.title.setText(book.getName());
        // getPublisher must not return null, because equals is called on it; an empty publisher
        // leaves the text view unchanged.
        if (!book.getPublisher().equals(""))
            holder.publisher.setText(book.getPublisher());
        // The buy_date string resource serves as a format pattern, with the purchase time as its
        // argument.
        holder.buyDate.setText(String.format(context.getResources().getString(R.string.buy_date), book.getPurchaseTime()));
        // A non-empty size must parse as a float or parseFloat throws; a null or empty size shows
        // 0M.
        if (!TextUtils.isEmpty(book.getFileSizeSd())) {
            float size = (Float.parseFloat(book.getFileSizeSd()));
            holder.size.setText(AppUtils.formatSize(size) + "M");
        } else {
            holder.size.setText("0M");
        }
        updateItemView(holder, book, position);
        // Final copy, so the click listener reads the visibility of this cell's controls at the
        // moment of the tap.
        final CloudBookViewHolder capturedHolder = holder;
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The queue record is fetched when the tap happens and may be null; it goes to the
                // listener as it is.
                final DownloadQueue downLoad = downloadManager.getDownloadQueueByBookId(book.getId());
                // The branches test the controls in a fixed order and the first visible one
                // decides the call. Taps on the done icon or the play button reach
                // onDownloadPaused, stop and prepare reach onDownloadAction, and open reaches
                // onBookClick.
                if (capturedHolder.doneIcon.getVisibility() == View.VISIBLE) {
                    // The tapped view is disabled for 100 ms, so a second tap within that time is
                    // not delivered.
                    v.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 100);
                    listener.onDownloadPaused(book, downLoad);
                } else if (capturedHolder.stopButton.getVisibility() == View.VISIBLE) {
                    listener.onDownloadAction(book, downLoad);
                } else if (capturedHolder.playButton.getVisibility() == View.VISIBLE) {
                    listener.onDownloadPaused(book, downLoad);
                } else if(capturedHolder.prepareButton.getVisibility() == View.VISIBLE) {
                    listener.onDownloadAction(book, downLoad);
                } else if(capturedHolder.openButton.getVisibility() == View.VISIBLE) {
                    listener.onBookClick(book);
                }
            }
        });
        return convertView;
    }

    /**
     * Shows the control that matches the stored state of position and sets the ring progress.
     * stateMap must hold an entry for position, because the switch unboxes it.
     */
    private void updateItemView(CloudBookViewHolder holder, final Book book, int position) {
        RoundProgressBar curProgressBar = holder.progressBar;
        DownloadQueue downLoad = downloadManager.getDownloadQueueByBookId(book.getId());
        int completePercent = 0;
        if(null != downLoad) {
            // The queue's completion value is divided by ten with integer division before it
            // reaches the progress bar, e.g. 755 gives 75.
            completePercent = downLoad.getCompletePercent() / 10;
        }
        // keys are download state codes as returned by DownloadQueue.getState()
        switch(stateMap.get(position)) {
            case 1:
                curProgressBar.setProgress(completePercent);
                showOnly(holder.container, holder.stopButton);
                curProgressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                curProgressBar.setProgress(completePercent);
                showOnly(holder.container, holder.playButton);
                curProgressBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                showOnly(holder.container, holder.prepareButton);
                curProgressBar.setVisibility(View.VISIBLE);
                curProgressBar.setProgress(completePercent);
                break;
            case 5:
                curProgressBar.setVisibility(View.GONE);
                showOnly(holder.container, holder.openButton);
                break;
            case 6:
                curProgressBar.setVisibility(View.VISIBLE);
                curProgressBar.setProgress(completePercent);
                showOnly(holder.container, holder.playButton);
                break;
            // Any other state, including 0 for books without a queue record, hides the progress
            // bar and shows the done icon.
            default:
                curProgressBar.setVisibility(View.GONE);
                showOnly(holder.container, holder.doneIcon);
                break;
        }
    }

    /**
     * Hides every child of parent and then makes show visible, so when show is one of its children
     * exactly one control stays visible.
     */
    private void showOnly(ViewGroup parent, View show) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setVisibility(View.GONE);
        }
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Caches a cell's child views so that recycled cells skip findViewById.
     */
    private class CloudBookViewHolder {
        ImageView cover;
        TextView title;
        TextView publisher;
        TextView buyDate;
        TextView size;
        RoundProgressBar progressBar;
        ImageView doneIcon;
        ImageView openButton;
        ImageView prepareButton;
        ImageView playButton;
        ImageView stopButton;
        FrameLayout container;
    }
}
