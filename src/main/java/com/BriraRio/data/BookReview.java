/*
 * Model for a review listing: the comment list, a total score, a five-score ratio kept as text and
 * a timestamp. Only the ratio has a setter.
 */
package com.BriraRio.data;

import java.util.List;

public class BookReview extends Model {
    private List<CommentModel> comments;
    private int totalScore;
    private String fiveScoreRatio;
    private String timestamp;

    public int getTotalScore() {
        return totalScore;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getScoreRatio() {
        return fiveScoreRatio;
    }

    public void setScoreRatio(String fiveScoreRatio) {
        this.fiveScoreRatio = fiveScoreRatio;
    }
}
