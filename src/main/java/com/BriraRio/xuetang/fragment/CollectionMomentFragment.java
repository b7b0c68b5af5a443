/*
 * Shows the current user's collected moments in a RecyclerView that pages on scroll, with a footer
 * row and an empty-state text. onCreateView wires the scroll listener, then
 * getFragmentManagerCompat builds the user entry, restores the cached first page, attaches
 * CollectionAdapter and calls loadMoments. The list has no user row, so items start at index 0 and
 * FooterInMoment sits last after a successful reload. A StudentChangeReceiver, registered only
 * between onResume and onPause, rebuilds all state when it receives its broadcast. Removing a row
 * through onSelected can trigger loading the next page.
 */
package com.BriraRio.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.adapter.moment.CollectionAdapter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.SelectionCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.data.FooterInMoment;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.data.MomentAlbumRequestInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.UserInfoInMoment;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.recycler.ImageLoadScrollListener;
import com.BriraRio.xuetang.view.recycler.LoadMoreListener;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionMomentFragment extends SplitScreenFragment implements BundleCallback, SelectionCallback {
    private Context context;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;
    private TextView emptyView;

    /**
     * Each cache key is this prefix plus the user id and teacher flag; a teacher with id 7 gives
     * "CacheCollectionMoment.7.true".
     */
    private final String cacheKeyPrefix = "CacheCollectionMoment.";
    private StudentChangeReceiver receiver;
    private List<Moment> moments;
    private RequestManager requester;
    private MomentAlbumRequestInfo requestInfo;
    private CacheManager cache;
    private FooterInMoment footer;
    private UserInfoInMoment userInfo;
    private TeacherInfo teacher;
    private StudentInfo student;
    private UserRole roleType;
    private String lastTimestamp;

    private int offset = 0;
    private int pageSize = 15;
    /**
     * Child view count recorded after the last full page. It is zero until one arrives, which
     * disables the refill check in onSelected.
     */
    private int lastChildCount = 0;
    private boolean hasMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFragmentManagerCompat throws IllegalArgumentException if this role is neither TEACHER
        // nor STUDENT.
        roleType = (UserRole)getArguments().getSerializable("xt_intent_role_type");
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView must have run bindViews and setupViews first. The scroll listener
        // needs recyclerView, and onResume needs the receiver created in setupViews.
        getAttachedFragments();
        getFragmentManagerCompat();

        return layout;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        int layoutId = roleType == UserRole.TEACHER ? R.layout.xt_fragment_collection_teacher : R.layout.xt_fragment_collection_student;

        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_moment);
        emptyView = (TextView)view.findViewById(R.id.tv_null);
    }

    @Override
    public void setupViews(View view) {
        // Created here so onResume can register it. It is registered on every resume and
        // unregistered on every pause.
        receiver = new StudentChangeReceiver();

        XtActionBar bar = getXtActionBar();
        if (roleType == UserRole.TEACHER) {
            if (!AppUtils.isTeacherApp(context)) {
                getXtActionBar().setBackgroundResource(ActionBarStyles.actionBarBackgroundColor);
            }
        } else if (roleType == UserRole.STUDENT) {
            if (AppUtils.isTeacherApp(getActivity())) {
                bar.getLeftView().setText("关闭");
            } else {
                ActionBarStyles.applyTitleBackground(bar);
            }
        }
        bar.setTitle(R.string.xt_collection);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void getAttachedFragments() {
        recyclerView.setOnScrollListener(new ImageLoadScrollListener(true, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    loadMoments(true);
                }
            }
        }));
    }

    private void getFragmentManagerCompat() {
        cache = CacheManager.getInstance(context);
        moments = new ArrayList();
        requestInfo = new MomentAlbumRequestInfo();
        userInfo = new UserInfoInMoment();
        footer = new FooterInMoment();

        // Only the id, name and teacher flag are filled. The adapter receives this entry, but it
        // is never added to the list.
        if (roleType == UserRole.TEACHER) {
            teacher = new XtUserDataControl(context).getLoginTeacher();
            userInfo.setId(CommonUtils.toInt(teacher.getTeacher_id()));
            userInfo.setUserName(teacher.getName());
            userInfo.setTeacher(true);
        } else if (roleType == UserRole.STUDENT) {
            student = new XtUserDataControl(context).getLoginStudent();
            userInfo.setId(student.getStudent_id());
            userInfo.setUserName(student.getName());
            userInfo.setTeacher(false);
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        requester = new RequestManager(context, this);

        // Cached items are shown before the first network reply, without a footer until the reload
        // finishes.
        restoreCachedMoments();

        adapter = new CollectionAdapter(context, moments, roleType, userInfo, this, this);
        recyclerView.setAdapter(adapter);

        loadMoments(false);
    }

    private void restoreCachedMoments() {
        MomentAlbumRequestInfo info = (MomentAlbumRequestInfo)
                cache.get(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher());
        // Unlike the class feed, this also tolerates a cached entry whose list is null.
        if (info != null && info.getCommonMomentList() != null) {
            moments.addAll(info.getCommonMomentList());
        }
    }

    private void loadMoments(final boolean loadMore) {
        if (!loadMore) {
            offset = 0;
            lastTimestamp = "";
        } else {
            MomentAlbumRequestInfo lastInfo = (MomentAlbumRequestInfo)
                    cache.get(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher());
            // Load-more reads the timestamp from the first page cached under the same key.
            lastTimestamp = lastInfo.getTimesTamp();
        }

        // Shown on every request, including load-more; the callback closes it on success and on
        // failure.
        UiHelper.showDefaultLoading(context);

        requester.requestCollectionList(userInfo.getId(), userInfo.isTeacher() ? UserRole.TEACHER.getValue() : UserRole.STUDENT.getValue(), offset, pageSize, lastTimestamp, requestInfo, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int errcode, String errmsg) {
                UiHelper.dismissLoading();
                if (errcode == 0) {
                    List<CommonMoment> response = requestInfo.getCommonMomentList();

                    if (!loadMore) {
                        cache.put(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher(), requestInfo);
                        moments.clear();
                        moments.addAll(response);
                        moments.add(footer);
                        adapter.notifyDataSetChanged();

                        // For example, pages of 15 and 4 give offsets 15 then 19. Rows removed in
                        // onSelected lower the offset again.
                        offset = response.size();
                    } else {
                        // Inserts before the footer at size()-1, keeping the footer last.
                        moments.addAll(moments.size() - 1, response);
                        adapter.notifyDataSetChanged();
                        offset += response.size();
                    }

                    // With pageSize 15: zero on a full reload shows the empty view. Under 15 shows
                    // the no-more footer. A full 15 keeps paging on and records the child count
                    // that onSelected compares against.
                    if (response.size() < 1 && !loadMore) {
                        hasMore = false;
                        emptyView.setVisibility(View.VISIBLE);
                        footer.setLoadMoreText("");
                        footer.setShowProgressBar(false);
                    } else if (response.size() < pageSize) {
                        hasMore = false;
                        emptyView.setVisibility(View.GONE);
                        footer.setLoadMoreText(context.getString(R.string.xt_moment_no_more_load));
                        footer.setShowProgressBar(false);
                    } else {
                        hasMore = true;
                        emptyView.setVisibility(View.GONE);
                        footer.setLoadMoreText(context.getString(R.string.xt_moment_loading));
                        footer.setShowProgressBar(true);
                        lastChildCount = recyclerView.getChildCount();
                    }

                    if (moments.get(moments.size() - 1) instanceof FooterInMoment) {
                        moments.set(moments.size() - 1, footer);
                    }
                    adapter.notifyItemChanged(moments.size() - 1);
                } else {
                    // A failed request turns paging off until the next full reload.
                    hasMore = false;
                }
            }
        });
    }

    @Override
    public void onSelected(int position) {
        // Rows are removed here when the adapter reports a removal.
        moments.remove(position);
        adapter.notifyItemRemoved(position);
        // Fewer than 2 rows means only the footer is left. The footer is removed as well, so the
        // list becomes empty and onPause then drops the cache entry.
        if (moments.size() < 2) {
            emptyView.setVisibility(View.VISIBLE);
            moments.remove(footer);
            adapter.notifyDataSetChanged();
        }

        // One fewer item is now loaded, so the next page starts one item earlier.
        offset--;
        // Loads the next page when the list shows no more children than after the last full page
        // and more remain. This keeps refilling rows lost to removals.
        if (lastChildCount != 0 && recyclerView.getChildCount() <= lastChildCount && hasMore) {
            loadMoments(true);
        }
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("xt_action_change_student");
        getActivity().registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume, so the broadcast only rebuilds the list
        // while the fragment is resumed.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
        // An empty list, as left by onSelected after the last removal, deletes the cached first
        // page so a later restore does not bring back removed items.
        if (moments.size() < 1) {
            cache.remove(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher());
        }
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        // Every row action opens MomentDetailFragment with the adapter's bundle, using SingleTask.
        getCallback().replaceFragment(MomentDetailFragment.class.getName(), bundle, LaunchMode.SingleTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requester.cancel();
    }

    @Override
    public String getPageName() {
        return "收藏";
    }

    /**
     * Reacts to the "xt_action_change_student" broadcast registered in onResume.
     */
    class StudentChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the user from the currently logged-in account, replaces the list, cache
            // view and adapter, and starts a fresh full reload.
            getFragmentManagerCompat();
        }
    }
}
