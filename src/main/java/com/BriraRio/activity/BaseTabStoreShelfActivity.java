/*
 * On every resume, this resets download queues. It collects the active non-local queues plus the
 * state-2 queues whose location is not 1. Each one is set to 0 percent, state 2 and location 1,
 * then saved. Its book's local file path is then rebuilt for the queue's type and saved too.
 * restored turns true whenever this pass runs, including when no queues are found.
 */
package com.BriraRio.activity;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabStoreShelfActivity extends BaseTabActivity {
    // 下载队列是否已被重置
    protected boolean restored=false;
    @Override
    protected void onResume() {
        super.onResume();
        resetDownloadQueues();
    }

    /**
     * 重置下载队列的进度、状态与位置
     */
    private void resetDownloadQueues() {
        BookDao dao=new BookDao(getApplicationContext());
        List<DownloadQueue> queues=dao.getActiveNonLocalDownloadQueues();
        // Only state-2 queues with a location other than 1 are added, so queues already at
        // location 1 are not reset again.
        List<DownloadQueue> completedQueue=dao.getDownloadQueuesByState(2);
        List<DownloadQueue> completedOnlineQueue=new ArrayList<>();
        for (DownloadQueue queue :
                completedQueue) {
            if (queue.getLocation() != 1) {
                completedOnlineQueue.add(queue);
            }
        }
        queues.addAll(completedOnlineQueue);
        if (queues != null) {
            restored=true;
            for (DownloadQueue queue:queues){
                queue.setCompletePercent(0);
                queue.setState(2);
                queue.setLocation(1);
                int bookType=queue.getType();
                dao.saveDownloadQueue(queue);

                // The new local path drops the last character of the type's path and appends that
                // type's extension; for example, a 10-character path keeps its first 9 characters
                // before the extension is added.
                Book book=dao.getBookById(queue.getBookid());
                // 本地路径：类型路径去掉最后一个字符后拼接该类型的扩展名
                book.setFilePathLocal(book.getFilePathByType(bookType).substring(0,book.getFilePathByType(bookType).length()-1)+book.getExtByType(bookType));
                dao.saveBook(book);
            }
        }
    }
}
