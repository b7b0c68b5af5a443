package com.BriraRio.neuapps.API.Widget.PIM;

/**
 * JIL Widget.PIM.TaskItem (tasks are not stored by this engine).
 */
public class TaskItem {
    public String taskId;
    public String taskName;
    public String taskNotes;
}
