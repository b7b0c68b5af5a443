/*
 * Shows a task list as a grid and asks subclasses to load tasks whenever the page becomes visible.
 * onViewCreated builds the grid from the column-count resource. setUserVisibleHint calls loadTasks
 * when the page turns visible, and onResume replays that hint so a page that is already visible
 * reloads on each resume.
 */
package com.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;
import com.BriraRio.data.NewbieTaskList;

public abstract class BaseTaskListFragment extends BaseFragment {

    /**
     * Subclasses must assign this before the grid lays out any item, because the span lookup reads
     * its size.
     */
    protected NewbieTaskList taskList;
    protected RecyclerView recyclerView;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_newbie_task, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.fntListView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getSafeContext(),
                getSafeContext().getResources().getInteger(R.integer.task_num_columes));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position equal to the task count, one past the last task, fills the whole
                // row. Every other position takes one column. For example, with 4 tasks and 3
                // columns, position 4 spans all 3 columns.
                if (position == taskList.getTaskList().size()) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadTasks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the visible hint so that a page already shown also runs loadTasks each time the
        // fragment resumes.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    protected abstract void loadTasks();
}
