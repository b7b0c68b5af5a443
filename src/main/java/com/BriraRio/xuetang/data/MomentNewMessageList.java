package com.BriraRio.xuetang.data;

import com.BriraRio.data.Model;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 班级圈新消息列表.
 */
public class MomentNewMessageList extends Model {
    private String timestamp;
    @SerializedName("news_info")
    private List<MomentNewMessage> newsInfo;

    public String getTimestamp() {
        return timestamp;
    }

    public List<MomentNewMessage> getNewsInfo() {
        return newsInfo;
    }
}
