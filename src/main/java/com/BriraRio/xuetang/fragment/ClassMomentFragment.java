/*
 * Shows the class moment feed for a teacher or student in a RecyclerView, with pull-to-refresh,
 * paging on scroll and a post button in the action bar. onCreateView calls getAttachedFragments to
 * wire the listeners, then getFragmentManagerCompat to build the current user's entry, restore the
 * cached first page, attach MomentAdapter and start loadMoments. After a successful reload the
 * shared moments list holds the user entry at index 0, the feed items after it and a
 * FooterInMoment last. Paging state lives in offset, lastTimestamp and hasMore. Results from
 * posting (request code 6) and commenting (request code 5) patch single rows by fetching one
 * moment from the server.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.pulltorefresh.PullToRefreshRecyclerView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.xuetang.activity.PostMomentActivity;
import com.BriraRio.xuetang.adapter.moment.MomentAdapter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.ActivityResultCallback;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.FinishCallback;
import com.BriraRio.xuetang.constants.RefreshCallback;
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
import com.book.utils.Logger;
import com.book.utils.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Passed to MomentAdapter as its BundleCallback, SelectionCallback and ActivityResultCallback, so
 * row actions come back here through onDataReceived, onSelected and onActivityResult2.
 */
public class ClassMomentFragment extends SplitScreenFragment implements BundleCallback, SelectionCallback, ActivityResultCallback {
    public final String TAG = ClassMomentFragment.class.getSimpleName();

    private Context context;
    private RecyclerView recyclerView;
    private MomentAdapter adapter;
    private PullToRefreshRecyclerView refreshView;
    private ImageView postButton;
    private TextView emptyView;

    /**
     * Each cache key is this prefix plus the user id and teacher flag; user 42 as a student gives
     * "CacheClassMoment.42.false", so a teacher and a student with the same id keep separate
     * entries.
     */
    private final String cacheKeyPrefix = "CacheClassMoment.";
    private List<Moment> moments;
    private RequestManager requester;
    private MomentAlbumRequestInfo requestInfo;
    private CacheManager cache;
    private FooterInMoment footer;
    private UserInfoInMoment userInfo;
    private TeacherInfo teacher;
    private StudentInfo student;
    private UserRole roleType;
    private RefreshCallback hostListener;
    private FinishCallback countListener;
    /**
     * Empty on a full reload; on load-more it is taken from the cached first page, so every later
     * page is requested against the same timestamp.
     */
    private String lastTimestamp;

    /**
     * Number of feed items loaded so far, sent as the paging offset. The user entry and the footer
     * are not counted.
     */
    private int offset = 0;
    private int pageSize = 15;
    /**
     * Written by both single-moment callbacks; it only holds the most recently fetched moment.
     */
    private Moment newMoment;
    /**
     * True only when the last page came back full, which is the condition that lets the scroll
     * listener request another page.
     */
    private boolean hasMore = false;

    public ClassMomentFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host activity may or may not implement each callback. A null listener is handed to
        // MomentAdapter as it is.
        try {
            hostListener = (RefreshCallback)activity;
        } catch (ClassCastException e) {
            hostListener = null;
        }

