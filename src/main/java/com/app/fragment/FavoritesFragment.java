/*
 * Shows the signed-in user's favorite books in a list on phones or a grid on tablets, and keeps
 * that list in step with favorite changes. The book list is fetched once and kept in the books
 * field, which the adapter shares, so removing an entry there and notifying the adapter updates
 * the rows. Tapping a row opens the book's detail screen, and the favorite button sends a request
 * that drops the book once it succeeds. A local broadcast either clears everything and reloads, or
 * removes one book by id.
 */
package com.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.daldaro.app.AppSettings;
import com.book.customerview.CoverView;
import com.book.customerview.MyRatingBar;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookFavorites;
import com.BriraRio.data.BookTag;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.StrikeThroughTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends BaseFragment {

    private ImageView emptyView;
    private RecyclerView recyclerView;
    private FavoritesAdapter adapter;
    /**
     * Null means not loaded yet, and loadFavorites only fetches while it is null; the adapter
     * holds this same list instance, so edits here must be followed by an adapter notification.
     */
    private List<Book> books;

    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row wrapper in bindBook puts the adapter position in the tag just before calling
            // this listener.
            if (!(v.getTag() instanceof Integer)) return;
            int position = (Integer) v.getTag();

            // Rejects a stale position or -1, which getAdapterPosition returns when the row is no
            // longer bound to a position.
            if (position >= books.size() || position < 0 || books.get(position) == null) {
                return;
            }
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putInt("book_id", books.get(position).getId());
            b.putInt("is_vip_goods", books.get(position).getBookVipState());
            i.putExtras(b);
            i.setClass(v.getContext(), BookDetailActivity.class);
            // Passes this page's name so the detail screen receives the screen it was opened from.
            i.putExtra("BOOK_DETAIL_FROM", getPageName());
            startActivity(i);
        }
    };

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof Integer)) return;
            int position = (Integer) v.getTag();

            // Without a signed-in user there is no user id for the request, so the tap does
            // nothing.
            if (getCurrentUser() == null) return;
            if (position >= books.size() || position < 0 || books.get(position) == null) {
                return;
            }

            // Sends the book's status with false; only after the server accepts it is the row
            // removed, using the position captured at tap time.
            getRequestManager().request(1, Urls.ADD_FAVORITE_URL, RequestParams.buildBookStatusParams(getCurrentUser().getUserId(), books.get(position).getId(), false), Model.class, new RequestCallback<Model>(getSafeContext()) {
                @Override
                public void onSuccess(Model response) {
                    super.onSuccess(response);
                    removeBookAt(position);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }
            });
        }
    };

    public static FavoritesFragment newInstance( ) {
        FavoritesFragment newFragment = new FavoritesFragment();
        return newFragment;
    }

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //监听收藏状态的改变
        IntentFilter filter = new IntentFilter();
        // The same action the receiver below handles, whether the change came from this screen or
        // elsewhere.
        filter.addAction("com.BriraRio.favorites.changed");
        // Unregistering first keeps a single registration when the content view is created again,
        // so one broadcast is not handled twice.
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(favoritesReceiver);
        LocalBroadcastManager.getInstance(getSafeContext()).registerReceiver(favoritesReceiver, filter);

        return LayoutInflater.from(getSafeContext()).inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (ImageView) view.findViewById(R.id.cfEmptyView);
        recyclerView = (RecyclerView) view.findViewById(R.id.ffRecyclerView);
        LinearLayoutManager lm;
        // Tablets use a grid whose column count comes from a resource; GridLayoutManager is a
        // LinearLayoutManager, so one variable holds either.
        if (AppSettings.getInstance().isTablet()) {
            lm = new GridLayoutManager(getSafeContext(), getResources().getInteger(R.integer.favorites_num_columns));
        } else {
            lm = new LinearLayoutManager(getSafeContext());
        }
        recyclerView.setLayoutManager(lm);
        // Each item gets right and bottom margins from FavoritesSpacingDecoration.
        recyclerView.addItemDecoration(new FavoritesSpacingDecoration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling setUserVisibleHint again on resume reruns the load check when the fragment is
        // already visible.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view exists, so loading waits until the RecyclerView is
        // set.
        if (isVisibleToUser && recyclerView != null) {
            loadFavorites();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes the visibility hook and the receiver skip view work until
        // onViewCreated runs again.
        recyclerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered while the view is gone and is only removed here, which is
        // why it checks recyclerView for null.
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(favoritesReceiver);
    }

    private void setupAdapter() {
        //itemwidth
        int[] size = AppUtils.getScreenSize(getSafeContext());
        int itemWidth;
        if (AppSettings.getInstance().isTablet()) {
            // On tablets items take four fifths of the screen width, e.g. 1000 px gives 800 px;
            // phones use the full width.
            itemWidth = size[0] * 4 / 5;
        } else {
            itemWidth = size[0];
        }

        // Any earlier adapter is replaced and the list is rebound.
        adapter = new FavoritesAdapter(books, itemWidth, coverClickListener, favoriteClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void loadFavorites() {
        // Only fetches when a user is signed in and nothing is cached; otherwise it reuses the
        // cached list.
        if (getCurrentUser() != null && books == null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", "" + getCurrentUser().getUserId());
            getRequestManager().request(1, Urls.FAVORITES_LIST_URL, params, BookFavorites.class, new RequestCallback<BookFavorites>(getSafeContext()) {
                @Override
                public void onSuccess(BookFavorites response) {
                    super.onSuccess(response);
                    // A missing response or list shows the empty image and leaves books null, so
                    // the next load tries again.
                    if (response == null || response.getBooks() == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty list still gets an adapter, so later loads go to the reuse
                        // branch instead of fetching again.
                        emptyView.setVisibility(response.getBooks().isEmpty() ? View.VISIBLE : View.GONE);
                        books = response.getBooks();
                        setupAdapter();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // On failure the empty image is hidden and the loading view shown instead.
                    emptyView.setVisibility(View.GONE);
                    setLoadingVisibility(View.VISIBLE);
                }
            });
        } else if (adapter == null) {
            // Reached when books is cached but no adapter exists, or when no user is signed in, in
            // which case books may be null and the adapter shows zero rows.
            setupAdapter();
        } else {
            // After the view is recreated the new RecyclerView has no adapter, so the kept one is
            // attached again.
            recyclerView.setAdapter(adapter);
        }
    }

    private void removeBookAt(int position) {
        // Removing from the shared list before notifying keeps getItemCount in line with the
        // removal animation.
        books.remove(position);
        adapter.notifyItemRemoved(position);

        if (books.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as -1 and matches neither branch.
            int changeType = intent.getIntExtra("favorite_changed_type", -1);
            // Type 0 drops the cached list and adapter so the next load fetches from the server.
            if (changeType == 0) {
                books = null;
                adapter = null;
                if (recyclerView != null) {
                    recyclerView.setAdapter(null);
                    // Reloads at once only while visible; otherwise setUserVisibleHint triggers
                    // the load later.
                    if (getUserVisibleHint()) {
                        loadFavorites();
                    }
                }
            } else if (changeType == 1 && recyclerView != null && books != null) {
                int bookId = intent.getIntExtra("favorite_book_id", -1);
                // A missing id reads as -1 and is ignored; only the first book with a matching id
                // is removed.
                if (bookId < 0) return;

                for (int i = 0; i < books.size(); i++) {
                    if (books.get(i).getId() == bookId) {
                        removeBookAt(i);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public String getPageName() {
        return "收藏页";
    }

    //////////////FavoritesSpacingDecoration////////////////
    private static class FavoritesSpacingDecoration extends RecyclerView.ItemDecoration {

        public FavoritesSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Top and left stay as the superclass set them; only right and bottom get the margin.
            outRect.right = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.adapterview_margin);
            outRect.bottom = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.adapterview_margin);
        }
    }
    ///////////////FavoritesViewHolder///////////////////
    private static class FavoritesViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout containerLayout;
        public CoverView coverView;
        public ImageButton favoriteButton;
        public TextView titleView;
        public MyRatingBar ratingBar;
        public TextView reviewCountView;
        public TextView publisherView;
        public StrikeThroughTextView originalPriceView;
        public TextView priceView;
        /**
         * Up to six tag views per row; tags beyond the sixth are not shown.
         */
        static final int[] tagViewIds = {R.id.cfTagView01, R.id.cfTagView02, R.id.cfTagView03, R.id.cfTagView04, R.id.cfTagView05, R.id.cfTagView06};
        TextView[] tagViews;

        public FavoritesViewHolder(View itemView) {
            super(itemView);

            containerLayout = (LinearLayout) itemView.findViewById(R.id.cfContainerLayout);
            coverView = (CoverView) itemView.findViewById(R.id.cfCoverView);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.cfFavoriteBtn);
            titleView = (TextView) itemView.findViewById(R.id.cfTitleView);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.cfRatingbar);
            reviewCountView = (TextView) itemView.findViewById(R.id.cfReviewCountView);
            publisherView = (TextView) itemView.findViewById(R.id.cfPublisherView);
            originalPriceView = (StrikeThroughTextView) itemView.findViewById(R.id.cfOrgPriceView);
            priceView = (TextView) itemView.findViewById(R.id.cfPriceView);
            tagViews = new TextView[tagViewIds.length];
            for (int i = 0; i < tagViewIds.length; i++) {
                tagViews[i] = (TextView) itemView.findViewById(tagViewIds[i]);
            }

        }
    }

    ////////////////////FavoritesAdapter/////////////////////
    private static class FavoritesAdapter extends RecyclerView.Adapter {

        private List<Book> books;
        private int columnWidth;
        private View.OnClickListener coverClickListener;
        private View.OnClickListener favoriteClickListener;
        /**
         * Eight backgrounds cycled by row position plus tag index, so neighboring rows start the
         * pattern at different colors.
         */
        private final int[] tagDrawables = {R.drawable.bg_tag_01, R.drawable.bg_tag_02, R.drawable.bg_tag_03, R.drawable.bg_tag_04,
                R.drawable.bg_tag_02, R.drawable.bg_tag_01, R.drawable.bg_tag_04, R.drawable.bg_tag_03};

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBook((FavoritesViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public FavoritesAdapter( List<Book> books, int columnWidth, View.OnClickListener onClickListener, View.OnClickListener onCFClickListener) {
            this.books = books;
            this.columnWidth = columnWidth;
            coverClickListener = onClickListener;
            favoriteClickListener = onCFClickListener;
        }

        public FavoritesViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new FavoritesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_favorites, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which covers an adapter built before any data was
            // loaded.
            return books == null ? 0 : books.size();
        }

        public void bindBook(final FavoritesViewHolder holder, final int position) {
            Book book = books.get(position);
            // The cover's tag is its badge code: 5 for VIP books, otherwise the code mapped from
            // the free tag, 0 when nothing matches.
            if (book.isVipBook()) {
                holder.coverView.setTag(5);
            } else {
                //check tag; 1:免费，2：新书，3：折扣
                switch (book.getFree_tag()) {
                    case "limited":
                        holder.coverView.setTag(1);
                        break;
                    case "discount":
                        holder.coverView.setTag(3);
                        break;
                    case "new_book":
                        holder.coverView.setTag(2);
                        break;
                    default:
                        holder.coverView.setTag(0);
                        break;
                }
            }

            //view click listener
            holder.containerLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (coverClickListener != null) {
                        // Reads the position at click time, not bind time, so removals above this
                        // row do not send a stale index.
                        v.setTag(holder.getAdapterPosition());
                        coverClickListener.onClick(v);
                    }
                }
            });

            // The favorite button spans the cover width at a height of width / 3.5, e.g. 720 px
            // gives 205 px.
            holder.coverView.setCoverWidth(columnWidth);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.favoriteButton.getLayoutParams();
            lp.width = columnWidth;
            lp.height = (int) (columnWidth / 3.5f);
            // A negative top margin the size of the cover's bottom shadow pulls the button up over
            // the shadow.
            lp.topMargin = -holder.coverView.getShadowBottom();
            holder.favoriteButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (favoriteClickListener != null) {
                        v.setTag(holder.getAdapterPosition());
                        favoriteClickListener.onClick(v);
                    }
                }
            });

            //cover detail
            ImageLoader2.getInstance().loadImage(book.getImagePath(), holder.coverView.getImageView(),
                    ImageLoader2.ImageType.BOOK_COVER);
            holder.titleView.setText(book.getName());


            // The average score is stored as text and parsed here for the rating bar.
            holder.ratingBar.setRating(Float.parseFloat(book.getScore_average()));
            holder.reviewCountView.setText(holder.reviewCountView.getContext().getString(R.string.count_of_review_format, book.getRaters()));

            holder.publisherView.setText(holder.publisherView.getContext().getString(R.string.publisher_format, book.getPublisher()));
            // Free books hide the original price and show the free label in place of a price.
            if ("limited".equals(book.getFree_tag())) {
                holder.originalPriceView.setVisibility(View.GONE);
                holder.priceView.setText(R.string.free_price);
            } else {
                // The crossed-out original price shows only when present and different from the
                // price after normalizing both, so equal prices in different formats are not shown
                // twice.
                if (!AppUtils.isEmptyPrice(book.getOriginal_price()) && !AppUtils.normalizePrice(book.getOriginal_price()).equals(AppUtils.normalizePrice(book.getPrice()))) {
                    holder.originalPriceView.setVisibility(View.VISIBLE);
                    holder.originalPriceView.setText(book.getOriginal_price());
                } else {
                    holder.originalPriceView.setVisibility(View.GONE);
                }
                holder.priceView.setText(AppUtils.formatPrice(book.getPrice()));
            }

            //book tag
            List<BookTag> bookTags = book.getBookTags();
            for (int i = 0; i < holder.tagViews.length; i++) {
                // Views past the number of tags are hidden, as are all six when the book has no
                // tags.
                if (bookTags == null || bookTags.isEmpty() || i >= bookTags.size()) {
                    holder.tagViews[i].setVisibility(View.GONE);
                } else {
                    holder.tagViews[i].setText(bookTags.get(i).getText());
                    // The background index wraps at eight, e.g. position 3 with tag 6 gives 9 % 8
                    // = 1, the second drawable.
                    holder.tagViews[i].setBackgroundResource(tagDrawables[(holder.getAdapterPosition() + i) % tagDrawables.length]);
                    holder.tagViews[i].setVisibility(View.VISIBLE);

                    // Text size scales by the new width over the resource width; for example, a
                    // width of 468 px against a 156 px resource makes the text three times the
                    // base size.
                    int ori = holder.tagViews[i].getContext().getResources().getDimensionPixelOffset(R.dimen.favorite_list_tag_width);
                    // A 720 px column gives 468 px tags, and the line below makes them 468 / 72 ×
                    // 21 = 136 px high.
                    int width = (int) (0.65f * columnWidth);
                    float ratio = 1.0f * width / ori;
                    float size = ratio * holder.tagViews[i].getContext().getResources().getDimensionPixelSize(R.dimen.grid_book_info_size);
                    holder.tagViews[i].getLayoutParams().width = width;
                    // keep the tag's 72:21 aspect ratio
                    holder.tagViews[i].getLayoutParams().height = (int) (width * 1.0f / 72f * 21f);
                    holder.tagViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        }
    }
}
