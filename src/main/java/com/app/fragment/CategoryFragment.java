/*
 * Shows a bookstore category screen: a search box with history suggestions above a RecyclerView of
 * category rows fetched from the "tag/getNewTags" endpoint. loadCategories turns the response into
 * a mixed items list of a role-avatar list, hot-tag groups, a publisher placeholder and other
 * available tag groups. CategoryAdapter hands each item to one of four delegates by its type. Tag,
 * hot-tag and avatar taps all go through the shared tagClickListener with a group type code, which
 * logs analytics and opens a detail, listening or series screen. On tablets a two-column grid is
 * used, and isFullWidthItem reads the same items list so avatar and hot-tag rows span both
 * columns.
 */
package com.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.activity.BookListeningActivity;
import com.BriraRio.activity.BookSearchDetailActivity;
import com.BriraRio.activity.PartnerActivity;
import com.BriraRio.activity.SchoolAreaActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.BriraRio.adapter.SingleItemBindingAdapter;
import com.BriraRio.adapter.BaseListAdapter;
import com.BriraRio.adapter.BindingViewHolder;
import com.daldaro.app.AppSettings;
import com.BriraRio.binding.CategoryPublisherBinding;
import com.BriraRio.binding.CategoryRoleAvatarBinding;
import com.BriraRio.binding.CategoryTagBinding;
import com.BriraRio.binding.CellCategoryHotTagBinding;
import com.BriraRio.binding.CellCategoryItemBinding;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Categories;
import com.BriraRio.data.CategoryGroupBase;
import com.BriraRio.data.CategoryPublisherGroup;
import com.BriraRio.data.CategoryRoleAvatar;
import com.BriraRio.data.CategoryTag;
import com.BriraRio.data.CategoryTagGroup;
import com.app.fragment.bookstore.BaseBookStoreFragment;
import com.solvolix.net.RequestCallback;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.SearchHistory;
import com.book.utils.ToastUtils;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.adapter.delegate.AdapterDelegate;
import com.BriraRio.widget.adapter.delegate.DelegateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends BaseBookStoreFragment {

    public final int fromSearch = 0;
    public final int fromTag = 1;

    private SearchView searchView;
    private Button searchButton;
    private RecyclerView recyclerView;
    private List<Object> items;
    private CategoryAdapter adapter;
    /**
     * Shared by every nested adapter. The group type tells it where the tap came from:
     * CategoryTagAdapter passes its group's type (0 or 2), HotTagAdapter passes 3 and
     * RoleAvatarAdapter passes 4 with a null group. Other codes fall through the switch and do
     * nothing.
     */
    private OnTagClickListener tagClickListener = new OnTagClickListener() {
        @Override
        public void onTagClick(View v, @CategoryGroupBase.GroupType int groupType, CategoryTagGroup tagGroup, CategoryTag tag) {
            // A tap on a position with no tag is ignored before any analytics map is built.
            if (tag == null)
                return;
            Map<String, String> umengMap = new HashMap<>();

            switch (groupType) {
                case 0:
                    // openTagDetail needs the group's id, so a tag without its group is neither
                    // logged nor opened.
                    if (tagGroup != null) {
                        umengMap.put("标签组名", tagGroup.getTitle());
                        umengMap.put("标签名", tag.getTag());
                        AnalyticsUtils.trackEvent(v.getContext(), getPageName(), "书城分类标签组标签点击量", umengMap);

                        openTagDetail(tagGroup, tag);
                    }
                    break;
                // Listening tags go straight to BookListeningActivity by the tag's series id and
                // text. Unlike the other cases, this one logs no analytics and does not check the
                // group.
                case 2:
                    Intent intent = new Intent(v.getContext(), BookListeningActivity.class);
                    intent.putExtra("series_id", tag.getSeriesId());
                    intent.putExtra("title", tag.getTag());
                    v.getContext().startActivity(intent);
                    break;
                case 3:
                    if (tagGroup != null) {
                        umengMap.put("标签名称", tag.getTag());
                        AnalyticsUtils.trackEvent(v.getContext(), getPageName(), "书城分类热门标签点击量", umengMap);

                        openTagDetail(tagGroup, tag);
                    }
                    break;
                case 4: {// 角色头像标签
                    // Only RoleAvatarAdapter reports type 4, and its items are CategoryRoleAvatar,
                    // so the cast holds for calls made from this file.
                    CategoryRoleAvatar roleAvatar = (CategoryRoleAvatar) tag;

                    Intent intent1 = new Intent(v.getContext(), SeriesDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The series id is parsed to an int with AppUtils.parseInt and sent under
                    // "seriesid" in a bundle. Case 2 instead passes the raw value under
                    // "series_id".
                    bundle.putInt("seriesid", AppUtils.parseInt(roleAvatar.getSeriesId()));
                    intent1.putExtras(bundle);
                    intent1.putExtra("SERIES_DETAIL_FROM", getPageName());
                    v.getContext().startActivity(intent1);

                    umengMap.put("角色标签名称", roleAvatar.getAvatarUrl());
                    AnalyticsUtils.trackEvent(v.getContext(), getPageName(), "书城头像标签点击量", umengMap);
                    break;
                }
            }
        }
    };
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_store_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView, and maskView just below, must be assigned before bindCallbacks. That method
        // calls requestSearchFocus, which uses rootView, and it attaches a click listener to
        // maskView.
        rootView = view;

        searchView = (SearchView) view.findViewById(R.id.editText);
        searchButton = (Button) view.findViewById(R.id.searchBtn);
        maskView = (FrameLayout) view.findViewById(R.id.maskView);

        bindCallbacks();

        recyclerView = (RecyclerView) view.findViewById(R.id.fbscRecyclerView);
        // Tablets get a two-span grid. Phones get a single-column list, where no span lookup or
        // spacing decoration is needed.
        if (AppSettings.getInstance().isTablet()) {
            final GridLayoutManager layoutManager = new GridLayoutManager(getSafeContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The avatar row and hot-tag rows take both spans. Tag groups and the
                    // publisher cell take one span each, so they sit two per line.
                    return isFullWidthItem(position) ? layoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    int position = parent.getChildAdapterPosition(view);
                    boolean fullWidth = isFullWidthItem(position);

                    // Full-width rows get no side offsets. Half-width cells share the divider size
                    // so the outer edges and the middle gap add up evenly.
                    if (!fullWidth) {
                        int spaceInPixels = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.category_divider_height);

                        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                        if (layoutManager instanceof GridLayoutManager) {
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                            // The column is taken from the position's remainder by the span count.
                            // With 2 spans and a 16px divider, position 4 gets left 16 and right
                            // 8, and position 5 gets left 8 and right 16, so the two halves meet
                            // as a 16px gap.
                            if (position % gridLayoutManager.getSpanCount() < gridLayoutManager.getSpanCount() - 1) {
                                outRect.left = spaceInPixels;
                                outRect.right = spaceInPixels / 2;
                            } else {
                                outRect.left = spaceInPixels / 2;
                                outRect.right = spaceInPixels;
                            }
                        }
                    }
                }
            });
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getSafeContext());
            recyclerView.setLayoutManager(layoutManager);
        }

        // Runs after the layout manager is set, so a cached adapter can be attached at once.
        loadCategories();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can arrive before onViewCreated or after onDestroyView. The
        // recyclerView check makes sure loadCategories only runs while the view exists. Once items
        // are loaded, becoming visible again just reattaches the cached adapter and makes no new
        // request.
        if (isVisibleToUser && recyclerView != null) {
            loadCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the field lets setUserVisibleHint and a late onSuccess see that there is no
        // view to attach to.
        recyclerView = null;
    }

    @Override
    public String getPageName() {
        return "书城分类搜索页";
    }

    private void loadCategories() {
        // The network is only hit while no items are cached. The fragment keeps items and adapter
        // across view recreation.
        if (items == null || items.isEmpty()) {
            getRequestManager().post("tag/getNewTags", null, Categories.class, new RequestCallback<Categories>(getSafeContext()) {
                @Override
                public void onSuccess(Categories categories) {
                    super.onSuccess(categories);

                    if (categories != null) {
                        // queryKeyword is what the search button submits when the box is empty.
                        // queryHint only replaces the view's hint when it is non-empty.
                        queryKeyword = categories.getQueryKeyword();
                        queryHint = categories.getQueryHint();
                        if(!TextUtils.isEmpty(queryHint)){
                            searchView.setQueryHint(queryHint);
                        }
                        items = new ArrayList<>();

                        // The whole avatar list is added as a single item, so it becomes one
                        // horizontal row at the top instead of one row per avatar.
                        List<CategoryRoleAvatar> avatars = categories.getRoleAvatars();
                        if (!AppUtils.isEmpty(avatars)) {
                            items.add(avatars);
                        }

                        for (int i = 0; i < categories.getTagGroups().size(); ++i) {
                            CategoryTagGroup tagGroup = categories.getTagGroups().get(i);

                            // Hot-tag groups (type 3) are kept only when they have tags. A type 1
                            // group is replaced by an empty CategoryPublisherGroup whatever it
                            // contains. Every other group is kept only if isAvailable returns
                            // true. Response order is preserved.
                            if (tagGroup.getGroupType() == 3) {
                                if (!AppUtils.isEmpty(tagGroup.getTags())) {
                                    items.add(tagGroup);
                                }
                            } else if (tagGroup.getGroupType() == 1) {
                                items.add(new CategoryPublisherGroup());
                            } else if (tagGroup.isAvailable()) {
                                items.add(tagGroup);
                            }
                        }

                        // The adapter is built even if the view has been destroyed meanwhile. It
                        // is attached later by the else branch when the view comes back.
                        adapter = new CategoryAdapter(items, tagClickListener);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            });
        } else {
            if (adapter == null) {
                adapter = new CategoryAdapter(items, tagClickListener);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    private boolean isFullWidthItem(int pos) {
        // Reads the fragment's items list, which is the same list given to the adapter, so span
        // sizes and decorations match the rows actually shown.
        return isRoleAvatarList(items.get(pos)) || isHotTagGroup(items.get(pos));
    }

    private FrameLayout maskView;
    private String queryKeyword;
    private String queryHint;

    private void bindCallbacks() {
        // search_src_text is the SearchView's internal text field. Its text size is set in pixels
        // from a dimension resource.
        final AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        textView.setThreshold(0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.search_view_text_size));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submission order: store the query in history, rebuild suggestions so the new
                // entry appears, open the search screen, then clear the field. Returning false
                // leaves SearchView's default submit handling in place.
                SearchHistory.addHistory(getSafeContext(), query);
                initSuggestions();
                searchKeyword(query);

                resetSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mask covers the list only while the search field has focus. Tapping it calls
                // resetSearch, which moves focus away and hides the mask again.
                maskView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });

        searchButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // With an empty box, setQuery with submit true feeds the server keyword through
                // onQueryTextSubmit. Otherwise the SearchView's own go button is clicked, which
                // submits the typed text through the same listener.
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    searchView.setQuery(queryKeyword, true);
                } else {
                    ImageView searchGo = (ImageView) searchView.findViewById(R.id.search_go_btn);
                    searchGo.performClick();
                }
            }
        });

        // Focus starts on the root view, so the search field does not open with the mask shown.
        requestSearchFocus();
        initSuggestions();
    }

    /**
     * Hides the keyboard, moves focus to the root (which hides the mask through the focus
     * listener), then clears the text with submit false so no search fires.
     */
    private void resetSearch() {
        hideKeyboard();
        requestSearchFocus();
        searchView.setQuery("", false);
    }

    private void requestSearchFocus() {
        rootView.requestFocus();
    }

    private View rootView;

    /**
     * Ten background drawables, picked cyclically by styleFor.
     */
    private static int[] categoryBackgrounds = new int[]{
            R.drawable.bg_category_item_01,
            R.drawable.bg_category_item_02,
            R.drawable.bg_category_item_03,
            R.drawable.bg_category_item_04,
            R.drawable.bg_category_item_05,
            R.drawable.bg_category_item_06,
            R.drawable.bg_category_item_07,
            R.drawable.bg_category_item_08,
            R.drawable.bg_category_item_09,
            R.drawable.bg_category_item_10,
    };
    private static int[] categoryIcons = new int[]{
            R.drawable.ic_category_item_01,
            R.drawable.ic_category_item_02,
            R.drawable.ic_category_item_03,
            R.drawable.ic_category_item_04,
            R.drawable.ic_category_item_05,
            R.drawable.ic_category_item_06,
            R.drawable.ic_category_item_07,
            R.drawable.ic_category_item_08,
            R.drawable.ic_category_item_09,
            R.drawable.ic_category_item_10,
    };

    /**
     * Both picks use the adapter position modulo 10. For example, position 12 gives index 2, so
     * row 12 gets bg_category_item_03 and ic_category_item_03. Avatar and hot-tag rows take up
     * positions too, which shifts the cycle for the rows after them.
     */
    static CategoryStyle styleFor(int position) {
        CategoryStyle style = new CategoryStyle();
        style.backgroundRes = categoryBackgrounds[position % categoryBackgrounds.length];
        style.iconRes = categoryIcons[position % categoryIcons.length];
        return style;
    }


    private static class CategoryStyle {
        @android.support.annotation.ColorRes
        int backgroundRes;
        @android.support.annotation.DrawableRes
        int iconRes;
    }

    private void initSuggestions() {
        MatrixCursor cursor = SearchHistory.getHistoryCursor(getSafeContext());
        if (cursor != null) {
            // An extra row is appended after the history rows: the current count in the first
            // column and the clear-all label in the second. SearchHistoryAdapter treats the last
            // row as the clear action. Nothing is shown when getHistoryCursor returns null.
            cursor.addRow(new String[]{String.valueOf(cursor.getCount()), "删除全部"});

            SearchHistoryAdapter adapter = new SearchHistoryAdapter(getSafeContext(), cursor, false);
            adapter.setListener(new SearchHistoryListener() {
                @Override
                public void onHistoryClick(int pos, String currentHistory) {
                    // Picking a history entry only fills the box, with submit false. The search
                    // runs when the user submits.
                    searchView.setQuery(currentHistory, false);

                    Map<String, String> map = new HashMap<>();
                    map.put("选中的历史词条值", currentHistory);
                    AnalyticsUtils.trackEvent(getSafeContext(), getPageName(), "书城分类搜索历史词条点击量", map);
                }

                @Override
                public void onClearHistory() {
                    // Closes the open dropdown, deletes the stored history, then removes the
                    // adapter so its cursor rows stop showing.
                    AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
                    textView.dismissDropDown();
                    SearchHistory.clearHistory(getSafeContext());
                    searchView.setSuggestionsAdapter(null);
                }
            });
            searchView.setSuggestionsAdapter(adapter);
        }
    }

    interface OnTagClickListener {
        void onTagClick(View v, @CategoryGroupBase.GroupType int groupType, CategoryTagGroup tagGroup, CategoryTag tag);
    }

    private static boolean isRoleAvatarList(Object items) {
        // Only the first element is checked. An empty list never counts, which is why
        // loadCategories skips empty avatar lists.
        return items instanceof List && !((List) items).isEmpty() && ((List) items).get(0) instanceof CategoryRoleAvatar;
    }

    private static class AvatarListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView avatarList;

        AvatarListViewHolder(View itemView) {
            super(itemView);
            avatarList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Turns the one avatar-list item into a row holding its own horizontal RecyclerView.
     */
    private static class AvatarListDelegate extends AdapterDelegate {

        private OnTagClickListener tagClickListener;

        @NonNull
        public AvatarListViewHolder createAvatarListHolder(@NonNull ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_category_avatar_list, viewGroup, false);
            AvatarListViewHolder holder = new AvatarListViewHolder(v);
            LinearLayoutManager layoutManager = new LinearLayoutManager(viewGroup.getContext(), LinearLayoutManager.HORIZONTAL, false);
            holder.avatarList.setLayoutManager(layoutManager);
            return holder;
        }

        @Override
        protected boolean isForViewType(@NonNull Object items, List items2, int position) {
            return isRoleAvatarList(items);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object items, @NonNull RecyclerView.ViewHolder vH) {
            List<CategoryRoleAvatar> avatars = (List<CategoryRoleAvatar>) items;
            AvatarListViewHolder holder = (AvatarListViewHolder) vH;
            bindAvatarList(avatars, holder);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
            return createAvatarListHolder(viewGroup);
        }

        protected void bindAvatarList(@NonNull List<CategoryRoleAvatar> avatars, @NonNull AvatarListViewHolder holder) {
            // A new RoleAvatarAdapter is made on every bind. A recycled row simply gets the
            // current list.
            RoleAvatarAdapter adapter = new RoleAvatarAdapter(avatars, tagClickListener);
            holder.avatarList.setAdapter(adapter);
        }

        AvatarListDelegate(OnTagClickListener tagClickListener) {
            this.tagClickListener = tagClickListener;
        }
    }

    private static boolean isHotTagGroup(Object items) {
        // Group type 3 marks hot tags. This test is shared by the span lookup and
        // HotTagRowDelegate.
        return items instanceof CategoryTagGroup && ((CategoryTagGroup) items).getGroupType() == 3;
    }

    private static class HotTagViewHolder extends RecyclerView.ViewHolder {

        RecyclerView tagList;

        HotTagViewHolder(View itemView) {
            super(itemView);
            this.tagList = (RecyclerView) itemView;
        }
    }

    private static class HotTagRowDelegate extends AdapterDelegate {

        private OnTagClickListener tagClickListener;

        @NonNull
        public HotTagViewHolder createHotTagHolder(@NonNull ViewGroup viewGroup) {
            // The row view is a bare RecyclerView made in code with no layout file.
            // HotTagViewHolder therefore takes itemView itself as tagList.
            RecyclerView recyclerView = new RecyclerView(viewGroup.getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(viewGroup.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            return new HotTagViewHolder(recyclerView);
        }

        @Override
        protected boolean isForViewType(@NonNull Object items, List items2, int position) {
            return isHotTagGroup(items);
        }

        @Override
        protected void onBindViewHolder(@NonNull Object items, @NonNull RecyclerView.ViewHolder vH) {
            HotTagViewHolder holder = (HotTagViewHolder) vH;
            CategoryTagGroup tagGroup = (CategoryTagGroup) items;
            bindTags(tagGroup, holder);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
            return createHotTagHolder(viewGroup);
        }

        protected void bindTags(@NonNull CategoryTagGroup tagGroup, @NonNull HotTagViewHolder viewHolder) {
            HotTagAdapter adapter = new HotTagAdapter(tagGroup, tagClickListener);
            viewHolder.tagList.setAdapter(adapter);
        }

        HotTagRowDelegate(OnTagClickListener tagClickListener) {
            this.tagClickListener = tagClickListener;
        }
    }

    private static class TagGroupDelegate extends SingleItemBindingAdapter<Object, CategoryTagGroup, CellCategoryItemBinding> {

        private OnTagClickListener tagClickListener;

        TagGroupDelegate(OnTagClickListener tagClickListener) {
            this.tagClickListener = tagClickListener;
        }

        @Override
        protected boolean isForViewType(@NonNull Object items, List<Object> items2, int position) {
            // Only group types 0 and 2 are drawn here. Type 3 belongs to HotTagRowDelegate, and
            // type 1 never reaches the list because loadCategories swaps it for a publisher group.
            return items instanceof CategoryTagGroup && (((CategoryTagGroup) items).getGroupType() == 0
                    || ((CategoryTagGroup) items).getGroupType() == 2);
        }

        @Override
        @NonNull
        public BindingViewHolder<CellCategoryItemBinding> createBindingHolder(@NonNull ViewGroup viewGroup) {
            BindingViewHolder<CellCategoryItemBinding> holder = super.createBindingHolder(viewGroup);
            // Three columns, together with CategoryTagAdapter's limit of nine, give at most three
            // rows of tags per group.
            GridLayoutManager layoutManager = new GridLayoutManager(viewGroup.getContext(), 3);
            holder.getBinding().tagList.setLayoutManager(layoutManager);
            return holder;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_item;
        }

        @Override
        protected void onBindItem(@NonNull CategoryTagGroup categoryTagGroup, @NonNull CellCategoryItemBinding binding, int position) {
            // Listening groups (type 2) always use a bundled icon. Other groups load getIconUrl,
            // with a placeholder while loading or on failure.
            if (categoryTagGroup.getGroupType() == 2) {
                binding.categoryIconView.setImageResource(R.drawable.ic_category_listening);
            } else {
                ImageLoader2.getInstance().displayImageRes(categoryTagGroup.getIconUrl(), binding.categoryIconView, R.drawable.ic_category_placeholder);
            }
            binding.categoryTitleView.setText(categoryTagGroup.getTitle());

            // The group's own type is passed down so taps report 0 or 2, which decides between
            // opening tag detail and opening the listening screen.
            CategoryTagAdapter adapter = new CategoryTagAdapter(categoryTagGroup.getGroupType(), categoryTagGroup, categoryTagGroup.getTags(), tagClickListener);
            binding.tagList.setAdapter(adapter);

            // Background and icon backing are picked by adapter position, so the same group can
            // change colors if rows shift.
            CategoryStyle style = styleFor(position);

            binding.categoryBgLayout.setBackgroundResource(style.backgroundRes);
            binding.categoryIconView.setBackgroundResource(style.iconRes);
        }
    }

    private static class PublisherDelegate extends SingleItemBindingAdapter<Object, CategoryPublisherGroup, CategoryPublisherBinding> {

        /**
         * A single listener serves both buttons and tells them apart by view id.
         */
        private ClickListener buttonClickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {

                switch (v.getId()) {
                    case R.id.publisherBtn: {
                        Intent intent = new Intent(v.getContext(), PartnerActivity.class);
                        intent.putExtra("partner", "_publisher");
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case R.id.libraryBtn: {
                        UserDbManager userDb = new UserDbManager(v.getContext());
                        // Entering the library area needs a partner login stored in UserDbManager.
                        // Otherwise a toast explains that access is refused and nothing is opened.
                        if (userDb.isPartnerLogin()) {
                            v.getContext().startActivity(new Intent(v.getContext(), SchoolAreaActivity.class));
                        } else {
                            ToastUtils.show(v.getContext(), "您不是合作图书馆会员，不能进入图书馆专区。");
                        }
                    }
                    break;
                }
            }
        };

        @Override
        protected boolean isForViewType(@NonNull Object items, List<Object> items2, int position) {
            return items instanceof CategoryPublisherGroup;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_publisher;
        }

        @Override
        protected void onBindItem(@NonNull CategoryPublisherGroup categoryPublisherGroup, @NonNull CategoryPublisherBinding binding, int position) {
            // The title and icon are fixed. The bound CategoryPublisherGroup supplies no data and
            // only marks where this cell goes.
            binding.categoryTitleView.setText("合作方");
            binding.categoryIconView.setImageResource(R.drawable.ic_category_partner);
            binding.publisherBtn.setOnClickListener(buttonClickListener);
            binding.libraryBtn.setOnClickListener(buttonClickListener);

            CategoryStyle style = styleFor(position);
            binding.categoryBgLayout.setBackgroundResource(style.backgroundRes);
            binding.categoryIconView.setBackgroundResource(style.iconRes);
        }
    }

    private static class CategoryAdapter extends DelegateAdapter<List<Object>> {

        /**
         * Four delegates are registered under keys 0 to 3. Each list item must match exactly one
         * delegate's isForViewType, and the test is the item's class plus, for tag groups, its
         * group type.
         */
        CategoryAdapter(List<Object> items, OnTagClickListener tagClickListener) {
            delegatesManager.addDelegate(0, new AvatarListDelegate(tagClickListener));
            delegatesManager.addDelegate(1, new HotTagRowDelegate(tagClickListener));
            delegatesManager.addDelegate(2, new TagGroupDelegate(tagClickListener));
            delegatesManager.addDelegate(3, new PublisherDelegate());

            setItems(items);
        }
    }

    private static class HotTagAdapter extends BaseListAdapter<CellCategoryHotTagBinding, CategoryTag> {

        private CategoryTagGroup group;

        /**
         * Four tag backgrounds cycle by position. For example, position 5 uses 5 % 4 = 1, which is
         * bg_tag_02.
         */
        private int[] backgrounds = new int[]{
                R.drawable.bg_tag_01,
                R.drawable.bg_tag_02,
                R.drawable.bg_tag_03,
                R.drawable.bg_tag_04,
        };

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_hot_tag;
        }

        @Override
        public void bindItem(CellCategoryHotTagBinding dataBinding, int position) {
            dataBinding.setCategoryTag(getItems().get(position));
            dataBinding.tagView.setBackgroundResource(backgrounds[position % backgrounds.length]);
            dataBinding.tagView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The owning group is passed with type 3 so the listener can build the
                    // group-and-tag parameter in openTagDetail.
                    tagClickListener.onTagClick(v, 3, group, getItems().get(position));
                }
            });
        }

        private OnTagClickListener tagClickListener;

        HotTagAdapter(CategoryTagGroup groups, OnTagClickListener tagClickListener) {
            super(groups.getTags());
            this.group = groups;
            this.tagClickListener = tagClickListener;
        }
    }

    private static class CategoryTagAdapter extends BaseListAdapter<CategoryTagBinding, CategoryTag> {

        @CategoryGroupBase.GroupType
        private int groupType;
        private CategoryTagGroup group;
        private OnTagClickListener tagClickListener;

        @Override
        public int getItemCount() {
            // At most nine tags are shown per group. For example, a group with 12 tags shows its
            // first 9.
            return Math.min(super.getItemCount(), 9);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_tag;
        }

        @Override
        public void bindItem(CategoryTagBinding dataBinding, int position) {
            final CategoryTag tag = getItems().get(position);
            dataBinding.setCategoryTag(tag);
            dataBinding.tagTextView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The tag is looked up again from the list at click time using the bound
                    // position. The constructor's group type is reported so the listener can route
                    // the tap.
                    tagClickListener.onTagClick(v, groupType, group, getItems().get(position));
                }
            });
        }

        CategoryTagAdapter(@CategoryGroupBase.GroupType int groupType, CategoryTagGroup group, List<CategoryTag> items, OnTagClickListener tagClickListener) {
            super(items);
            this.groupType = groupType;
            this.group = group;
            this.tagClickListener = tagClickListener;
        }
    }

    private static class RoleAvatarAdapter extends BaseListAdapter<CategoryRoleAvatarBinding, CategoryRoleAvatar> {

        private OnTagClickListener tagClickListener;

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_role_avatar;
        }

        @Override
        public void bindItem(CategoryRoleAvatarBinding dataBinding, int position) {
            CategoryRoleAvatar roleAvatar = getItems().get(position);
            ImageLoader2.getInstance().displayImage(roleAvatar.getAvatarUrl(), dataBinding.avatarView, ImageLoader2.ImageType.AVATAR);
            dataBinding.avatarView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Avatar taps pass no group. The listener's type 4 branch uses only the
                    // avatar's series id and URL.
                    tagClickListener.onTagClick(v, 4, null, getItems().get(position));
                }
            });
        }

        RoleAvatarAdapter(List<CategoryRoleAvatar> roleAvatars, OnTagClickListener tagClickListener) {
            super(roleAvatars);
            this.tagClickListener = tagClickListener;
        }
    }

    /**
     * Suggestion adapter for the search box. The last cursor row, added in initSuggestions, is
     * drawn and handled as the clear-all entry.
     */
    private static class SearchHistoryAdapter extends CursorAdapter {

        private final int viewTypeClear = 1;

        SearchHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        private SearchHistoryListener listener;

        public void setListener(SearchHistoryListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // The clear row is recognized only by being last. For example, three history rows plus
            // the appended one give a count of 4, so position 3 is the clear row and positions 0
            // to 2 keep the default type.
            return position == mCursor.getCount() - 1 ? viewTypeClear : super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle the clear row separately from ordinary history
            // rows.
            return 2;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v;
            // newView receives the cursor already moved to the row being created, so its position
            // picks the layout.
            if (getItemViewType(cursor.getPosition()) == viewTypeClear) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_history_clear, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_history, parent, false);
            }
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Both layouts are expected to contain a TextView with id tv_history. The cursor
            // position is captured here for the click handler.
            final String currentHistory = SearchHistory.getHistoryItem(cursor);
            final int pos = cursor.getPosition();
            TextView tv = (TextView) view.findViewById(R.id.tv_history);
            tv.setText(currentHistory);
            tv.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                        // The captured position decides at click time whether to clear the history
                        // or choose the entry.
                        if (getItemViewType(pos) == viewTypeClear) {
                            listener.onClearHistory();
                        } else {
                            listener.onHistoryClick(pos, currentHistory);
                        }
                }
            });
        }
    }

    interface SearchHistoryListener {
        void onHistoryClick(int pos, String currentHistory);

        void onClearHistory();
    }

    /**
     * Nothing opens unless both group id and tag id are non-empty. The ids are joined as
     * "groupId|tagId" into the params extra, and fromWhere is set to 1.
     */
    private void openTagDetail(CategoryTagGroup tagGroup, CategoryTag tag) {
        if (tagGroup != null && tag != null
                && !TextUtils.isEmpty(tagGroup.getGroupId())
                && !TextUtils.isEmpty(tag.getTagId())) {
            Intent intent = createIntent(BookSearchDetailActivity.class);
            intent.putExtra("params", tagGroup.getGroupId() + '|' + tag.getTagId());
            intent.putExtra("fromWhere", 1);
            intent.putExtra("tag_group_name", tagGroup.getTitle());
            intent.putExtra("title", tag.getTag());

            startActivity(intent);
        }
    }

    private void searchKeyword(String keyword) {
        // An empty keyword is ignored. That includes a server keyword that is empty when the
        // search button is pressed on an empty box.
        if (!TextUtils.isEmpty(keyword)) {
            Intent intent = createIntent(BookSearchDetailActivity.class);
            intent.putExtra("title", keyword);
            intent.putExtra("params", keyword);
            intent.putExtra("fromWhere", 0);

            startActivity(intent);

            Map<String, String> analysisMap = new HashMap<>();
            // The first value is recorded when the search view's query is empty at logging time,
            // and the second otherwise. The typed or submitted keyword is logged alongside it.
            analysisMap.put("服务器推荐词", TextUtils.isEmpty(searchView.getQuery()) ? "是" : "否");
            analysisMap.put("输入框内的关键字", keyword);
            AnalyticsUtils.trackEvent(getSafeContext(), getPageName(), "书城分类搜索按钮点击量", analysisMap);
        }

    }
}
