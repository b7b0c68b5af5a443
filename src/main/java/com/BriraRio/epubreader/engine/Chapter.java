/*
 * Describes one chapter of an EPUB spine with a cached page count, and provides ChapterPosition, a
 * chapter-and-page cursor for moving through a book. ChapterPosition reads the chapter list from
 * the EpubKernel singleton on every call, so its results depend on that shared list and on each
 * chapter's count having been set through setPageCount. getNextPosition and getPrePosition compute
 * a neighbour without moving; goNext and goPre apply it, and isLastPage builds on getNextPosition.
 */
package com.BriraRio.epubreader.engine;

import com.book.utils.Logger;

import java.util.List;

public class Chapter {
    private String spinePath;
    private String name;
    private String href;

    /**
     * Starts at -1 and is put back there by resetPageData; getNextPosition treats any value of
     * zero or less as having no pages to step through.
     */
    private int pageCount = -1;

    public Chapter(String spinePath, String name, String href) {
        this.spinePath = spinePath;
        this.name = name;
        this.href = href;
    }

    public String getName() {
        return name;
    }

    public String getSpinePath() {
        return spinePath;
    }

    public String getHref() {
        return href;
    }

    public void resetPageData() {
        pageCount = -1;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public static class ChapterPosition {
        public int chapterIndex = 0;
        public int pageIndex = 0;
        public boolean isSuccess = true;

        public ChapterPosition() {
        }

        public ChapterPosition(int chapter, int page) {
            chapterIndex = chapter;
            pageIndex = page;
        }

        public boolean isFirstPage() {
            if (chapterIndex == 0 && pageIndex == 0)
                return true;
            else
                return false;
        }

        /**
         * Checks the next position only on the last chapter or past it. Example: three chapters,
         * chapterIndex 2, pageCount 5, pageIndex 4 gives no next position, so this is true; an
         * unpaginated last chapter also gives true.
         */
        public boolean isLastPage() {
            int totalChapter = EpubKernel.getInstance().getTotalChapter();
            if (chapterIndex >= totalChapter - 1) {
                ChapterPosition nextPosition = getNextPosition();
                if (nextPosition == null)
                    return true;
                else
                    return false;
            } else
                return false;
        }

        /**
         * Copies only the chapter and page indices from the result, not its isSuccess; returns
         * false and leaves the cursor unchanged when there is no previous position.
         */
        public boolean goPre() {
            boolean isSuccess = false;
            ChapterPosition position = getPrePosition();
            if (position != null) {
                Logger.debug("pager", "goPre ch:" + chapterIndex + " page:" + pageIndex +
                        " ----> " + "ch:" + position.chapterIndex + " page:" + position.pageIndex);
                chapterIndex = position.chapterIndex;
                pageIndex = position.pageIndex;
                isSuccess = true;
            }
            return isSuccess;
        }

        public boolean goNext() {
            boolean isSuccess = false;
            ChapterPosition position = getNextPosition();
            if (position != null) {
                Logger.debug("pager", "goNext ch:" + chapterIndex + " page:" + pageIndex +
                        " ----> " + "ch:" + position.chapterIndex + " page:" + position.pageIndex);
                chapterIndex = position.chapterIndex;
                pageIndex = position.pageIndex;
                isSuccess = true;
            }
            return isSuccess;
        }

        /**
         * Returns null when the index is outside the list, when the current chapter has no counted
         * pages, or on the last page of the last chapter.
         */
        public ChapterPosition getNextPosition() {
            ChapterPosition nextPosition = null;
            List<Chapter> chapterList = EpubKernel.getInstance().getChapterList();
            if (chapterIndex < 0 || chapterIndex >= chapterList.size())
                return nextPosition;
            nextPosition = new ChapterPosition();
            Chapter tmpChapter = chapterList.get(chapterIndex);
            int currentChapterPageCount = tmpChapter.getPageCount();
            if (currentChapterPageCount <= 0) {
                nextPosition = null;
            } else if (pageIndex >= --currentChapterPageCount) {
                if (chapterIndex < (chapterList.size() - 1)) {
                    nextPosition.chapterIndex = chapterIndex + 1;
                    nextPosition.pageIndex = 0;
                } else {
                    nextPosition = null;
                }
            } else {
                nextPosition.chapterIndex = chapterIndex;
                nextPosition.pageIndex = pageIndex + 1;
            }
            return nextPosition;
        }

        public ChapterPosition getPrePosition() {
            ChapterPosition prePosition = null;
            List<Chapter> chapterList = EpubKernel.getInstance().getChapterList();
            if (chapterIndex < 0 || chapterIndex >= chapterList.size())
                return prePosition;
            prePosition = new ChapterPosition();
            // Stepping back from page 0 lands on the previous chapter's last page, e.g. page 4
            // when it has 5 pages; from chapter 0 there is nothing before, so null is returned.
            if (pageIndex == 0) {
                if (chapterIndex <= 0)
                    return null;
                prePosition.chapterIndex = chapterIndex - 1;
                prePosition.pageIndex = 0;
                int pageCount = chapterList.get(prePosition.chapterIndex).getPageCount();
                if (pageCount <= 0) {
                    // -1 means the previous chapter has not been paginated yet
                    if (pageCount == -1)
                        prePosition.isSuccess = false;
                    else
                        prePosition.isSuccess = true;
                    prePosition.pageIndex = 0;
                } else {
                    prePosition.pageIndex = pageCount - 1;
                }
            } else {
                prePosition.chapterIndex = chapterIndex;
                prePosition.pageIndex = pageIndex - 1;
            }
            return prePosition;
        }
    }
}
