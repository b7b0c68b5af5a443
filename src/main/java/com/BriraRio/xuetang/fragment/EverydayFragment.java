/*
 * Shows the logged-in teacher's homework list, with submission progress for each class, and lets
 * items be opened or deleted. Page one is loaded through loadHomework(false) from the
 * header-refresh listener, which the local broadcast and onCreateView also trigger; reaching the
 * list bottom calls loadHomework(true) for the next page. Both paths fill the shared progressList
 * that EverydayAdapter renders. On a tablet the chosen row is highlighted and its detail opens in
 * the side pane through getCallback().replaceFragment; on a phone a tap starts a separate
 * activity. Deleting asks for confirmation, sends the delete request, then updates the list and
 * the selection.
 */
package com.BriraRio.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.SimpleListAdapter;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.CircleImageView;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.ScrollLoadListener;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.AssignHomeworkActivity;
import com.BriraRio.xuetang.activity.SubmissionStatusActivity;
import com.BriraRio.xuetang.api.MomentParamsFactory;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.HomeworkProgress;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.List;

public class EverydayFragment extends SplitScreenFragment {

    private ConfirmationDialog2 confirmDialog;

    private CircleImageView avatarView;
    private TextView nameView;
    private ImageButton assignButton;
    private ListView listView;
    private PullToRefreshAdapterView refreshView;
    private ImageView emptyView;

    private EverydayAdapter adapter;
    /**
     * The same list object is handed to the adapter, so clearing or adding to it here changes what
     * the adapter shows once it is notified or rebuilt.
     */
    private List<HomeworkProgress> progressList;

    private TeacherInfo teacher;
    /**
     * Holds -1 when no teacher is logged in; it is sent with each page request and passed to the
     * assign screen.
     */
    private int teacherId;

    /**
     * Both request clients are created lazily inside loadHomework and cancelled together in
     * onPause.
     */
    private com.solvolix.net.RequestManager netClient;
    private RequestManager homeworkLoader;

    private final int pageSize = 15;
    /**
     * Page number of the most recent request, reset to 1 by a refresh; loadHomework compares it
     * with the page the list size implies so the same page is not requested twice.
     */
    private int pageIndex = 0;
    /**
     * Any local broadcast with the everyday update action restarts the header refresh, so another
     * screen can make this list reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView.headerRefreshing();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        teacher = new XtUserDataControl(getActivity()).getLoginTeacher();
        teacherId = teacher != null ? CommonUtils.toInt(teacher.getTeacher_id()) : -1;
        // Paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("xt_broadcast_local_everyday_update"));
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // refreshView is assigned in bindViews, so this call has to come after super.onCreateView;
        // the header listener set in setupViews does the actual loading.
        refreshView.headerRefreshing();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops outstanding page and delete requests when the fragment is paused.
        homeworkLoader.cancel();
        netClient.cancelAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_everyday, container, false);
    }

    @Override
    public void bindViews(View view) {
        refreshView = (PullToRefreshAdapterView) view.findViewById(R.id.xteverydayPullToRefreshView);
        refreshView.setPullMode(0);
        listView = (ListView) view.findViewById(R.id.xteverydayListView);
        avatarView = (CircleImageView) view.findViewById(R.id.xteverydayAvatarImgView);
        nameView = (TextView) view.findViewById(R.id.xteverydayNameTxtView);
        assignButton = (ImageButton) view.findViewById(R.id.xteverydayCommitImgBtn);
        emptyView = (ImageView) view.findViewById(R.id.xteverydayEmptyImgView);
    }

    /**
     * Moves only the row highlight; unlike openHomework it leaves the detail pane as it is.
     */
    private void highlightItem(int position) {
        adapter.setSelected(listView, position);
    }

    /**
     * Highlights the row and shows that homework in the detail pane; the pane is left unchanged
     * when buildArguments returns null because the list is empty.
     */
    private void openHomework(int position) {
        adapter.setSelected(listView, position);
        Bundle bundle = buildArguments(position);
        if (bundle != null) {
            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
        }
    }

