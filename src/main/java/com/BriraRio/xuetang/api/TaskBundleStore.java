package com.BriraRio.xuetang.api;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * 上传任务的状态表: 每个任务一个Bundle, 以任务id存取(例如取消标记"cancel").
 */
public class TaskBundleStore {

    private static TaskBundleStore instance;

    private final SparseArray<Bundle> tasks = new SparseArray<Bundle>();
    private int nextId = 1;

    public static synchronized TaskBundleStore getInstance() {
        if (instance == null) {
            instance = new TaskBundleStore();
        }
        return instance;
    }

    /** 登记任务, 返回任务id */
    public synchronized int add(Bundle bundle) {
        int id = nextId++;
        tasks.put(id, bundle);
        return id;
    }

    public synchronized Bundle get(int id) {
        return tasks.get(id);
    }

    public synchronized void remove(int id) {
        tasks.remove(id);
    }
}
