/*
 * Shows a paged album of moments for the logged-in teacher or student, or for a release chosen
 * through the fragment arguments. The role read in inflateView picks the layout, the action bar
 * style, the role code sent to the server (1 for teacher, 2 otherwise) and the cache key.
 * setupViews builds the adapter and request manager and then calls readArguments, which starts the
 * first fresh load. Scrolling to the end loads further pages. Every load goes through loadMoments,
 * whose callback rebuilds or extends the shared moments list and updates the footer, the empty
 * view and the title. onResume registers a receiver for user changes, and onPause unregisters it
 * and cancels requests.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.activity.AlbumActivity;
import com.BriraRio.xuetang.adapter.album.AlbumListAdapter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.data.FooterInMoment;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.data.MomentAlbumRequestInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.UserInfoInMoment;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.BriraRio.xuetang.view.recycler.ImageLoadScrollListener;
import com.BriraRio.xuetang.view.recycler.LoadMoreListener;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends SplitScreenFragment implements BundleCallback {

    /**
     * Moments requested per page. Any reply shorter than this ends paging.
     */
    private static int PAGE_SIZE = 15;

    /**
     * Key prefix for the stored server timestamp. The full key is prefix + user id + '.' + role
     * code, for example CacheAblum.42.1 for teacher 42.
     */
    private final String cachePrefix = "CacheAblum.";

    private XtActionBar actionBar13;
    private RecyclerView recyclerView;
    private AlbumUserChangeReceiver userChangeReceiver;
    private LocalBroadcastManager broadcastManager;
    private boolean isOwnAlbum;
    private int userId;
    private UserRole role;
    /**
     * After a fresh load, index 0 holds the UserInfoInMoment header, the moments follow, and the
     * last entry is the footer.
     */
    private List<Moment> moments;
    private AlbumListAdapter adapter;

    private AlbumRefreshListener refreshListener;
    private RequestManager momentApi;
    private MomentAlbumRequestInfo albumRequest;
    /**
     * Count of moments already loaded, sent as the server offset. It excludes the header and the
     * footer.
     */
    private int pageOffset;
    private Activity activity;
    /** 页脚 */
    private FooterInMoment footer;
    private CacheManager cacheManager;
    /**
     * Null on a fresh load. On a load-more it holds the timestamp stored by the previous
     * successful load.
     */
    private String cacheKey;
    private XtUserDataControl userDataControl;

    /**
     * Set from each load result. The scroll listener asks for another page only while this is
     * true.
     */
    private boolean hasMore = false;

    private TextView emptyView;

    /**
     * When both release fields are non-zero, that release's album is loaded instead of the
     * logged-in user's own album.
     */
    private int releaseType;
    private int releaseId;
    private String releaseName;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Later steps all branch on this role, so it must be read before bindViews and setupViews
        // run.
        role = (UserRole) getArguments().getSerializable("xt_intent_role_type");
        if (role == UserRole.TEACHER) {
            return inflater.inflate(R.layout.xt_teacher_album_list, container, false);
        }
        return inflater.inflate(R.layout.xt_student_album_list, container, false);
    }

    @Override
    protected void bindViews(View view) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_album);
        actionBar13 = getXtActionBar();
        emptyView = (TextView) view.findViewById(R.id.tv_no_content);
        // On phones, teachers get the shared background and a back button. On tablets only the
        // title is cleared. Students on a tablet outside AlbumActivity get a close label on the
        // left view.
        if (role == UserRole.TEACHER) {
            if (!AppUtils.isTablet(getActivity())) {
                actionBar13.setTitle("");
                actionBar13.setBackgroundResource(ActionBarStyles.actionBarBackgroundColor);
                actionBar13.setLeftButton(R.drawable.xt_img_btn_back, "");
            } else {
                if (AppUtils.isTablet(getActivity())) {
                    if (getXtActionBar() != null) {
                        getXtActionBar().setTitle("");
                    }
                }
            }
        } else {
            actionBar13.setTitle("");
            if (AppUtils.isTablet(getActivity())) {
                if (!(getActivity() instanceof AlbumActivity)) {
                    getXtActionBar().getLeftView().setText("关闭");
                }
            } else {
                ActionBarStyles.applyTitleBackground(actionBar13);
            }
        }
        // setupViews passes this list to the adapter. Later loads change it in place and then
        // notify the adapter.
        moments = new ArrayList<>();
    }

    @Override
    public void onResume() {
        // Patches the header from the stored profile before listening. The register here pairs
        // with the unregister in onPause.
        refreshUserInfo();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_change_student");
        intentFilter.addAction("xt_action_student_change_sex");
        broadcastManager.registerReceiver(userChangeReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void setupViews(View view) {
        activity = getActivity();
        userChangeReceiver = new AlbumUserChangeReceiver();
        cacheManager = CacheManager.getInstance(activity);
        momentApi = new RequestManager(activity, this);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        footer = new FooterInMoment();
        adapter = new AlbumListAdapter(moments, getActivity(), role, this, this);
        recyclerView.setAdapter(adapter);
        // Starts the first fresh load, so the adapter and request manager have to exist before
        // this call.
        readArguments(getArguments());
        recyclerView.setOnScrollListener(new ImageLoadScrollListener(true, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the same choice as readArguments. The release album is loaded only when
                // both release fields are non-zero; otherwise the user's own album with its role
                // code.
                if (hasMore) {
                    if (releaseType == 0 || releaseId == 0) {
                        loadMoments(getUserId() , role == UserRole.TEACHER ? 1 : 2, true);
                    } else {
                        loadMoments(releaseId, releaseType, true);
                    }
                }
            }
        }));
    }


    @Override
    public void onDataReceived(Bundle bundle) {
        // Bundles sent back by the adapter open the moment detail screen.
        getCallback().replaceFragment(MomentDetailFragment.class.getName(), bundle,
                LaunchMode.SingleTask);
    }

    @Override
    public String getPageName() {
        return isOwnAlbum ? "相册-查看别人" : "相册-查看自己";
    }

    public void setRefreshListener(AlbumRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface AlbumRefreshListener {
        void onRefresh();
    }

    /**
     * Reads the id of the stored login profile. A teacher's id is parsed from a string and a
     * student's is taken as an int.
     */
    private int getUserId() {
        if (activity != null) {
            userDataControl = new XtUserDataControl(activity);
            if (role == UserRole.TEACHER) {
                TeacherInfo teacher = userDataControl.getLoginTeacher();
                userId = Integer.parseInt(teacher.getTeacher_id());
            } else {
                StudentInfo studentInfo = userDataControl.getLoginStudent();
                userId = studentInfo.getStudent_id();
            }
        } else {
            // With no activity, the lookup is retried on a posted Runnable. This call then returns
            // whatever userId holds now, which is 0 before any lookup has succeeded.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    userId = getUserId();
                }
            });
        }
        return userId;
    }

    private void loadMoments(int releaseId, int releaseType, final boolean loadMore) {
        if (loadMore) {
            // The offset skips the header and the footer. Header + 15 moments + footer gives 17 -
            // 2 = 15.
            pageOffset = moments.size() - 2;
            cacheKey = cacheManager.get(cachePrefix + getUserId() + '.' +
                    (role == UserRole.TEACHER ? 1 : 2));
        } else {
            // Only fresh loads show the loading indicator, but the callback dismisses it on both
            // success and failure.
            UiHelper.showDefaultLoading(activity);
            cacheKey = null;
            pageOffset = 0;
        }
        // A new request object is made per call, and the callback reads the parsed reply from it.
        albumRequest = new MomentAlbumRequestInfo();
        BaseRequest.ResultCallback callback = new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int statusCode, String description) {
                // Status 0 means success. The returned timestamp is stored under the same key that
                // a load-more reads.
                if (statusCode == 0) {
                    cacheManager.put(cachePrefix + getUserId() + '.' +
                            (role == UserRole.TEACHER ? 1 : 2), albumRequest.getTimesTamp());
                    List<CommonMoment> commonMomentList = albumRequest.getCommonMomentList();
                    // A fresh load rebuilds the list as header, moments and footer, and resets the
                    // offset to the number of moments received.
                    if (!loadMore) {
                        moments.clear();
                        moments.add(albumRequest.getUserInfoInMoment());
                        moments.addAll(commonMomentList);
                        moments.add(footer);
                        adapter.notifyDataSetChanged();
                        pageOffset = commonMomentList.size();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Inserting at size - 1 keeps the footer last. With 17 entries, the new
                        // moments start at index 16.
                        moments.addAll(moments.size() - 1, commonMomentList);
                        adapter.notifyDataSetChanged();
                        pageOffset += commonMomentList.size();
                    }
                    // An empty first page shows the empty view. A shorter page, including an empty
                    // load-more, ends paging and switches the footer to its no-more text. A full
                    // page of 15 keeps paging with the loading footer.
                    if (commonMomentList.size() < 1 && !loadMore) {
                        hasMore = false;
                        emptyView.setVisibility(View.VISIBLE);
                    } else if (commonMomentList.size() < PAGE_SIZE) {
                        emptyView.setVisibility(View.GONE);
                        hasMore = false;
                        if (footer != null) {
                            footer.setLoadMoreText(activity.getString(R.string.xt_moment_no_more_load));
                            footer.setShowProgressBar(false);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                        hasMore = true;
                        if (footer != null) {
                            footer.setLoadMoreText(activity.getString(R.string.xt_moment_loading));
                            footer.setShowProgressBar(true);
                        }
                    }

                    if (moments.get(moments.size() - 1) instanceof FooterInMoment) {
                        moments.set(moments.size() - 1, footer);
                    }

                    // updateTitle reads the header at index 0, so it runs only after the list is
                    // rebuilt.
                    updateTitle();
                    adapter.notifyItemRangeChanged(pageOffset, moments.size() - 1);
                } else {
                    // On failure, the generic title and the empty view are shown and paging stops.
                    actionBar13.setTitle(getResources().getString(R.string.xt_album));
                    emptyView.setVisibility(View.VISIBLE);
                    hasMore = false;
                }
                UiHelper.dismissLoading();
            }
        };
        momentApi.requestAlbum("_myself", getUserId(), role == UserRole.TEACHER ? 1 : 2,
                releaseId, releaseType, pageOffset, PAGE_SIZE, cacheKey, albumRequest, callback);
    }

    /**
     * Shows the empty view and drops the last entry, which is the footer after any successful
     * load.
     */
    public void loadMore() {
        emptyView.setVisibility(View.VISIBLE);
        moments.remove(moments.size() - 1);
        adapter.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Changes the list only. This method does not notify the adapter.
        moments.remove(position);
    }

    private void updateTitle() {
        // Your own album gets the generic title. Someone else's album is titled with the header's
        // user name once a load has placed the header.
        if (checkOwnAlbum()) {
            if (getActivity() == null) {
                return;
            } else if (getActivity() instanceof AlbumActivity) {
                actionBar13.setTitle(getResources().getString(R.string.xt_album));
                if (role == UserRole.TEACHER) {
                    actionBar13.setBackgroundResource(ActionBarStyles.actionBarBackgroundColor);
                } else {
                    ActionBarStyles.applyTitleBackground(actionBar13);
                }
            } else {
                getXtActionBar().setTitle(getResources().getString(R.string.xt_album));
            }
        } else {
            if (getActivity() == null) {
                return;
            }
            if (getActivity() instanceof AlbumActivity) {
                if (role == UserRole.TEACHER) {
                    // The cast relies on the header sitting at index 0, which every successful
                    // fresh load sets up.
                    actionBar13.setTitle(((UserInfoInMoment) moments.get(0)).getUserName());
                } else {
                    actionBar13.getTitleView().setBackgroundResource(R.drawable.xt_img_bg_title);
                    if (moments.size() > 1) {
                        actionBar13.setTitle(((UserInfoInMoment) moments.get(0)).getUserName());
                    } else {
                        actionBar13.setTitle(getResources().getString(R.string.xt_album));
                    }
                }
            } else {
                if (moments.size() > 1) {
                    actionBar13.setTitle(((UserInfoInMoment) moments.get(0)).getUserName());
                } else {
                    actionBar13.setTitle(getResources().getString(R.string.xt_album));
                }
            }
        }

    }

    private boolean checkOwnAlbum() {
        // isOwnAlbum is only ever set to true here, so once the header id has matched the user id,
        // it stays true.
        if (moments != null && moments.size() > 0 && moments.get(0) instanceof UserInfoInMoment) {
            if (((UserInfoInMoment) moments.get(0)).getId() == getUserId()) {
                isOwnAlbum = true;
            }
        }
        return isOwnAlbum;
    }

    @Override
    public void onPause() {
        // Stops pending album requests and undoes the receiver registration from onResume.
        momentApi.cancel();
        broadcastManager.unregisterReceiver(userChangeReceiver);
        super.onPause();
    }

    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            // Missing keys read as 0 and null, which selects the user's own album below.
            releaseId = arguments.getInt("xt_album_relese_id");
            releaseType = arguments.getInt("xt_album_relese_type");
            releaseName = arguments.getString("xt_album_relese_name");
        }

        // For example, release id 7 with type 3 loads that release. A type of 0 falls back to the
        // user id and role code.
        if (releaseType != 0 && releaseId != 0) {
            loadMoments(releaseId, releaseType, false);
        } else {
            loadMoments(getUserId(), role == UserRole.TEACHER ? 1 : 2, false);
        }
    }

    private void refreshUserInfo() {
        // Runs only for your own album. Students get five profile fields copied into the header,
        // teachers only the icon.
        if (checkOwnAlbum()) {
            if (role == UserRole.STUDENT) {
                XtUserDataControl mStudentDataControl = new XtUserDataControl(getActivity());
                final StudentInfo studentInfo = mStudentDataControl.getLoginStudent();
                ((UserInfoInMoment) moments.get(0)).setUserIcon(studentInfo.getIco());
                ((UserInfoInMoment) moments.get(0)).setUserName(studentInfo.getName());
                ((UserInfoInMoment) moments.get(0)).setUserClass(studentInfo.getClassnum());
                ((UserInfoInMoment) moments.get(0)).setUserGender(studentInfo.getGender());
                ((UserInfoInMoment) moments.get(0)).setUserGrade(studentInfo.getGrade());
            } else {
                XtUserDataControl mTeacherDataControl = new XtUserDataControl(getActivity());
                final TeacherInfo teacher = mTeacherDataControl.getLoginTeacher();
                ((UserInfoInMoment) moments.get(0)).setUserIcon(teacher.getIco());
            }
            // Only the header row is redrawn.
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDestroy() {
        momentApi.cancel();
        super.onDestroy();
    }

    class AlbumUserChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A gender change only refreshes the header. The other registered action reloads from
            // scratch, and null arguments keep the previous release fields.
            if (intent.getAction().equals("xt_action_student_change_sex")) {
                refreshUserInfo();
            } else {
                readArguments(null);
            }
        }
    }
}