    @Override
    public void setupViews(View view) {
        CommonUtils.setAvatarBorder(getActivity(), avatarView);
        emptyView.setVisibility(View.GONE);
        confirmDialog = new ConfirmationDialog2();
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> pullView) {
                // A header refresh always reloads from page 1 and replaces the whole list.
                loadHomework(false);
            }
        });
        progressList = new ArrayList<>();
        // The adapter starts with a class count of 0, so rows show no class progress until a load
        // reports a larger count and the adapter is rebuilt with that many class rows per cell.
        adapter = new EverydayAdapter(progressList, 0, deleteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.hideSoftInput(view.getContext());
                Bundle bundle = buildArguments(position);
                if (bundle != null) {
                    AnalyticsUtils.trackEvent(getActivity(), "教师端每天模块首页", "作业列表点击");
                    // Tablets show the detail next to the list and highlight the tapped row;
                    // phones open the submission-status screen with the same arguments plus the
                    // fragment name to host.
                    if (AppUtils.isTablet(getActivity())) {
                        getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
                        adapter.setSelected(parent, position);
                    } else {
                        Intent intent = new Intent(getActivity(), SubmissionStatusActivity.class);
                        intent.putExtra("fragment_name",
                                HomeworkSubmissionStatusFragment.class.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        // Reaching the bottom asks for the next page; loadHomework skips the call when that page
        // has already been requested.
        listView.setOnScrollListener(new ScrollLoadListener(
                true,
                true,
                new EndlessScrollListener() {
                    @Override
                    public void onBottomReached() {
                        loadHomework(true);
                    }
                }));
        if (teacher != null) {
            ImageLoader2.getInstance().display(teacher.getIco(), avatarView, ImageLoader2.ImageType.XT_AVATAR_TEACHER);
        }
        // Falls back to an empty name when no teacher is logged in.
        nameView.setText(teacher != null ? teacher.getName() : "");
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideSoftInput(view.getContext());
                Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
                Bundle bundle = new Bundle();
                // The assign screen gets the teacher id (-1 without a login) and the value 1 under
                // the is-teacher key.
                bundle.putInt("xt_intent_teacher_id", teacherId);
                bundle.putInt("xt_intent_is_teacher", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds detail arguments for the row at position, or returns null when the list is empty;
     * position must be a valid index into progressList.
     */
    private Bundle buildArguments(int position) {
        Bundle bundle = null;
        if (progressList != null && progressList.size() != 0) {
            bundle = new Bundle();
            HomeworkProgress item = progressList.get(position);
            if (teacher != null && teacher.getName() != null) {
                // The title is the first character of the teacher's name plus a fixed suffix; an
                // empty name leaves just the suffix.
                bundle.putString("xt_intent_title",
                        (teacher.getName().length() > 0 ? teacher.getName().substring(0, 1) : "") + "老师的作业");
            }
            if (item.getProgresses() != null && item.getProgresses().size() > 0) {
                // Ids and formatted names are added in the same order, so index i of one list
                // matches index i of the other.
                ArrayList<Integer> classIds = new ArrayList<Integer>();
                ArrayList<String> classNames = new ArrayList<String>();
                for (HomeworkProgress.Progress progress : item.getProgresses()) {
                    classIds.add(progress.getClassId());
                    classNames.add(CommonUtils.formatClassName(
                            progress.getGrade(), progress.getClassnum(), progress.getRepeat()));
                }
                bundle.putIntegerArrayList("xt_intent_class_id_list", classIds);
                bundle.putStringArrayList("xt_intent_class_name_list", classNames);
            }
            // The homework id is always included, even when the item has no class progress.
            bundle.putString("xt_intent_homeworks_id", item.getHomeworksId());
        }
        return bundle;
    }

    /**
     * Fetches one page into a fresh list and merges it when the callback arrives; a refresh
     * replaces progressList, while load-more appends to it.
     */
    public void loadHomework(final boolean loadMore) {
        if (homeworkLoader == null) {
            homeworkLoader = new RequestManager(getActivity(), this);
        }
        if (netClient == null) {
            netClient = new com.solvolix.net.RequestManager(getActivity(), this);
        }
        // loadPage fills this list before calling back, and onResult reads it only after that.
        final List<HomeworkProgress> result = new ArrayList<>();
        // With 15 rows the next page is 15/15+1 = 2; if pageIndex is already 2, page 2 was
        // requested and no rows arrived since, so the call is skipped. If page 2 then brings 7
        // rows, 22/15+1 is still 2, so no further pages are requested.
        if (!loadMore || pageIndex != progressList.size() / pageSize + 1) {
            pageIndex = loadMore ? progressList.size() / pageSize + 1 : 1;
            if (loadMore) {
                // Only load-more shows the blocking spinner, because a refresh already shows the
                // pull header.
                UiHelper.showDefaultLoading(getActivity());
            }
            homeworkLoader.loadPage(teacherId, pageIndex, result, new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int type, String message) {
                    // On success the message string carries the number of class rows each cell
                    // needs.
                    int count = CommonUtils.toIntOrZero(message);
                    if (type == 0) {

                        // The refreshed-list toast appears only when rows were already shown
                        // before the refresh.
                        if (!loadMore) {
                            if (progressList != null && progressList.size() > 0) {
                                ToastUtils.showToast(getActivity(), getString(R.string.xt_has_refreshed_homework_list));
                            }
                            progressList.clear();
                        }
                        progressList.addAll(result);
                        // A holder inflates its class rows once, when it is created, so a larger
                        // count needs a new adapter and new holders; a count that is equal or
                        // smaller fits in the existing rows, and the surplus rows are hidden.
                        if (adapter.getClassCount() < count) {
                            int currentPosition = adapter.getCurrentPosition();
                            adapter = new EverydayAdapter(progressList, count, deleteListener);
                            // Carries the old selection index into the new adapter, shifted by the
                            // number of rows just fetched, before the adapter is attached.
                            adapter.setSelected(listView, currentPosition + result.size());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setClassCount(count);
                            adapter.notifyDataSetChanged();
                        }
                        // After every successful load, a tablet opens the first row in the detail
                        // pane, or clears the pane when the list is empty.
                        if (AppUtils.isTablet(getActivity())) {
                            if (progressList.size() > 0) {
                                Bundle arguments = buildArguments(0);
                                if (arguments != null) {
                                    getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), arguments);
                                }
                            } else {
                                getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null);
                            }
                        }
                        // The empty image follows the list size on success and is always shown on
                        // failure.
                        emptyView.setVisibility(progressList.size() > 0 ? View.GONE : View.VISIBLE);
                    } else {//error or fail
                        emptyView.setVisibility(View.VISIBLE);
                        if (AppUtils.isTablet(getActivity())) {
                            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null);
                        }
                    }
                    if (loadMore) {
                        UiHelper.dismissLoading();
                    }
                    // The header is closed in both branches, so a failed refresh does not leave
                    // the pull view spinning.
                    refreshView.onHeaderRefreshComplete();
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Triggered from each row's delete button with that row's bound position and item.
     */
    private ItemClickListener deleteListener = new ItemClickListener() {

        @Override
        public void onClick(final int position, final HomeworkProgress progress) {
            confirmDialog.showConfirmation(
                    getFragmentManager(),
                    "",
                    getString(R.string.xt_confirmation_delete_homework),
                    new ConfirmationDialog2.Callback() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            UiHelper.showDefaultLoading(getActivity());
                            // The delete request uses netClient, so it is cancelled with the other
                            // requests in onPause.
                            netClient.getFromUrl(
                                    MomentParamsFactory.getInstance().buildDeleteHomework(progress.getHomeworksId()),
                                    Model.class,
                                    new RequestCallback<Model>(getSafeContext()) {
                                        @Override
                                        public void onSuccess(Model model) {
                                            super.onSuccess(model);
                                            UiHelper.dismissLoading();
                                            // Removes by object rather than by index, so the
                                            // stored position is used only to fix the selection
                                            // afterwards.
                                            progressList.remove(progress);
                                            if (progressList.size() == 0) {
                                                // Deleting the last row starts a header refresh
                                                // instead of only updating the adapter.
                                                refreshView.headerRefreshing();
                                            } else {
                                                adapter.notifyDataSetChanged();
                                                // Read after the removal, so it still holds the
                                                // index the highlight had before the delete.
                                                int oldIndex = adapter.getSelectedPosition();
                                                if (AppUtils.isTablet(getActivity())) {
                                                    // If row 3 was selected and row 3 is deleted, row 2
                                                    // opens; deleting row 0 while it is selected opens
                                                    // the new row 0.
                                                    if (oldIndex == position) {//删除了当前选中的项
                                                        if (position - 1 < progressList.size() && position - 1 >= 0) {//跳到上个项
                                                            openHomework(position - 1);
                                                        } else if (position == 0 && progressList.size() > 0) {//这是第一项,打开新的第一项
                                                            openHomework(0);
                                                        } else {//没有项了
                                                            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null, LaunchMode.Replace);
                                                        }
                                                    } else if (oldIndex > position) {
                                                        if (oldIndex - 1 < progressList.size() && oldIndex - 1 >= 0) {
                                                            highlightItem(oldIndex - 1);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    });
        }
    };

    /**
     * Renders each homework as a title bar above one progress row per class, and tracks the
     * highlighted row for tablets.
     */
    private static class EverydayAdapter extends SimpleListAdapter {

        private List<HomeworkProgress> items;
        /**
         * Starts at 0, so the first row counts as selected until setSelected succeeds for another
         * row.
         */
        private int selectedPosition;
        /**
         * The number of class rows each new holder inflates; a value of 0 hides the class section
         * in every cell.
         */
        private int classCount;
        private ItemClickListener clickListener;

        public EverydayAdapter(List<HomeworkProgress> list, int count, ItemClickListener itemClickListener) {
            super(list);
            items = list;
            classCount = count;
            clickListener = itemClickListener;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        public void setClassCount(int classCount) {
            this.classCount = classCount;
        }

        public int getClassCount() {
            return classCount;
        }

        @Override
        public void bindHolder(SimpleListAdapter.ViewHolder holder, int position) {
            bindItem((EverydayViewHolder) holder, position);
        }

        @Override
        public SimpleListAdapter.ViewHolder createHolder(ViewGroup parent) {
            return inflateItemView(parent);
        }

        public EverydayViewHolder inflateItemView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.xt_cell_everyday, parent, false);
            // New holders take the class count that is current at creation time, which is why
            // loadHomework rebuilds the adapter when the count grows.
            EverydayViewHolder holder = new EverydayViewHolder(view, classCount);
            return holder;
        }

        public void bindItem(EverydayViewHolder holder, final int position) {
            HomeworkProgress item = items.get(position);
            List<HomeworkProgress.Progress> progresses = item.getProgresses();
            holder.titleView.setText(items.get(position).getTitle());
            // Cells with no progress data, or an adapter whose count is 0, collapse to the title
            // bar and use the background drawn without classes.
            if (progresses == null || progresses.size() == 0 || classCount == 0) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleLayout.setBackgroundResource(R.drawable.xt_selector_homework_everything_title_without_class);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setBackgroundResource(R.drawable.xt_selector_homework_everything_title);
                // Iterates over the inflated rows, not over the data: with 3 rows and 2 classes
                // the third row is hidden, and with 2 rows any third class is not shown.
                for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
                    View view = holder.contentLayout.getChildAt(i);
                    if (progresses == null || i >= progresses.size()) {
                        view.setVisibility(View.GONE);
                    } else {
                        HomeworkProgress.Progress progress = progresses.get(i);
                        TextView classNameTxtView = (TextView) view.findViewById(R.id.xtcelleverydayclassClassTxtView);
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.xtcelleverydayProgressBar);
                        TextView progressTxtView = (TextView) view.findViewById(R.id.xtcelleverydayclassCountTxtView);
                        classNameTxtView.setText(CommonUtils.formatClassName(
                                progress.getGrade(),
                                progress.getClassnum(),
                                progress.getRepeat()));
                        // Percentage of finished submissions, for example 12 of 40 gives 0.3 * 100
                        // = 30.
                        progressBar.setProgress((int) (((float) progress.getFinishednum() / progress.getTotalnum()) * 100));
                        progressTxtView.setText(progress.getFinishednum() + "/" + progress.getTotalnum());
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Only tablets show the activated highlight, because on phones a tap opens a new
            // activity instead.
            if (AppUtils.isTablet(holder.titleView.getContext())) {
                holder.titleLayout.setActivated(selectedPosition == position);
                holder.contentLayout.setActivated(selectedPosition == position);
            }
            // The listener captures the position this cell was bound with, and the listener is
            // replaced each time the cell is bound again.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideSoftInput(v.getContext());
                    if (clickListener != null) {
                        clickListener.onClick(position, items.get(position));
                    }
                }
            });
        }

        public int getCurrentPosition() {
            return selectedPosition;
        }

        /**
         * Updates highlight views directly instead of notifying the adapter; rows that are off
         * screen are restyled by bindItem when they scroll back into view.
         */
        public void setSelected(AdapterView<?> parent, int position) {
            if (selectedPosition != position) {
                int first = parent.getFirstVisiblePosition();
                int last = parent.getLastVisiblePosition();
                if (selectedPosition >= first && selectedPosition <= last) {
                    // Converts the adapter position to a child index, for example a selection at 5
                    // with the first visible row at 3 gives child 2.
                    EverydayViewHolder holder = (EverydayViewHolder) parent.getChildAt(selectedPosition - first).getTag();
                    holder.titleLayout.setActivated(false);
                    holder.contentLayout.setActivated(false);
                }
                // If the target row is off screen the old highlight is still cleared, but
                // selectedPosition keeps its old value.
                if (position >= first && position <= last) {
                    selectedPosition = position;
                    EverydayViewHolder holder = (EverydayViewHolder) parent.getChildAt(selectedPosition - first).getTag();
                    holder.titleLayout.setActivated(true);
                    holder.contentLayout.setActivated(true);
                }
            }
        }
    }

    /**
     * Keeps the cell views, plus a class section that holds the requested number of class rows
     * from the moment it is built.
     */
    private static class EverydayViewHolder extends SimpleListAdapter.ViewHolder {
        RelativeLayout titleLayout;
        LinearLayout contentLayout;
        TextView titleView;
        ImageButton deleteButton;

        public EverydayViewHolder(View v, int classCount) {
            super(v);
            titleLayout = (RelativeLayout) v.findViewById(R.id.xtcelleverydayTitleRLayout);
            titleView = (TextView) v.findViewById(R.id.xtcelleverydayTitleTxtView);
            deleteButton = (ImageButton) v.findViewById(R.id.xtcelleverydayDelBtn);
            contentLayout = (LinearLayout) v.findViewById(R.id.xtcelleverydayContentLLayout);
            // Each row is a separate class progress line that bindItem fills in or hides later.
            for (int i = 0; i < classCount; i++) {
                contentLayout.addView(LayoutInflater.from(v.getContext())
                        .inflate(R.layout.xt_cell_everyday_class, contentLayout, false));
            }
        }
    }

    /**
     * Reports a delete tap with the row position and the item shown in that row.
     */
    private interface ItemClickListener {
        void onClick(int position, HomeworkProgress item);
    }
}
