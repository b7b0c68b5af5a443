/*
 * Shows a VIP bookstore page: a header cell for the signed-in user, then book categories. Each
 * category is a title row and a grid of covers that can expand to show all of its books.
 * onLazyLoad fetches the current user and then the VIP book lists for that user's id.
 * populateItems turns the result into the flat items list, which the adapter, the span lookup and
 * the item decoration all read by position. Three delegates choose the cell type for each entry by
 * its class: User, ListTitle or Book. onViewCreated must create the layout manager before
 * populateItems runs, and a sign-in broadcast or a resume refreshes the data.
 */
package com.app.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.VipReadActivity;
import com.daldaro.app.AppSettings;
import com.torvovan.base.LazyLoadFragment;
import com.BriraRio.dao.ResultCallback;
import com.BriraRio.dao.UserHelper;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookStoreVipBooks;
import com.BriraRio.data.ListTitle;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.converter.VipStateConverter;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ListUtils;
import com.BriraRio.widget.adapter.delegate.AdapterDelegate;
import com.BriraRio.widget.adapter.delegate.DelegateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class BookStoreVipFragment extends LazyLoadFragment {
    /**
     * Set by ButterKnife.bind in createContentView and null before that.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private GridLayoutManager layoutManager;
    /**
     * Flat list shown by the adapter. It holds the user at index 0, then each category's ListTitle
     * followed by that category's visible books. Expanding a title inserts and removes books in
     * place in this list.
     */
    private List<Object> items;
    private User user;
    private BookStoreVipBooks vipBooks;
    /**
     * Maps a category name to its full book list, so a title cell can find the books hidden beyond
     * the first row. When two categories share a name, only the later list is kept.
     */
    private Map<String, List<Book>> booksByTitle;

    /**
     * Reloads after a sign-in broadcast, but only while the page is visible to the user.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.BriraRio.signin.success")) {
                if (getUserVisibleHint()) {
                    onLazyLoad();
                }
            }
        }
    };

    private VipItemAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookstore_vip, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Five covers per row on tablets and three otherwise. This span count also caps how many
        // books each category shows while collapsed.
        int bookPerLine = AppSettings.getInstance().isTablet() ? 5 : 3;
        layoutManager = new GridLayoutManager(getContext(), bookPerLine);
        // User and title rows span the full width, and each book takes one cell. The lookup reads
        // items, so it must not run before populateItems has filled the list.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                return item instanceof User || item instanceof ListTitle ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Spreads the edge margin over the columns so that each outer column gets the full margin
        // on its outer side. With three columns and a margin of 30px, column 0 gets left 30 and
        // right 0, column 1 gets 15 and 15, and column 2 gets 0 and 30, so in this example every
        // book cell gets a total of 30.
        final int margin = view.getResources().getDimensionPixelOffset(R.dimen.bookstore_vip_book_margin_edge);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                // Positions outside the list get no offset, such as a child with no adapter
                // position (-1).
                if (index < 0 || index >= items.size()) return;
                Object item = items.get(index);
                if (!(item instanceof Book)) return;
                int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                int spanCount = layoutManager.getSpanCount();
                outRect.left = margin * (spanCount - 1 - column) / (spanCount - 1);
                outRect.right = margin * column / (spanCount - 1);
            }
        });
        // The adapter is created here but only attached in populateItems, after data has arrived.
        adapter = new VipItemAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the header when the page comes back, and only after a user and book data
        // have been loaded. Before that, onLazyLoad does the first load.
        if (user != null && adapter != null && !isDataEmpty()) {
            UserHelper.fetchCurrentUserOnMain(getContext(), new ResultCallback<User>() {
                @Override
                public void onResult(@Nullable User user) {
                    if (user == null || BookStoreVipFragment.this.getContext() == null) {
                        getViewHelper().showEmpty();
                    } else {
                        // vipOutTime comes from the book request, not from the user fetch. So when
                        // the same user comes back with an empty deadline, the deadline already
                        // known is kept.
                        if (BookStoreVipFragment.this.user.getUserId() == user.getUserId()
                            && ListUtils.isEmpty(user.getVipOutTime())) {
                            user.setVipOutTime(BookStoreVipFragment.this.user.getVipOutTime());
                        }
                        BookStoreVipFragment.this.user = user;
                        // Relies on the header user always sitting at index 0 of items.
                        items.set(0, BookStoreVipFragment.this.user);
                        adapter.notifyItemChanged(0);
                    }
                }
            });
        }
    }

    @Override
    protected void onLazyLoad() {
        // Unregistering first stops a repeated lazy load from registering the receiver twice.
        IntentFilter intentFilter = new IntentFilter("com.BriraRio.signin.success");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(signInReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(signInReceiver, intentFilter);
        // The book request needs the user id, so it runs only inside the user callback. A missing
        // user or a detached fragment shows the empty view instead.
        UserHelper.fetchCurrentUserOnMain(getContext(), new ResultCallback<User>() {
            @Override public void onResult(@Nullable User user) {
                if (user == null || BookStoreVipFragment.this.getContext() == null) {
                    getViewHelper().showEmpty();
                } else {
                    BookStoreVipFragment.this.user = user;
                    getRequestManager().fetchVipBooks(BookStoreVipFragment.this.user.getUserId(), AppUtils.getTimeZone(),
                            AppUtils.getOsl(BookStoreVipFragment.this.getContext()),
                            new RequestCallback<BookStoreVipBooks>(BookStoreVipFragment.this.getContext()) {
                        @Override
                        public void onSuccess(final BookStoreVipBooks result) {
                            super.onSuccess(result);
                            vipBooks = result;
                            // The book response sets the user's VIP state and deadline before
                            // populateItems puts the user at the head of the list, so the header
                            // shows the latest state.
                            BookStoreVipFragment.this.user.setVipState(VipStateConverter.convert(result.getVipStatus()));
                            BookStoreVipFragment.this.user.setVipOutTime(result.getVipDeadline());
                            populateItems();
                        }

                        @Override
                        public void onFailure(final int code, final String message) {
                            super.onFailure(code, message);
                            getViewHelper().showEmpty();
                        }
                    });
                }
            }
        });
    }

    private void loadIfVisible() {
        vipBooks = new BookStoreVipBooks();
        List<BookStoreVipBooks.Item> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            BookStoreVipBooks.Item item = new BookStoreVipBooks.Item();
            item.setName("" + i);
            List<Book> books = new ArrayList<>();
            for (int j = 0; j < 9; j++) {
                Book book = new Book();
                book.setName(i + ":" + j);
                books.add(book);
            }
            item.setBooks(books);
            items.add(item);
        }
        vipBooks.setItems(items);
    }

    /**
     * Rebuilds booksByTitle and items from vipBooks. With a span count of 3 and a category of 5
     * books, items gets the title and books 0 to 2. Books 3 and 4 stay only in booksByTitle until
     * the title is expanded. Empty data shows the empty view and leaves the previous list as it
     * was.
     */
    private void populateItems() {
        booksByTitle = new HashMap<>();

        if (isDataEmpty()) {
            getViewHelper().showEmpty();
        } else {
            getViewHelper().showContent();
            this.items = new ArrayList<>();
            items.add(user);
            for (BookStoreVipBooks.Item item : vipBooks.getItems()) {
                booksByTitle.put(item.getName(), item.getBooks());
                ListTitle listTitle = new ListTitle();
                listTitle.setName(item.getName());
                items.add(listTitle);
                for (int i = 0; i < layoutManager.getSpanCount() && i < item.getBooks().size(); i++) {
                    items.add(item.getBooks().get(i));
                }
            }
            // Setting the adapter again, rather than notifying it, makes the grid rebind every row
            // from the new list.
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        }
    }

    private boolean isDataEmpty() {
        return vipBooks == null || ListUtils.isEmpty(vipBooks.getItems());
    }

    /**
     * A title counts as expanded when the slot right after its first row, titleIndex + spanCount +
     * 1, holds the category's first hidden book, compared by reference. It returns false for a
     * titleIndex of -1, a missing book list or a category that fits in one row.
     */
    private boolean isTitleExpanded(int titleIndex, List<Book> books, int spanCount) {
        int next = titleIndex + spanCount + 1;
        return titleIndex >= 0 && books != null && books.size() > spanCount
                && next < items.size() && items.get(next) == books.get(spanCount);
    }

    @Override
    public void onDestroy() {
        // getContext is null once the fragment is detached, and LocalBroadcastManager needs a
        // context.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(signInReceiver);
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "书城VIP页面";
    }

    /**
     * View types 0, 1 and 2 go to the user, title and book delegates. Each entry is matched to a
     * delegate through the delegates' instanceof checks.
     */
    private class VipItemAdapter extends DelegateAdapter<List<Object>> {
        public VipItemAdapter() {
            this.delegatesManager.addDelegate(0, new UserDelegate());
            this.delegatesManager.addDelegate(1, new TitleDelegate());
            this.delegatesManager.addDelegate(2, new BookDelegate());
        }
    }

    private class UserDelegate extends AdapterDelegate {
        @Override
        protected boolean isForViewType(@NonNull Object item, List items, int position) {
            return item instanceof User;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createUserViewHolder(parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindUser((User) item, (UserViewHolder) holder);
        }

        @NonNull
        public UserViewHolder createUserViewHolder(@NonNull ViewGroup parent) {
            return new UserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_bookstore_vip_user, parent, false));
        }

        /**
         * Every branch sets both the deadline's visibility and the charge button's state, because
         * a recycled holder may keep values from an earlier bind. Members and expired members see
         * the deadline. Other users get an INVISIBLE deadline that still takes up its space.
         */
        protected void bindUser(@NonNull User user, @NonNull UserViewHolder holder) {
            holder.usernameView.setText(user.getShowName());
            holder.vipIconView.setSelected(user.isVip());
            if (user.isVip()) {
                holder.deadlineView.setText("到期时间:" + user.getVipOutTime());
                holder.deadlineView.setVisibility(View.VISIBLE);
                holder.chargeBtn.setSelected(true);
            } else if (user.isVipExpired()) {
                holder.deadlineView.setText("到期时间:" + user.getVipOutTime() + "(已过期)");
                holder.deadlineView.setVisibility(View.VISIBLE);
                holder.chargeBtn.setSelected(true);
            } else {
                holder.deadlineView.setVisibility(View.INVISIBLE);
                holder.chargeBtn.setSelected(false);
            }
            holder.vipTypeView.setText("会员身份:" + (user.isVip() ? "阅趣会员" : "普通用户"));
            holder.chargeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), VipReadActivity.class));
                }
            });
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.usernameView)
        TextView usernameView;
        @BindView(R.id.deadlineView)
        TextView deadlineView;
        @BindView(R.id.vipTypeView)
        TextView vipTypeView;
        @BindView(R.id.vipIconView)
        ImageView vipIconView;
        @BindView(R.id.chargeBtn)
        ImageButton chargeBtn;

        UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class TitleDelegate extends AdapterDelegate {
        @Override
        protected boolean isForViewType(@NonNull Object item, List items, int position) {
            return item instanceof ListTitle;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createTitleViewHolder(parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindTitle((ListTitle) item, (TitleViewHolder) holder);
        }

        @NonNull
        public TitleViewHolder createTitleViewHolder(@NonNull ViewGroup parent) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_bookstore_vip_title, parent, false));
        }

        /**
         * The more icon shows only when a category has more books than fit in one row. Its
         * selected state is recomputed from items on each bind, since the holder may be reused for
         * another title.
         */
        protected void bindTitle(@NonNull final ListTitle listTitle, @NonNull final TitleViewHolder holder) {
            String title = listTitle.getName();
            holder.titleView.setText(title);

            final List<Book> books = booksByTitle.get(title);
            final int spanCount = layoutManager.getSpanCount();
            holder.moreIcon.setVisibility(!ListUtils.isEmpty(books) && books.size() > spanCount
                    ? View.VISIBLE : View.INVISIBLE);
            holder.moreIcon.setSelected(isTitleExpanded(items.indexOf(listTitle), books, spanCount));
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The click toggles between collapsed and expanded. Take a span count of 3, a
                    // title at position 5 and five books: expanding inserts book 3 at 9 and book 4
                    // at 10. Collapsing removes position 9 twice, because each removal shifts the
                    // next hidden book into that slot. v.isSelected stays the same for the whole
                    // loop, and the view is disabled while it runs.
                    v.setEnabled(false);
                    // The title's position is read at click time, because inserts above it may
                    // have moved it since it was bound.
                    int index = holder.getLayoutPosition();
                    for (int i = spanCount; i < books.size(); i++) {
                        if (!v.isSelected()) {
                            items.add(index + i + 1, books.get(i));
                            adapter.notifyItemInserted(index + i + 1);
                        } else {
                            items.remove(index + spanCount + 1);
                            adapter.notifyItemRemoved(index +  spanCount + 1);
                        }
                    }
                    v.setSelected(!v.isSelected());
                    listTitle.setExpanded(v.isSelected());
                    v.setEnabled(true);
                }
            });
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.moreIcon)
        ImageView moreIcon;

        TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class BookDelegate extends AdapterDelegate {
        @Override
        protected boolean isForViewType(@NonNull Object item, List items, int position) {
            return item instanceof Book;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createBookViewHolder(parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindBook((Book) item, (BookViewHolder) holder);
        }

        @NonNull
        public BookViewHolder createBookViewHolder(@NonNull ViewGroup parent) {
            return new BookViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_bookstore_vip_book, parent, false));
        }

        /**
         * Loads the cover image. A click opens the book details, passing the book id, the book's
         * VIP state and this page's name as the source.
         */
        protected void bindBook(@NonNull final Book book, @NonNull BookViewHolder holder) {
            ImageLoader2.getInstance().loadImage(book.getImagePath(), holder.coverView,
                    ImageLoader2.ImageType.BOOK_COVER);
            holder.titleView.setText(book.getName());
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BookDetailActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("book_id", book.getId());
                    extras.putInt("is_vip_goods", book.getBookVipState());
                    intent.putExtras(extras);
                    intent.setClass(v.getContext(), BookDetailActivity.class);
                    intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                    startActivity(intent);
                }
            });
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.coverView)
        ImageView coverView;
        @BindView(R.id.coverClickView)
        ImageView clickView;
        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.coverTagView)
        ImageView tagView;

        BookViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
