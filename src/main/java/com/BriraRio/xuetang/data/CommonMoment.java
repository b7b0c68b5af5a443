package com.BriraRio.xuetang.data;

import java.util.List;

/**
 * 班级圈动态.
 */
public class CommonMoment extends Moment {
    private int id;
    private int momentType;
    private String publishTime;
    private String momentText;
    private List<String> images;
    private boolean collected;
    private boolean deleted;
    private boolean followed;
    private boolean liked;
    private UserInfoInMoment userInfoInMoment;
    private CompositionInfo compositionInfo;
    private List<UserInfoInMoment> likedUsers;
    private List<Comments> comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMomentType() {
        return momentType;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getMomentText() {
        return momentText;
    }

    public void setMomentText(String momentText) {
        this.momentText = momentText;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public UserInfoInMoment getUserInfoInMoment() {
        return userInfoInMoment;
    }

    public void setUserInfoInMoment(UserInfoInMoment userInfoInMoment) {
        this.userInfoInMoment = userInfoInMoment;
    }

    public CompositionInfo getCompositionInfo() {
        return compositionInfo;
    }

    public void setCompositionInfo(CompositionInfo compositionInfo) {
        this.compositionInfo = compositionInfo;
    }

    public List<UserInfoInMoment> getLikedUsers() {
        return likedUsers;
    }

    public void setLikedUsers(List<UserInfoInMoment> likedUsers) {
        this.likedUsers = likedUsers;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    /** 动态下的评论. */
    public static class Comments implements java.io.Serializable {
        private int commentId;
        private String commentContent;
        private String commentTime;
        private UserInfoInMoment commentUser;

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }

        public UserInfoInMoment getCommentUser() {
            return commentUser;
        }

        public void setCommentUser(UserInfoInMoment commentUser) {
            this.commentUser = commentUser;
        }
    }
}
