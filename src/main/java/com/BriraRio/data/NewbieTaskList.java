/*
 * A task entry that also carries a nested list of tasks, read from either a task key or a tasklist
 * key.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 任务列表 model
 */

public class NewbieTaskList extends NewbieTask {
    @SerializedName(value = "task", alternate = "tasklist")
    private List<NewbieTask> tasklist;

    public List<NewbieTask> getTaskList() {
        return tasklist;
    }

    public void setTaskList(List<NewbieTask> taskList) {
        this.tasklist = taskList;
    }
}