        try {
            countListener = (FinishCallback)activity;
        } catch (ClassCastException e) {
            countListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing role makes getFragmentManagerCompat throw IllegalArgumentException. Every
        // other branch in this class also depends on this value.
        roleType = (UserRole)getArguments().getSerializable("xt_intent_role_type");
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: super.onCreateView must already have run bindViews and setupViews,
        // because the next two calls dereference recyclerView and postButton. The listeners must
        // also be attached before the first load starts.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        getAttachedFragments();
        getFragmentManagerCompat();
        return layout;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        // A null or STUDENT role both get the student layout here. A null role then fails later,
        // in getFragmentManagerCompat.
        int layoutId = roleType == UserRole.TEACHER ?
                        R.layout.xt_fragment_class_moment_teacher : R.layout.xt_fragment_class_moment_student;

        return  inflater.inflate(layoutId, container, false);
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_moment);
        refreshView = (PullToRefreshRecyclerView)view.findViewById(R.id.pull_to_refresh);
        emptyView = (TextView)view.findViewById(R.id.tv_null);
    }

    @Override
    public void onResume() {
        super.onResume();

        postButton.setVisibility(View.VISIBLE);
        // Rebinds row 0, the current user's entry, so it reflects any change made while the
        // fragment was paused.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hides and shows the post button only for a teacher inside the teacher app, the same case
        // that onDestroyView hides it for.
        if (roleType == UserRole.TEACHER && AppUtils.isTeacherApp(context)) {
            if (hidden) {
                postButton.setVisibility(View.GONE);
            } else {
                postButton.setVisibility(View.VISIBLE);
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void setupViews(View view) {
        XtActionBar bar = getXtActionBar();
        // Picks the action bar style and post icon for each of the four role and app combinations.
        // Roles other than TEACHER and STUDENT keep whatever the bar already shows.
        if (roleType == UserRole.TEACHER) {
            if (AppUtils.isTeacherApp(context)) {
                ActionBarStyles.applyTeacherDialog(bar);
                bar.getBottomLine().setVisibility(View.VISIBLE);
                bar.getBottomLine().setBackgroundColor(getResources().getColor(ActionBarStyles.teacherBottomLineColor));
                bar.setRightImageButton(R.drawable.xt_img_post_moment_teacher);
            } else {
                ActionBarStyles.applyDefault(bar);
                bar.setRightImageButton(R.drawable.xt_img_post_moment_student, false);
            }
        }
        else if (roleType == UserRole.STUDENT) {
            if (AppUtils.isTeacherApp(context)) {
                ActionBarStyles.applyTitleBackground(bar);
                bar.setLeftButton(0, ActionBarStyles.closeText);
            } else {
                ActionBarStyles.applyTitleBackground(bar);
            }
            bar.setRightImageButton(R.drawable.xt_img_post_moment_student, false);
        }

        // postButton is first assigned here. getAttachedFragments and onResume assume it is set.
        postButton = bar.getRightButton();
        bar.setTitle(R.string.xt_class_moment);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
    }

    private void getAttachedFragments() {
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks login first; the post screen is then opened either way.
                AppUtils.checkLogin(context);
                Intent intent = new Intent(context, PostMomentActivity.class);
                Bundle config = new Bundle();
                config.putSerializable("xt_intent_role_type", roleType);
                intent.putExtras(config);
                // Request code 6 is matched in onActivityResult, which reads the new moment's id
                // from the result.
                startActivityForResult(intent, 6);
            }
        });

        if (refreshView != null) {
            refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                @Override
                public void onHeaderRefresh(PullToRefreshView<?> view) {
                    // A pull-down always does a full reload from offset 0, never a load-more.
                    loadMoments(false);
                }
            });
            refreshView.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            refreshView.setPullMode(0);
        }

        recyclerView.setOnScrollListener(new ImageLoadScrollListener(true, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped once a short or failed page has cleared hasMore, so scrolling to the
                // bottom stops issuing requests.
                if (hasMore) {
                    loadMoments(true);
                }
            }
        }));
    }

    private void getFragmentManagerCompat() {
        cache = CacheManager.getInstance(context);
        requestInfo = new MomentAlbumRequestInfo();
        footer = new FooterInMoment();
        moments = new ArrayList();
        userInfo = new UserInfoInMoment();

        // Builds the user entry that MomentAdapter shows at index 0 and that is attached to new
        // comments. A teacher's id comes from a string, converted with CommonUtils.toInt.
        if (roleType == UserRole.TEACHER) {
            teacher = new XtUserDataControl(context).getLoginTeacher();
            userInfo.setId(CommonUtils.toInt(teacher.getTeacher_id()));
            userInfo.setUserName(teacher.getName());
            userInfo.setTeacher(true);
            userInfo.setUserIcon(teacher.getIco());
        } else if (roleType == UserRole.STUDENT) {
            student = new XtUserDataControl(context).getLoginStudent();
            userInfo.setId(student.getStudent_id());
            userInfo.setUserName(student.getName());
            userInfo.setUserGender(student.getGender());
            userInfo.setTeacher(false);
            userInfo.setUserGrade(student.getGrade());
            userInfo.setUserClass(student.getClassnum());
            userInfo.setUserIcon(student.getIco());
            Logger.debug(TAG, userInfo.getId() + "");
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        requester = new RequestManager(context, this);

        // Runs before the adapter is created, so cached rows show at once while the network reload
        // is in flight.
        restoreCachedMoments();

        adapter = new MomentAdapter(context, moments, roleType, userInfo, this, this, this, hostListener, countListener);
        recyclerView.setAdapter(adapter);

        // The loading overlay is closed in the loadMoments callback, on success and on failure
        // alike.
        UiHelper.showDefaultLoading(context);
        loadMoments(false);
    }

    /**
     * Rebuilds the list from the stored first page as the user entry followed by the cached items,
     * with no footer. The next successful reload clears it and rebuilds it with the footer.
     */
    private void restoreCachedMoments() {
        MomentAlbumRequestInfo info = (MomentAlbumRequestInfo)
                cache.get(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher());
        if (info != null) {
            moments.add(info.getUserInfoInMoment());
            moments.addAll(info.getCommonMomentList());
        }
    }

    private void loadMoments(final boolean loadMore) {
        if (!loadMore) {
            offset = 0;
            lastTimestamp = "";
        } else {
            // Load-more reuses the timestamp of the first page cached by the last full reload
            // under the same key.
            MomentAlbumRequestInfo lastInfo = (MomentAlbumRequestInfo)
                    cache.get(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher());
            lastTimestamp = lastInfo.getTimesTamp();
        }

        // Ends the pull-to-refresh header as soon as a request is sent, rather than waiting for
        // the response.
        refreshView.onHeaderRefreshComplete();

        // The single requestInfo object is filled by every request, and a full reload stores that
        // same object in the cache.
        requester.requestMomentList(userInfo.getId(), userInfo.isTeacher() ? UserRole.TEACHER.getValue() : UserRole.STUDENT.getValue(), offset, pageSize, lastTimestamp, requestInfo, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int errcode, String errmsg) {
                UiHelper.dismissLoading();
                if (errcode == 0) {
                    List<CommonMoment> response = requestInfo.getCommonMomentList();

                    if (!loadMore) {
                        // Only full reloads are cached, so the cache always holds the first page.
                        cache.put(cacheKeyPrefix + userInfo.getId() + "." + userInfo.isTeacher(), requestInfo);
                        moments.clear();
                        moments.add(userInfo);
                        moments.addAll(response);
                        moments.add(footer);
                        adapter.notifyDataSetChanged();
                        // On a full reload the offset is reset to the page size received;
                        // load-more adds to it. For example, 15 then 15 then 7 items give offsets
                        // 15, 30 and 37.
                        offset = response.size();
                    } else {
                        // Inserts the new page at size()-1, just before the footer, keeping the
                        // footer last.
                        moments.addAll(moments.size() - 1, response);
                        adapter.notifyDataSetChanged();
                        offset += response.size();
                    }
                    // With pageSize 15: zero items on a full reload shows the empty view and a
                    // blank footer. Fewer than 15, or zero on load-more, shows the no-more text.
                    // Exactly 15 keeps hasMore true and shows the loading footer with a spinner.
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
                    }
                    // The footer object is changed in place, so this set only re-stores the same
                    // instance when the last row is already a footer. The notify then redraws that
                    // row.
                    if (moments.get(moments.size() - 1) instanceof FooterInMoment) {
                        moments.set(moments.size() - 1, footer);
                    }
                    adapter.notifyItemChanged(moments.size() - 1);
                } else {
                    // A failed request stops further paging until the next pull-to-refresh sets
                    // hasMore again.
                    hasMore = false;
                }
            }
        });
    }

    /**
     * Replaces the row at position with the server's current copy of one moment. The role argument
     * is 1 for a teacher and 2 for a student.
     */
    private void refreshMomentAt(int momentId, final int position) {
        final MomentAlbumRequestInfo info = new MomentAlbumRequestInfo();

        requester.requestMoment(momentId, userInfo.getId(), userInfo.isTeacher() ? 1 : 2, info, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int errcode, String errmsg) {
                if (errcode == 0) {
                    List<CommonMoment> response = info.getCommonMomentList();
                    newMoment = response.get(0);

                    // The position was captured when the request was sent. If rows move before the
                    // reply arrives, a different row is overwritten.
                    moments.set(position, newMoment);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Fetches a newly posted moment and inserts it at index 1, right after the user entry, then
     * scrolls to the top.
     */
    private void prependMoment(int momentId) {
        final MomentAlbumRequestInfo info = new MomentAlbumRequestInfo();

        requester.requestMoment(momentId, userInfo.getId(), userInfo.isTeacher() ? 1 : 2, info, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int errcode, String errmsg) {
                if (errcode == 0) {
                    List<CommonMoment> response = info.getCommonMomentList();
                    newMoment = response.get(0);

                    moments.add(1, newMoment);
                    adapter.notifyItemInserted(1);
                    recyclerView.scrollToPosition(0);

                    // Fewer than 4 rows after the insert means the list was only the user entry
                    // and the footer. With the new moment it is 3, so the empty view is hidden and
                    // the footer switches to the no-more text.
                    if (moments.size() < 4) {
                        emptyView.setVisibility(View.GONE);
                        footer.setLoadMoreText(context.getString(R.string.xt_moment_no_more_load));
                        footer.setShowProgressBar(false);
                        adapter.notifyItemChanged(moments.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * Called by the adapter when a row is removed. Unlike the collection screen, offset is left
     * unchanged here.
     */
    @Override
    public void onSelected(int position) {
        moments.remove(position);
        adapter.notifyItemRemoved(position);

        // Fewer than 3 rows means only the user entry and the footer are left. The empty view
        // returns, the footer goes blank, and both rows are redrawn.
        if (moments.size() < 3) {
            adapter.notifyItemChanged(0);
            emptyView.setVisibility(View.VISIBLE);
            footer.setLoadMoreText("");
            footer.setShowProgressBar(false);
            adapter.notifyItemChanged(moments.size() - 1);
        }
    }

    @Override
    public void onActivityResult2(Intent intent, int requestCode) {
        // Lets the adapter start activities whose results come back to this fragment's
        // onActivityResult, such as request code 5.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 returns a new comment. It is added to the moment locally so it appears at
        // once, and then the whole moment is fetched again to replace the local copy.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            Bundle result = data.getExtras();

            int position = result.getInt("xt_moment_position_in_list");
            int momentId = result.getInt("xt_intent_moment_id");
            String commentContent = result.getString("xt_moment_comment_text");
            // Assumes the row at the returned position is still a CommonMoment. The user entry at
            // 0 or the footer would fail this cast.
            CommonMoment moment = (CommonMoment)moments.get(position);
            CommonMoment.Comments comment = new CommonMoment.Comments();
            comment.setCommentUser(userInfo);
            comment.setCommentContent(commentContent);
            moment.getComments().add(comment);

            adapter.notifyItemChanged(position);
            refreshMomentAt(momentId, position);
        }

        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            int momentId = data.getIntExtra("xt_intent_moment_id", 0);

            // An id of 0 means the result carried no moment id, so nothing is fetched.
            if (momentId != 0) {
                prependMoment(momentId);
            }
        }
    }

    @Override
    public void onDataReceived(Bundle bundle) {
        // Opens whichever fragment the adapter names in the bundle, adding it to the back stack.
        getCallback().replaceFragment(bundle.getString("fragment_name"), bundle, LaunchMode.BackStack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requester.cancel();
        // Hides the post button when the view is destroyed, in the same teacher-in-teacher-app
        // case that onHiddenChanged manages.
        if (roleType == UserRole.TEACHER && AppUtils.isTeacherApp(context))
            postButton.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        return "班级圈首页";
    }
}
