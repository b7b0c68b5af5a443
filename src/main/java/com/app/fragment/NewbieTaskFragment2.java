/*
 * Loads the signed-in user's newbie tasks from the server, shows them in the grid, and reacts to
 * taps by task state: state "1" starts the task, "2" claims its bonus, and "3" is done. loadTasks
 * reuses the cached list when the user is unchanged and needsReload is false; otherwise it fetches
 * again. For type "3" tasks it moves them to state "2" once notification permission is granted,
 * and reports that. A type "1" bonus is claimed only after the share screen returns the task
 * through request code 0; other types claim at once.
 */
package com.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.R;
import com.BriraRio.activity.ShareAppActivity;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.activity.TaskIllustrateActivity;
import com.BriraRio.data.Model;
import com.BriraRio.data.NewbieTask;
import com.BriraRio.data.NewbieTaskList;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.DialogHelper;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppRouter;
import com.book.utils.AppUtils;
import com.book.utils.NotificationPermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class NewbieTaskFragment2 extends BaseTaskListFragment {

    final private int pageOffset = 0;
    /**
     * Extra key under which the task goes to the share screen and comes back in onActivityResult.
     */
    final private String taskKey = "task";

    private TaskAdapter taskAdapter;
    /**
     * Starts true so the first load always fetches. It is set true again after opening settings,
     * so the next visible load refetches. It is set false once a type "3" task arrives already in
     * state "3".
     */
    private boolean needsReload = true;

    private ClickListener itemClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            // The adapter stores each item's position as the tag of its tapped view. The bounds
            // check guards against a list that was replaced after that view was bound.
            int index = (int) v.getTag();
            if (index < taskList.getTaskList().size() && index >= 0) {
                final NewbieTask task = taskList.getTaskList().get(index);

                if (task.getState() != null) {
                    // Signed-out users go to sign-in with request code 16, and onActivityResult
                    // handles the result.
                    if (AppUtils.needsSignIn(v.getContext(), getCurrentUser())) {
                        Intent intent = new Intent(v.getContext(), SignInActivity.class);
                        intent.putExtra("open_from", "");
                        startActivityForResult(intent, 16);
                    } else {
                        switch (task.getState()) {
                            case "1":
                                AnalyticsUtils.trackEvent(v.getContext(),
                                        task.getTaskId() + task.getTitle(), "");

                                // A type "3" task is done by changing a system setting. So this
                                // opens the app settings and flags a refetch for when the page is
                                // next shown.
                                if (task.getTaskType().equals("3")) {
                                    AppRouter.openAppSettings(getSafeContext());
                                    needsReload = true;
                                } else {
                                    Intent intent = new Intent(getSafeContext(), TaskIllustrateActivity.class);
                                    intent.putExtra("new_task", task);
                                    startActivity(intent);
                                }
                                break;
                            case "2": {
                                // State "2" means the bonus is ready to claim.
                                completeTask(task);
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The share screen hands back the task it was given; claimTaskReward does
                    // nothing when it is null.
                    NewbieTask task = (NewbieTask) intent.getSerializableExtra(taskKey);
                    claimTaskReward(task);
                }
                break;
            case 16:
                // Only these three sign-in result codes reload the list; any other result leaves
                // it as it is.
                switch (resultCode) {
                    case 4097:
                    case 4099:
                    case 4100:
                        loadTasks();
                        break;
                }
                break;
        }
    }

    @Override
    protected void loadTasks() {
        boolean userHasChanged;
        // When no user was cached, the load always counts as a user change.
        if (getCurrentUser() == null) {
            loadCurrentUser();
            userHasChanged = true;
        } else {
            int preUserId = getCurrentUser().getUserId();
            // A reloaded user that is null, or that has a different id from the cached one, counts
            // as a change.
            userHasChanged = loadCurrentUser() == null || preUserId != loadCurrentUser().getUserId();
        }

        // The cached list is reused only when the user is the same, the list is non-empty and no
        // reload is pending.
        if (!userHasChanged && taskList != null &&
                taskList.getTaskList() != null && taskList.getTaskList().size() > 0 && !needsReload) {
            showTasks();
            return;
        }

        // The list is emptied before requesting, so taps and the span lookup see an empty list
        // rather than stale tasks. With no signed-in user, nothing is requested and the list stays
        // empty.
        taskList = new NewbieTaskList();
        taskList.setTaskList(new ArrayList<NewbieTask>());

        if (getCurrentUser() != null) {
            if (taskAdapter != null) {
                // Detaches taps while the request is in flight. showTasks attaches the listener
                // again when the data arrives.
                taskAdapter.setClickListener(null);
            }
            getRequestManager().request(1,
                    Urls.NEWBIE_TASKS,
                    RequestParams.buildUserIdMap(getCurrentUser().getUserId()),
                    NewbieTaskList.class, new RequestCallback<NewbieTaskList>(getSafeContext()) {
                        @Override
                        public void onSuccess(NewbieTaskList data) {
                            super.onSuccess(data);

                            if (data != null && data.getTaskList() != null) {
                                taskList = data;
                                showTasks();

                                // A type "3" task that is not yet done becomes state "2" locally
                                // once notification permission is granted, and the server is told.
                                for (int i = 0; i < taskList.getTaskList().size(); i++) {
                                    NewbieTask task = taskList.getTaskList().get(i);
                                    if (task.getTaskType().equals("3")) {
                                        if (!"3".equals(task.getState())) {
                                            if (NotificationPermissionUtil.isGranted(getSafeContext())) {
                                                task.setState("2");
                                                reportShareTask();
                                            }
                                        } else {
                                            needsReload = false;
                                        }
                                    }
                                }
                            }
                        }
                    }.setStatusView(getLoadingView()));
        }
    }

    private void showTasks() {
        // A new adapter is built on the first show or when the RecyclerView has no adapter.
        // Otherwise the existing adapter gets the new list and its listener back.
        if (taskAdapter == null || recyclerView.getAdapter() == null) {
            int windowWidth = this.getActivity().getWindow().getAttributes().width;
            if (getArguments() != null) {
                windowWidth = getArguments().getInt("window_width", windowWidth);
            }

            int gridColumnNumber = getResources().getInteger(R.integer.task_num_columes);
            // Each cell is the window width divided by the column count. For example, a
            // window_width of 1080 with 3 columns gives cells 360 wide.
            int suitableWidth = windowWidth / gridColumnNumber;
            taskAdapter = new TaskAdapter(taskList.getTaskList(), suitableWidth, itemClickListener);
            recyclerView.setAdapter(taskAdapter);
        } else {
            taskAdapter.setClickListener(itemClickListener);
            taskAdapter.setTasks(taskList.getTaskList());
        }
    }

    private void reportShareTask() {
        if (getCurrentUser() != null) {
            // Sends the user id with "3" to the task-state endpoint. Errors show no toast and the
            // response is not used.
            getRequestManager().request(1,
                    Urls.UPDATE_TASK_STATE,
                    RequestParams.buildTaskStatusParams(getCurrentUser().getUserId(), "3"),
                    Model.class, new RequestCallback(getSafeContext()).setShowErrorToast(false));
        }
    }

    private void completeTask(final NewbieTask task) {
        if (getCurrentUser() != null) {
            if (task.getTaskType().equals("1")) { // sign in task
                // The dialog's click opens the share screen with request code 0. The bonus is
                // claimed only when that screen returns OK together with the task.
                DialogHelper.show(getSafeContext(), "", getString(R.string.newbie_task_bonus_congratulations_signin, task.getBonus()), "",
                        new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                Intent intent = new Intent(getSafeContext(), ShareAppActivity.class);
                                intent.putExtra(ShareAppActivity.fromPage, getPageName());
                                intent.putExtra(taskKey, task);
                                startActivityForResult(intent, 0);
                            }
                        });
            } else {
                // Other task types claim at once and show the congratulation without waiting for
                // the server's reply.
                claimTaskReward(task);
                DialogHelper.show(getSafeContext(), "",
                        getString(R.string.newbie_task_bonus_congratulations_search, task.getBonus()),
                        "", null);
            }
        }
    }

    private void claimTaskReward(final NewbieTask task) {
        if (getCurrentUser() != null && task != null) {
            getRequestManager().request(1,
                    Urls.RECEIVE_TASK_BONUS,
                    RequestParams.buildTaskStringParams(getCurrentUser().getUserId(), task.getTaskId()),
                    Model.class,
                    new RequestCallback<Model>(getSafeContext()) {
                        @Override
                        public void onSuccess(Model data) {
                            super.onSuccess(data);

                            // Marks every task with the matching id as done locally instead of
                            // refetching, then redraws the grid.
                            for (NewbieTask t : taskList.getTaskList()) {
                                if (t.getTaskId().equals(task.getTaskId())) {
                                    t.setState("3");
                                }
                            }
                            taskAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        return "";
    }

    /**
     * Binds each task's title, content, award and state button. The tapped view's tag holds the
     * item's position for itemClickListener.
     */
    private static class TaskAdapter extends com.BriraRio.adapter.TaskAdapter<NewbieTask> {

        private ClickListener clickListener;

        public TaskAdapter(List<NewbieTask> tasks, int cellWidth, ClickListener listener) {
            super(tasks, cellWidth);
            clickListener = listener;
        }

        public void setClickListener(ClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void bindTask(TaskViewHolder holder, int position) {
            holder.titleView.setText(getTasks().get(position).getTitle());
            holder.descriptionView.setText(getTasks().get(position).getContent());
            holder.bgImage.setTag(position);
            // Reset on every bind because holders are recycled. Only states "1" and "2" make the
            // view clickable again.
            holder.bgImage.setClickable(false);

            NewbieTask task = getTasks().get(position);
            // Only these two award types set the award icon and the bonus text.
            switch (task.getAwardType()) {
                case "_credits": {
                    holder.bonusIconView.setImageResource(R.drawable.ic_task_award_credit);
                    holder.bonusView.setText(getTasks().get(position).getBonus());
                }
                break;
                case "_vip": {
                    holder.bonusIconView.setImageResource(R.drawable.ic_task_award_vip);
                    holder.bonusView.setText(getTasks().get(position).getBonus());
                }
                break;
            }

            String state = task.getState();
            // A null state sets no status background and leaves the view unclickable.
            if (state != null) {
                switch (state) {
                    case "1": {
                        holder.statusView.setBackgroundResource(R.drawable.btn_task_do);
                        holder.bgImage.setClickable(true);
                        holder.bgImage.setOnClickListener(clickListener);
                    }
                    break;
                    case "3": {
                        holder.statusView.setBackgroundResource(R.drawable.btn_task_done);
                        holder.bgImage.setClickable(false);
                    }
                    break;
                    case "2": {
                        holder.statusView.setBackgroundResource(R.drawable.btn_task_bouns);
                        holder.bgImage.setClickable(true);
                        holder.bgImage.setOnClickListener(clickListener);
                    }
                    break;
                }
            }
        }
    }
}
