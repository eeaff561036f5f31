/*
 * Data for one ordinary moment, the kind MomentAdapter shows as a regular row: author, publish
 * time, text, image paths, optional composition, comments and likers, plus liked, collected,
 * deleted and followed flags. The adapter flips liked and collected and replaces likedUsers in
 * place after successful server calls, then refreshes the row from these fields. The list getters
 * return the stored lists themselves, not copies, so a caller's edits to them change the moment.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

public class CommonMoment extends Moment {
    private int id;
    private int momentType;
    private String publishTime;
    private boolean collected;
    private boolean deleted;
    /**
     * May be null; the adapter then shows an empty name and blank avatar.
     */
    private UserInfoInMoment userInfoInMoment;
    private String momentText;
    /**
     * Null is allowed and treated as no images.
     */
    private List<String> images;
    private CompositionInfo compositionInfo;
    private boolean liked;
    /**
     * May be null until the first local like, when the adapter stores a new list here.
     */
    private List<UserInfoInMoment> likedUsers;
    private boolean followed;

    public void setId(int id) {
        this.id = id;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setUserInfoInMoment(UserInfoInMoment userInfoInMoment) {
        this.userInfoInMoment = userInfoInMoment;
    }

    public void setMomentText(String momentText) {
        this.momentText = momentText;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setCompositionInfo(CompositionInfo compositionInfo) {
        this.compositionInfo = compositionInfo;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikedUsers(List<UserInfoInMoment> likedUsers) {
        this.likedUsers = likedUsers;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /** 动态的一条评论 */
    public static class Comments implements java.io.Serializable {
        /**
         * The adapter reads only this user's name and commentContent, so the user must be set for
         * any comment that is shown.
         */
        private UserInfoInMoment commentUser;
        private int commentId;
        private String commentContent;
        private String commentTime;

        public void setCommentUser(UserInfoInMoment commentUser) {
            this.commentUser = commentUser;
        }

        public UserInfoInMoment getCommentUser() {
            return commentUser;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }
    }
    /**
     * Shown in list order; null or empty hides the comment line.
     */
    private List<Comments> comments;

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public int getId() {
        return id;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public boolean isCollected() {
        return collected;
    }

    public UserInfoInMoment getUserInfoInMoment() {
        return userInfoInMoment;
    }

    public String getMomentText() {
        return momentText;
    }

    public List<String> getImages() {
        return images;
    }

    public boolean isLiked() {
        return liked;
    }

    public List<UserInfoInMoment> getLikedUsers() {
        return likedUsers;
    }

    public List<Comments> getComments() {
        return comments;
    }
}
