/*
 * Background service that handles reader events sent as Intents, choosing the work from an integer
 * "type" extra, and then returns the default start result. Type 0 records a page turn: shop,
 * series, book, chapter, page and the current time are joined with a separator and stored through
 * ConfigPrefs, and the shop id comes from the book's publisher when none is given. Type 1 stops
 * the eyesight timer and logs an exit-reading event. Type 2 looks up the book and logs an
 * analytics event named by the "key" extra. Type 3 opens the share screen filled in with the
 * book's name, image and description.
 */
package com.bookstore.onlineupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.BriraRio.activity.SharePlatformActivity;
import com.daldaro.app.AppSettings;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.Goods;
import com.book.utils.AnalyticsUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ConfigPrefs;
import com.book.utils.Constants2;
import com.book.utils.Logger;
import com.book.utils.ToastUtils;

public class BookStatisticPageReadTimeService extends Service {
    private final static String TAG = "BookStatisticPageReadTimeService";
    private final static int TYPE_EXIT_READING = 1;
    private final static int TYPE_BOOK_INFO = 2;
    private final static int TYPE_SHARE = 3;

    @Override
    public IBinder onBind(Intent intents) {
        // Returning null makes the service unbindable, so it is reached only through started
        // Intents.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(final Intent intents, int flags, int startId) {
        // A null intent is passed straight to the default handler and no work is done.
        if (intents == null) {
            return super.onStartCommand(intents, flags, startId);
        }

        // A missing "type" defaults to 0, which is page-turn recording; unknown values fall
        // through to default and do nothing.
        switch (intents.getIntExtra("type", 0)) {

            case 0: {
                // 记录翻页阅读时间
                int shopId = intents.getIntExtra("shop_id", -1);
                int seriesId = intents.getIntExtra("series_id", -1);
                String bookId = intents.getStringExtra("book_id");
                long chapterIndex = intents.getLongExtra("chapterIndex", 0);
                long pageIndex = intents.getLongExtra("pageIndex", 1);
                // When no shop id is sent, book_id must be a numeric string, since parseInt throws
                // on null or other text; if no goods row matches, the shop id stays -1.
                if (shopId == -1) {
                    Goods goods = new BookDao(this.getApplicationContext())
                            .getGoodsById(Integer.parseInt(bookId));
                    if (goods != null) {
                        shopId = goods.getPublisherId();
                    }
                }
                // For example, shop 5, series -1, book "12", chapter 3 and page 7 give "5", "-1",
                // "12", "3", "7" and the current milliseconds, joined by the separator.
                String record = shopId + Constants2.SEPARATOR + seriesId + Constants2.SEPARATOR + bookId
                        + Constants2.SEPARATOR + chapterIndex + Constants2.SEPARATOR + pageIndex
                        + Constants2.SEPARATOR + System.currentTimeMillis();
                ConfigPrefs.updateTurnToPage(this.getApplicationContext(), record, true);

                break;
            }
            case TYPE_EXIT_READING: {
                // The timer is stopped before anything else, so it stops even if logging the event
                // fails afterwards.
                BookDownloadHelper.stopEyesightTimer(this.getApplicationContext());

                String bookId = intents.getStringExtra("book_id");
                long chapterIndex = intents.getLongExtra("chapterIndex", 0);
                long pageIndex = intents.getLongExtra("pageIndex", 1);
                // Missing chapter and page values are logged as 0 and 1, the defaults read above.
                AnalyticsUtils.trackEvent(this, "退出阅读引擎",
                        String.format("书籍ID：【%s】章节：【%s】页码：【%s】", bookId, chapterIndex,
                                pageIndex));

                break;
            }
            case TYPE_BOOK_INFO: {
                String key = intents.getStringExtra("key");
                Logger.d("zhangsan data", "zhangsan data：" + key);
                // Integer.valueOf throws NumberFormatException when book_id is missing or not
                // numeric.
                int bookId = Integer.valueOf(intents.getStringExtra("book_id"));

                // 获取书籍名
                BookDao bookDao = new BookDao(this);
                // When the book is not found, only an error is logged and no analytics event is
                // sent.
                Book book = bookDao.getBookWithSeries(bookId);
                if (book != null) {
                    Logger.d("zhangsan data", "zhangsan data：" + key + " " + book.getName());
                    AnalyticsUtils.trackEvent(this, key, String.format("书籍名称：【%s】书籍ID：【%s】",
                            book.getName(), bookId));
                } else {
                    Logger.e(TAG, "没有从数据库中获取到书籍信息");
                }

                break;
            }
            case TYPE_SHARE: {
                // For this one channel, sharing is refused with a toast before any extras are
                // read.
                if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
                    ToastUtils.show(this, "当前平台不支持分享！");
                    break;
                }

                int bookId = Integer.valueOf(intents.getStringExtra("book_id"));
                int orientation = 0;
                // The "orientation" extra must be present; "1" selects 1 and any other string
                // selects 0.
                if (intents.getStringExtra("orientation").equals("1")) {
                    orientation = 1;
                }

                BookDao bookDao = new BookDao(this);
                Book book = bookDao.getBookWithSeries(bookId);
                if (book != null) {
                    // The book description with a trailing space becomes the default share
                    // summary.
                    String tmp = book.getDesc() + " ";

                    Intent shareIntent = new Intent(this, SharePlatformActivity.class);
                    shareIntent.putExtra("share_type", 2);
                    shareIntent.putExtra("share_host_activity", "BookEngine");
                    shareIntent.putExtra("orientation", orientation);
                    shareIntent.putExtra("fullscreen", true);
                    shareIntent.putExtra("book_id", bookId);

                    // 使用书籍名称作为默认分享的标题
                    shareIntent.putExtra("share_title", book.getName());
                    // 使用书籍图片作为默认分享图标
                    shareIntent.putExtra("share_image", book.getImagePath());
                    // 使用书籍简介作为默认分享的摘要
                    shareIntent.putExtra("share_content", tmp);

                    // The activity is started from a Service context rather than an Activity, so
                    // Android requires FLAG_ACTIVITY_NEW_TASK.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Logger.d(TAG, "书籍信息：" + book.getName() + " " + book.getImagePath() + " " + tmp);
                    this.startActivity(shareIntent);
                } else {
                    Logger.e(TAG, "没有从数据库中获取到书籍信息");
                }

                break;
            }

            default:
                break;

        }

        // Every branch that does not throw ends here and returns the default start result.
        return super.onStartCommand(intents, flags, startId);
    }
}
