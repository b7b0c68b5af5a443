package com.BriraRio.data;

/**
 * 意见反馈聊天记录(本地表ChatModel).
 */
public class ChatModel {
    private int id = -1;
    private String userid;
    private String username;
    private String admin_id;
    private String content;
    private String addtime;
    private int isTwoDisensionCode;
    private int isShowTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getIsTwoDisensionCode() {
        return isTwoDisensionCode;
    }

    public void setIsTwoDisensionCode(int isTwoDisensionCode) {
        this.isTwoDisensionCode = isTwoDisensionCode;
    }

    public int getIsShowTime() {
        return isShowTime;
    }

    public void setIsShowTime(int isShowTime) {
        this.isShowTime = isShowTime;
    }
}
