package com.BriraRio.data;

/**
 * Page count of one chapter of an epub book at the current layout (stored through xUtils DbUtils).
 */
public class EpubPageInfo {
    private int id;
    private int bookId;
    private int chapterNum;
    private int pageNum;
    private boolean updated;

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isUpdate() {
        return updated;
    }

    public void setUpdate(boolean update) {
        this.updated = update;
    }
}
