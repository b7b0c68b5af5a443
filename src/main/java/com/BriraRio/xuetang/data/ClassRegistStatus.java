package com.BriraRio.xuetang.data;

import com.BriraRio.data.Model;
import com.google.gson.annotations.SerializedName;

/**
 * 班级是否允许学生加入.
 */
public class ClassRegistStatus extends Model {
    @SerializedName("regist_status")
    private int registStatus;

    public int getRegistStatus() {
        return registStatus;
    }
}
