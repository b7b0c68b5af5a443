package com.BriraRio.data;

/**
 * 下载状态(本地表DownloadState).
 */
public class DownloadState {
    private int id = -1;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
