/*
 * Drives buying and downloading one book, one book package or one series: it refreshes the item
 * from the server, then either downloads it at once when it is free or already bought, or asks the
 * server for payment options and lets the user pick a payment mode. Each payment path ends in a
 * server confirmation, through payWithCredits, requestPurchase or payByCoupon, which marks the
 * item purchased and hands off to downloadPurchasedBooks. Network calls run on worker threads. UI
 * effects go through payHandler and uiHandler, which are bound to the main looper and driven by
 * integer message codes. Mutable fields such as bookId, book, bookPackage, purchased, payStatus,
 * priceText, balance and couponId are shared between these threads and carry state from one step
 * to the next.
 */
package com.BriraRio.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.ShareUrlActivity;
import com.BriraRio.activity.UserBindingPhoneActivity;
import com.daldaro.app.MainApplication;
import com.BriraRio.constants.CancellableThread;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.AddCredits;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.PayByCoupon;
import com.BriraRio.data.PrivilegeGoods;
import com.BriraRio.data.Purchase;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.downloadmanager.DownloadController;
import com.solvolix.net.PurchaseHandler;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.purchase.alipay.AlipayResult;
import com.BriraRio.purchase.alipay.OrderRequest;
import com.BriraRio.purchase.charge.ChargeManager;
import com.BriraRio.purchase.charge.ChargeRequest;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.BookDownloader;
import com.book.utils.ConfigPrefs;
import com.book.utils.DownloadCallbackAdapter;
import com.book.utils.Logger;
import com.book.utils.PageTracker;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one item. The purchased, payStatus, book and bookPackage fields persist
 * between calls, so a retry after login, or a second button press, sees what earlier steps stored.
 */
public class BuyHelper extends PurchaseBase {
    private final BookDao bookDb;
    private final DownloadController downloadManager;
    private final UserDbManager userStore;
    private final Context context;
    /**
     * Coupon value text shown in row 1 of the buy-mode dialog. When it is null, showBuyModeDialog
     * hides that row.
     */
    private String priceText;
    /**
     * Privilege balance already converted by the exchange rate. It is set to 0 when it cannot
     * cover the book price, and 0 hides row 2 of the dialog.
     */
    private double balance;
    /**
     * Id of the first cash coupon returned by resolveCouponValue, sent by payByCoupon. It keeps
     * its previous value, possibly null, when the server lists no coupon.
     */
    private String couponId;
    /**
     * Price as text. isFreePrice and onBuyButtonClick compare it literally against "0.00" and "0",
     * so any other spelling of zero is treated as a paid price.
     */
    private final String price;
    private final String name;
    /**
     * Not final, because it is overwritten: loadBookPackage replaces it with the package goods id,
     * and unlockPurchasedBooks sets it to each unlocked id in turn. Later server calls target
     * whatever value was assigned last.
     */
    private int bookId;
    private final int bundleId;
    /**
     * True for the BookPackage and SeriesInfo constructors. It selects the package branch in most
     * purchase and download methods.
     */
    private final boolean isPackage;
    private final int publisherId;
    /**
     * Never null after the first two constructors, which substitute an empty adapter. The three
     * item-based constructors set it to null.
     */
    private final BaseAdapter adapter;
    private final int seriesId;
    /**
     * The value 1 is treated as already bought, as is isPurchased() in the series constructor.
     * showBookOrBuy refreshes it from the local database row.
     */
    private int payStatus;
    private BookPackage bookPackage;
    private Book book;
    /**
     * Set to true once the server confirms a purchase made through this instance. It lets
     * showBookOrBuy and loadBookPackage skip payment on the next pass.
     */
    private boolean purchased = false;
    /**
     * When true, showBookOrBuy and checkPrivilegeBalance download with downloadForced instead of
     * download, and checkPrivilegeBalance always queries the server whatever the download-queue
     * state.
     */
    private boolean directMode;
    private PayCallback payCallback;
    private PurchaseCallback purchaseCallback;
    /**
     * Compared with the mode argument in startBookDownload and with buyMode in loadBookPackage,
     * where it selects payByChargeRequest.
     */
    private static final int MODE_ONE = 1;
    private BookDownloader bookActions;
    /**
     * Keeps at most one dialog on screen: showBuyModeDialog dismisses a visible one before
     * building a new one. modeClickListener also dismisses it.
     */
    private Dialog buyModeDialog = null;
    /**
     * Read only by loadBookPackage. 0 selects payByChargeManager, 1 selects payByChargeRequest, 2
     * selects payByAlipay, and the default -1 or any other value shows the buy-mode dialog.
     */
    private int buyMode = -1;
    public static enum ButtonPosition {BTN_POSITION_DETAIL, BTN_POSITION_LIST, BTN_POSITION_ENGINE, BTN_POSITION_PROGRAM}
    /**
     * Remembered so that uiHandler message 25 can repeat onBuyButtonClick with the same button
     * position.
     */
    private ButtonPosition position;

    private final BookstoreClient serverApi;
    private RequestManager netManager;
    /**
     * Receives results on the main thread through uiHandler message 1000. The handler passes
     * msg.arg1 as the first argument, msg.arg2 as the second and the Bundle in msg.obj as the
     * third. Every send in this class uses CODE_THREE, the current bookId and a null Bundle.
     */
    public interface PayCallback {

        int CODE_NONE = 0;
        int CODE_ONE = 1;
        int CODE_THREE = 3;
        int CODE_OK = 200;

        @UiThread
        void onResult(int result, int book, Bundle code);

        void onQueueChanged(DownloadQueue queue);
    }

    /**
     * Turns purchase outcome codes into UI on the main thread. 9000 shows a success toast and
     * calls purchaseCallback.onResult(0, null). -2 and 4006 show the pay-failed dialog. 6002 first
     * dismisses the loading indicator, then shows the system-failure dialog. Any other code shows
     * the generic failure dialog. Only the 6002 case hides loading itself, so senders of the other
     * codes call hideLoading where needed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler payHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9000:
                    ToastUtils.show(context, R.string.pay_succeed);
                    if (purchaseCallback != null) {
                        purchaseCallback.onResult(0, null);
                    }
                    break;
                case -2:
                case 4006:
                    AppUtils.showHintDialog(context,
                            R.string.pay_hint,
                            R.string.pay_failed,
                            R.drawable.infoicon);
                    break;
                case 6002:
                    UiHelper.dismissLoading();
                    AppUtils.showHintDialog(context,
                            R.string.pay_hint,
                            R.string.buy_failed_sys,
                            R.drawable.infoicon);
                    break;
                default:
                    AppUtils.showHintDialog(context,
                            R.string.pay_hint,
                            R.string.buy_failed_code,
                            R.drawable.infoicon);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Lets worker threads touch the UI. 13 shows loading, 14 dismisses it, 23 shows the String in
     * msg.obj as a long toast, 1000 forwards to payCallback when one is set, and 25 repeats
     * onBuyButtonClick with the stored position.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    UiHelper.showDefaultLoading(context);
                    break;
                case 14:
                    UiHelper.dismissLoading();
                    break;
                case 23:
                    ToastUtils.show(context, (String) msg.obj,
                            Toast.LENGTH_LONG);
                    break;
                case 1000:
                    if (payCallback != null) {
                        payCallback.onResult(msg.arg1, msg.arg2, (Bundle) msg.obj);
                    }
                    break;
                case 25:
                    onBuyButtonClick(position);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * List-oriented constructor. The book and bookPackage fields stay null until
     * checkPrivilegeBalance, openBook or loadBookPackage load them, and the download helper gets
     * no callback.
     */
    public BuyHelper(Context context,
                     int id,
                     boolean isPack,
                     int bundleId,
                     String name,
                     String price,
                     int payStatus, BaseAdapter adapter,
                     int publisherId, int seriesId) {
        this.context = context;
        this.bookId = id;
        this.isPackage = isPack;

        bookDb = new BookDao(this.context);
        netManager = new RequestManager(this.context, this.context);
        serverApi = new BookstoreClient(this.context);
        // The context must be an Activity whose Application is MainApplication. Otherwise these
        // casts throw ClassCastException. The same cast appears in every constructor.
        downloadManager = ((MainApplication)((Activity)this.context).getApplication()).getDownloadManager();
        userStore = new UserDbManager(this.context);
        if (adapter != null) {
            this.adapter = adapter;
        } else {
            // A placeholder with no items, so BookDownloader receives a non-null adapter even when
            // the caller passes none.
            this.adapter = new BaseAdapter() {

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public int getCount() {
                    return 0;
                }
            };
        }
        this.bundleId = bundleId;
        this.name = name;
        this.price = price;
        this.payStatus = payStatus;
        this.publisherId = publisherId;
        this.seriesId = seriesId;

        this.bookActions = new BookDownloader(this.context, this.adapter, null);

    }

    /**
     * Same setup as the previous constructor, except that callbackAdapter is handed to
     * BookDownloader so download events reach the caller.
     */
    public BuyHelper(Context context,
                     int id,
                     boolean isPack,
                     int bundleId,
                     String name,
                     String price,
                     int payStatus, BaseAdapter adapter,
                     int publisherId, int seriesId,
                     DownloadCallbackAdapter callbackAdapter) {
        this.context = context;
        this.bookId = id;
        this.isPackage = isPack;
        userStore = new UserDbManager(this.context);
        bookDb = new BookDao(this.context);
        serverApi = new BookstoreClient(this.context);
        downloadManager = ((MainApplication)((Activity)this.context).getApplication()).getDownloadManager();
        netManager = new RequestManager(this.context, this.context);

        if (adapter != null) {
            this.adapter = adapter;
        } else {
            this.adapter = new BaseAdapter() {

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public int getCount() {
                    return 0;
                }
            };
        }
        this.bundleId = bundleId;
        this.name = name;
        this.price = price;
        this.payStatus = payStatus;
        this.publisherId = publisherId;
        this.seriesId = seriesId;

        this.bookActions = new BookDownloader(this.context, this.adapter,
                callbackAdapter);

    }

    /**
     * Builds state from a Book: no bundle (-1) and seriesId -1 when the book has no series.
     * payCallback serves both as the result listener and as the BookDownloader callback.
     */
    public BuyHelper(Context context, Book book, PayCallback callback) {
        this.context = context;
        this.book = book;
        this.bookId = book.getId();
        this.isPackage = false;
        this.bundleId = -1;
        this.name = book.getName();
        this.price = book.getPrice();
        this.payStatus = book.getPay_status();
        this.adapter = null;
        this.publisherId = book.getPublisherId();
        this.seriesId = book.getSeries() == null ? -1 : book.getSeries().getId();
        userStore = new UserDbManager(this.context);
        bookDb = new BookDao(this.context);
        netManager = new RequestManager(this.context, this.context);

        serverApi = new BookstoreClient(this.context);
        downloadManager = ((MainApplication)((Activity)this.context).getApplication()).getDownloadManager();
        payCallback = callback;
        bookActions = new BookDownloader(this.context, null, payCallback);
    }
    
    /**
     * Package constructor. bookId starts as the package id and is replaced by the goods id once
     * loadBookPackage runs. The book field stays null.
     */
    public BuyHelper(Context context, BookPackage bookPackage, PayCallback callback) {
        this.context = context;
        this.bookId = bookPackage.getId();
        this.isPackage = true;
        this.bundleId = bookPackage.getBundleId();
        this.name = bookPackage.getName();
        this.price = bookPackage.getPrice();
        this.payStatus = bookPackage.getPay_status();
        this.adapter = null;
        this.publisherId = -1;
        this.seriesId = -1;
        userStore = new UserDbManager(this.context);
        bookDb = new BookDao(this.context);
        netManager = new RequestManager(this.context, this.context);

        serverApi = new BookstoreClient(this.context);
        downloadManager = ((MainApplication)((Activity)this.context).getApplication()).getDownloadManager();
        payCallback = callback;
        bookActions = new BookDownloader(this.context, null, payCallback);
    }

    /**
     * Treats a series as a package. payStatus becomes 1 when isPurchased() is true, otherwise 0.
     */
    public BuyHelper(Context context, SeriesInfo seriesInfo, PayCallback callback) {
        this.context = context;
        this.bookId = seriesInfo.getId();
        this.isPackage = true;
        this.bundleId = seriesInfo.getBundleId();
        this.name = seriesInfo.getName();
        this.price = seriesInfo.getPrice();
        this.payStatus = seriesInfo.isPurchased() ? 1 : 0;
        this.adapter = null;
        this.publisherId = -1;
        this.seriesId = -1;
        userStore = new UserDbManager(this.context);
        bookDb = new BookDao(this.context);
        netManager = new RequestManager(this.context, this.context);
        serverApi = new BookstoreClient(this.context);
        downloadManager = ((MainApplication)((Activity)this.context).getApplication()).getDownloadManager();
        payCallback = callback;
        bookActions = new BookDownloader(this.context, null, payCallback);
    }

    public void enableDirectMode() {
        directMode = true;
    }

    /**
     * Returns this so it can be chained with setPurchaseCallback.
     */
    public BuyHelper setBuyMode(int mode) {
        buyMode = mode;
        return this;
    }

    public BuyHelper setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
        return this;
    }

    /**
     * Confirms a purchase paid outside the app by fetching the user's receipt for the goods id.
     * For a package this is bookPackage's goods id, or -1 when the package was not loaded. For a
     * single book it is book.getId(), so the book field must be set before this runs.
     */
    private void requestPurchase() {
        int goodsId = -1;
        if (isPackage) {
            if (bookPackage != null) {
                goodsId = bookPackage.getGoods_id();
            }
        } else {
            goodsId = book.getId();
        }
        int uid = userStore.getCurrentUser().getUserId();
        String url = RequestParams.buildUserReceiptUrl(goodsId, uid);
        netManager.getFromUrl(url, Purchase.class, new PurchaseHandler(context) {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                // The dialog text includes the credits granted by the server, and purchased is set
                // right after so later passes skip payment.
                UiHelper.showReloadDialogOnUi(context,
                        "获得补签卡1张\n购买成功+" + purchase.getCredits() + "积分", null);
                purchased = true;
                // The price is parsed with Float.valueOf, which throws NumberFormatException for
                // non-numeric text. The bought-books reload runs on its own thread because the
                // response callback may run on the main thread. Success continues to
                // downloadPurchasedBooks, any other state only hides loading, and openShareUrl
                // runs in both cases. This single-book branch never sends 9000.
                if (!isPackage) {
                    ((MainApplication) context.getApplicationContext()).recordPurchase(bookId,
                            Float.valueOf(price), publisherId,
                            seriesId);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int state = serverApi.loadBoughtBooks(userStore.getCurrentUser().getUserId(),
                                    -1, -1, null);
                            if (state == 0) {
                                downloadPurchasedBooks();
                            } else {
                                hideLoading();
                            }

                            openShareUrl();
                        }
                    }).start();
                } else {
                    // Records each contained book with its own price, publisher and series (-1
                    // when absent). It then starts the download, opens the share page and posts
                    // the success code 9000.
                    if (bookPackage != null) {
                        for (Book book : bookPackage.getBooks()) {
                            ((MainApplication) context.getApplicationContext()).recordPurchase(book.getId(),
                                    Float.valueOf(book.getPrice()), book.getPublisherId(),
                                    book.getSeries() == null ? -1 : book.getSeries().getId());
                        }
                    }
                    downloadPurchasedBooks();
                    openShareUrl();
                    payHandler.sendEmptyMessage(9000);
                }
            }

            @Override
            public void onFailure(int responseStatus, String message) {
                // Lets PurchaseHandler do its own failure handling first, then hides loading and
                // shows the pay-failed dialog.
                super.onFailure(responseStatus, message);
                hideLoading();
                payHandler.sendEmptyMessage(4006);
            }
        });
    }

    /**
     * Blocking server calls, so it runs on a worker thread; payListener starts one. State 0 means
     * success. -2 is forwarded as-is, and every other state becomes 6002.
     */
    private void payWithCredits() {
        int goodsId = isPackage ? (bookPackage != null ? bookPackage.getGoods_id() : -1) : book.getId();
        AddCredits purchase = serverApi.queryPaymentCredits(userStore.getCurrentUser().getUserId(), goodsId + "", null, null, null);
        int state = purchase.getState();
        if (state == 0) {
            UiHelper.showReloadDialogOnUi(context,
                    "获得补签卡1张\n购买成功+" + purchase.getCredits() + "积分", null);
            purchased = true;

            if (!isPackage) {
                ((MainApplication) context.getApplicationContext()).recordPurchase(bookId,
                        Float.valueOf(price), publisherId,
                        seriesId);
                // For a single book, success of the bought-list reload leads to
                // downloadPurchasedBooks. checkAndShare then opens the share page only when
                // syncGoodsFiles also returns 0.
                int stateDetail = serverApi.loadBoughtBooks(userStore.getCurrentUser().getUserId(),
                        -1, -1, null);
                if (stateDetail == 0) {
                    downloadPurchasedBooks();
                } else {
                    hideLoading();
                }
                checkAndShare();
            } else {
                if (bookPackage != null) {
                    for (Book book : bookPackage.getBooks()) {
                        ((MainApplication) context.getApplicationContext()).recordPurchase(book.getId(),
                                Float.valueOf(book.getPrice()), book.getPublisherId(),
                                book.getSeries() == null ? -1 : book.getSeries().getId());
                    }
                }

                // Uses bookId, which loadBookPackage has already set to the goods id. Result 0
                // downloads, shares and posts 9000; any other result hides loading and posts 4006.
                int result = serverApi.syncGoodsFiles(bookId, userStore.getCurrentUser().getUserId());
                if (result == 0) {
                    downloadPurchasedBooks();
                    openShareUrl();
                    payHandler.sendEmptyMessage(9000);
                } else {
                    hideLoading();
                    payHandler.sendEmptyMessage(4006);
                }
            }
        } else if (-2 == state) {
            payHandler.sendEmptyMessage(-2);
        } else {
            payHandler.sendEmptyMessage(6002);
        }
    }

    private void downloadPurchasedBooks() {

        // Checks for cancellation once, before any work. A cancel after that point does not stop
        // the thread.
        new CancellableThread() {
            @Override
            public void run() {
                if (true == getCancelled()) {
                    return;
                }
                List<Book> bookList;
                if (!isPackage) {
                    // The sync runs on this thread and its result is posted to the main thread. 0
                    // leads to showBookOrBuy when a purchase has been confirmed. 3 shows a
                    // non-cancelable dialog with the magazine_put_off text. Anything else shows
                    // the update_failed toast.
                    final int result = serverApi.syncBookDetail(bookId, userStore.getCurrentUser().getUserId());
                    payHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                if (purchased == true) {
                                    // A second post defers showBookOrBuy to a later turn of the
                                    // main loop. It then runs on the main thread and reads the
                                    // database there.
                                    payHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBookOrBuy();
                                        }
                                    });
                                }
                            } else if (3 == result) {
                                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                                ab.setMessage(R.string.magazine_put_off);
                                ab.setCancelable(false);
                                ab.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                ab.show();
                            } else {
                                showToastRes(R.string.update_failed);
                            }
                        }
                    });

                } else {
                    // The package branch needs bookPackage to be loaded, as loadBookPackage does.
                    // The local copy is marked paid (1) before downloading.
                    bookList = bookPackage.getBooks();
                    bookPackage.setPay_status(1);

                    boolean isWifi = AppUtils.isWifi(context.getApplicationContext());

                    // On Wi-Fi the whole list goes to UiHelper.showDownloadConfirm. Off Wi-Fi each
                    // book is downloaded directly, and a null list skips that loop.
                    if (isWifi) {
                        hideLoading();
                        UiHelper.showDownloadConfirm(bookList, true,
                                false, downloadManager, bookDb, serverApi, context.getApplicationContext(),
                                adapter, AppUtils.getFileType(false),
                                userStore.getCurrentUser().getUserId());
                    } else if (bookList != null) {
                        for (int i = 0; i < bookList.size(); i++) {
                            final Book book = bookList.get(i);
                            // Every book in the package must already have a local row, because
                            // file path and URLs are copied from it before the download starts.
                            Book b = bookDb.getBookWithSeries(book.getId());
                            book.setFilePath(b.getFilePathByType(AppUtils
                                    .getFileType(false)));

                            book.setFileUrlForSD(b.getFileUrlForSD());
                            book.setFileUrlForProbation(b
                                    .getFileUrlForProbation());
                            BookDownloadHelper.downloadBook(book, bookDb,
                                    serverApi, context, downloadManager,
                                    AppUtils.getFileType(false),
                                    userStore.getCurrentUser().getUserId());
                        }
                    }
                    hideLoading();
                }
                // Runs after either branch. For a single book this message is sent right after the
                // result is posted, not after the download finishes.
                uiHandler.sendMessage(uiHandler.obtainMessage(
                        1000,
                        PayCallback.CODE_THREE, bookId, null));
            }
        }.start();
    }

    /**
     * Goes to the server only in these cases: direct mode, no download-queue entry, queue state 0
     * or queue type 12. Otherwise it returns without further action.
     */
    private void checkPrivilegeBalance() {
        boolean needBuy = false;
        DownloadQueue dq = bookDb.getDownloadQueueByBookId(bookId);
        if (directMode || dq == null || dq.getState() == 0 || dq.getType() == 12) {
            needBuy = true;
        }
        if (needBuy) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AddCredits purchase = serverApi.queryPaymentCredits(userStore.getCurrentUser().getUserId(), "" + bookId, null, null, null);
                    int state = purchase.getState();
                    // Only state -8 leads to privilege goods. -2 is forwarded, and anything else
                    // becomes 6002.
                    if (-8 == state) {
                        double priBal;
                        PrivilegeGoods goods = serverApi.fetchPrivilegeGoods(
                                userStore.getCurrentUser().getUserId(), bookId);
                        book = bookDb.getBookById(bookId);

                        // Status "0" downloads straight away. Otherwise the privilege balance is
                        // balance × exchange rate: balance "50" at rate "0.1" gives 5.0. Against a
                        // price of "6.00" that is too little, so balance becomes 0 and row 2 is
                        // hidden.
                        if (goods.getStatuscode().equals("0")) {
                            if (directMode) {
                                bookActions.downloadForced(book, true);
                            } else {
                                bookActions.download(book);
                            }
                            hideLoading();
                        } else {
                            priBal = AppUtils.toDouble(goods.getBalance()) * AppUtils.toDouble(goods.getExchange_rate());
                            hideLoading();
                            // Posted to the main thread because the shared fields it sets feed a
                            // dialog that must be built there.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    priceText = resolveCouponValue(goods);
                                    balance = priBal >= AppUtils.toDouble(book.getPrice()) ? priBal : 0;
                                    showBuyModeDialog(priceText, balance);
                                }
                            });

                        }

                    } else if (-2 == state) {
                        payHandler.sendEmptyMessage(-2);
                    } else {
                        payHandler.sendEmptyMessage(6002);
                    }

                }
            }).start();
        }
    }

    /**
     * Looks only at the first cash coupon. Its id is stored in couponId as a side effect. Returns
     * null for an empty list, which hides row 1.
     */
    private String resolveCouponValue(PrivilegeGoods goods) {
        String priceInfo = null;
        if (goods.mListCashCoupon.size() > 0) {
            priceInfo = goods.mListCashCoupon.get(0).getValues();
            couponId = goods.mListCashCoupon.get(0).getId();
        }
        return priceInfo;
    }

    /**
     * mode1 null hides row 1, and mode2 equal to 0 hides row 2. Rows 3 to 5 keep their layout
     * visibility. Any exception while building, for example when the Activity window is gone, is
     * logged and the dialog is not shown.
     */
    private void showBuyModeDialog(String mode1, double mode2) {
        try {
            if (buyModeDialog != null && buyModeDialog.isShowing()) {
                buyModeDialog.dismiss();
            }
            buyModeDialog = new Dialog(context, R.style.Theme_Dialog);
            buyModeDialog.setContentView(R.layout.dialog_buy_mode);
            buyModeDialog.setCancelable(true);
            LinearLayout linear1 = (LinearLayout) buyModeDialog.findViewById(R.id.linear_buy_mode_1);
            LinearLayout linear2 = (LinearLayout) buyModeDialog.findViewById(R.id.linear_buy_mode_2);
            LinearLayout linear3 = (LinearLayout) buyModeDialog.findViewById(R.id.linear_buy_mode_3);
            LinearLayout linear4 = (LinearLayout) buyModeDialog.findViewById(R.id.linear_buy_mode_4);
            LinearLayout linear5 = (LinearLayout) buyModeDialog.findViewById(R.id.linear_buy_mode_5);

            TextView mode1Tv = (TextView) buyModeDialog.findViewById(R.id.tv_mode_1);
            TextView mode2Tv = (TextView) buyModeDialog.findViewById(R.id.tv_mode_2);

            if (mode1 == null) {
                linear1.setVisibility(View.GONE);
            } else {
                linear1.setVisibility(View.VISIBLE);
                mode1Tv.setText(mode1 + context.getResources().getString(R.string.str_buy_mode_1));
            }

            if (mode2 == 0) {
                linear2.setVisibility(View.GONE);
            } else {
                linear2.setVisibility(View.VISIBLE);
                // The balance is printed with Java's default double formatting, so 5 appears as
                // 5.0 inside the brackets.
                mode2Tv.setText(context.getResources().getString(R.string.str_buy_mode_2) + "(" + mode2 + "元）");
            }

            linear1.setOnClickListener(modeClickListener);
            linear2.setOnClickListener(modeClickListener);
            linear3.setOnClickListener(modeClickListener);
            linear4.setOnClickListener(modeClickListener);
            linear5.setOnClickListener(modeClickListener);
            buyModeDialog.show();
        } catch (Exception e) {
            Logger.e("BuyHelper", e.getMessage());
        }

    }

    /**
     * Dismisses the dialog before dispatching on the clicked row: 1 coupon, 2 privilege unlock, 3
     * ChargeManager, 4 payByAlipay, 5 ChargeRequest.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.onViewClick(context);
            buyModeDialog.dismiss();
            switch (v.getId()) {
                case R.id.linear_buy_mode_1:
                    payByCoupon();
                    break;
                case R.id.linear_buy_mode_2:
                    unlockPurchasedBooks();
                    break;
                case R.id.linear_buy_mode_3:
                    payByChargeManager();
                    break;
                case R.id.linear_buy_mode_4:
                    payByAlipay();
                    break;
                case R.id.linear_buy_mode_5:
                    payByChargeRequest();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this BuyHelper.
     * Message 1 carries the result map, and only result status "9000" continues to
     * requestPurchase.
     */
    private Handler alipayHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UiHelper.dismissLoading();
                    AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        requestPurchase();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        payHandler.sendEmptyMessage(4006);
                    }
                    break;
            }
        }
    };

    private void payByAlipay() {
        OrderRequest request = new OrderRequest(context, alipayHandler);
        // Results come back as message 1 on alipayHandler.
        request.pay(OrderRequest.OrderType.BOOK, userStore.getCurrentUser().getUserId(), bookId);
    }

    /**
     * Logs name and price from bookPackage or book, depending on isPackage, so the matching one
     * must be loaded. payListener is passed straight to this request.
     */
    private void payByChargeRequest() {

        Map<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("bookName", isPackage ? bookPackage.getName() : book.getName());
        analyticsMap.put("bookPrice", isPackage ? bookPackage.getPrice() : book.getPrice());
        AnalyticsUtils.trackEvent(context, "PurchaseBookAnalytics", "PurchaseBookAnalytics", analyticsMap);
        ChargeRequest request = new ChargeRequest(context);
        request.pay(ChargeRequest.ChargeType.BOOK, userStore.getCurrentUser().getUserId(), bookId, payListener);
    }

    /**
     * Registers payListener on the ChargeManager singleton, then pays without passing a listener.
     * The singleton keeps this instance's listener until another caller replaces it.
     */
    private void payByChargeManager() {

        Map<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("bookName", isPackage ? bookPackage.getName() : book.getName());
        analyticsMap.put("bookPrice", isPackage ? bookPackage.getPrice() : book.getPrice());
        AnalyticsUtils.trackEvent(context, "PurchaseBookAnalytics", "PurchaseBookAnalytics", analyticsMap);
        ChargeManager manager = ChargeManager.getInstance();
        manager.setListener(payListener);
        ChargeRequest request = new ChargeRequest(context);
        request.pay(ChargeRequest.ChargeType.BOOK, userStore.getCurrentUser().getUserId(), bookId);
    }

    /**
     * Successful charges are confirmed by payWithCredits on a new thread because it blocks on
     * network calls. onPayStart and onPayFailed show and hide loading.
     */
    private ChargeManager.ChargeListener payListener = new ChargeManager.ChargeListener() {
        @Override
        public void onPaySuccess(int code) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    payWithCredits();
                }
            }).start();
        }

        @Override
        public void onPayFailed(String code) {
            hideLoading();
        }

        @Override
        public void onPayStart() {
            showLoading();
        }
    };

    /**
     * Sends the user id, goods id and stored couponId on a worker thread. Status "0" moves UI work
     * to the main thread; any other status toasts the server's error text.
     */
    private void payByCoupon() {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("user", userStore.getCurrentUser().getUserId() + "");
                map.put("goods", bookId + "");
                map.put("cash_coupon", couponId);
                final PayByCoupon payResult = serverApi.payByCoupon(map);
                hideLoading();
                if (payResult.getStatuscode().equals("0")) {
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Credits are shown only when the text is non-empty and parses to more
                            // than 0. Otherwise a shorter dialog and a success toast appear. Both
                            // paths set purchased and start the download.
                            if (!TextUtils.isEmpty(payResult.getCredits()) && AppUtils.toInt(payResult.getCredits()) > 0) {
                                UiHelper.showReloadDialogOnUi(context, "获得补签卡1张\n购买成功+" +
                                                payResult.getCredits() + "积分",
                                        null);
                            } else {
                                UiHelper.showReloadDialogOnUi(context,
                                        "获得补签卡1张\n",
                                        null);
                                showToastRes(R.string.str_buy_succeed);
                            }
                            purchased = true;
                            downloadPurchasedBooks();
                        }
                    });
                } else {
                    showToast(payResult.getError());
                }
            }
        }.start();
    }

    /**
     * Asks the server for ids unlocked by the privilege balance and downloads each one. For ["12",
     * "15"], bookId becomes 12, then 15, and stays 15 afterwards. A null entry reuses the previous
     * id. Integer.valueOf throws on non-numeric text, and an empty list only hides loading.
     */
    private void unlockPurchasedBooks() {
        new Thread() {
            @Override
            public void run() {
                List<String> bookList = new ArrayList<String>();
                bookList = serverApi.fetchPurchasedFiles(
                        userStore.getCurrentUser().getUserId() + "",
                        bookId + "", "");
                hideLoading();
                if (bookList.size() > 0) {
                    showToastRes(R.string.str_buy_succeed);
                    for (int i = 0; i < bookList.size(); i++) {
                        String id = bookList.get(i);
                        if (id != null) {
                            bookId = Integer.valueOf(id);
                        }
                        Book book = bookDb.getBookById(bookId);
                        bookActions.download(book);

                    }
                }
            }
        }.start();
    }

    /**
     * Downloads or opens the given book, then posts a loading dismissal.
     */
    public void refreshBook(Book book) {
        bookActions.downloadOrOpen(book);
        hideLoading();
    }

    /**
     * Registers a login callback that re-enters with the same arguments. A user whose bind-phone
     * state is 0 is sent to the phone-binding screen instead of downloading.
     */
    public void handleBuyClick(final int mode, final Book book) {
        Map<String, String> analyticsMap = new HashMap<>();
        String pageStr = PageTracker.getInstance().getPageChain();
        analyticsMap.put("来源", pageStr);
        analyticsMap.put("按钮状态", "领取");
        AnalyticsUtils.trackEvent(context, "点击购买", name, analyticsMap);
        LoginGate.getInstance().setCallback(new LoginGate.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                handleBuyClick(mode, book);
            }
        });
        if (new UserDbManager(context).getCurrentUser().getBindPhoneState() == 0) {
            Intent i;
            i = new Intent(context, UserBindingPhoneActivity.class);
            i.putExtra("bindGetGiftFlag", false);
            context.startActivity(i);
        } else {
            startBookDownload(mode, book);
        }
    }

    /**
     * Requires external storage and a network connection. The worker only acts for mode 1 on a
     * non-package item; in any other case loading is shown and not hidden here.
     */
    public void startBookDownload(final int mode, final Book book) {
        if (!AppUtils.isSDCardExist()) {
            showToastRes(R.string.no_sdcard);
        } else if (!AppUtils.isNetworkAvailable((Activity) context)) {
            showToastRes(R.string.please_check_net);
        } else {
            showLoading();
            new Thread(new Runnable() {
                public void run() {
                    if (mode == MODE_ONE && !isPackage) {
                        String sourcePage = "OrganizationDownloadBookButtonClick:StoreSeriesView";
                        String bookName = book.getName();
                        AnalyticsUtils.trackEvent(context, sourcePage, bookName);
                        bookActions.downloadAndSync(book);
                        hideLoading();
                    }
                }
            }).start();
        }
    }

    public void buyFromDetail() {
        onBuyButtonClick(ButtonPosition.BTN_POSITION_DETAIL);
    }

    /**
     * Paid items register buyFromDetail as the login callback before checking needsLogin, so a
     * purchase resumed after login uses the detail position whatever the original button was.
     */
    public void onBuyButtonClick(ButtonPosition p) {
        position = p;
        if (!price.equals("0.00") && !price.equals("0")) {
            LoginGate.getInstance().setCallback(new LoginGate.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    buyFromDetail();
                }
            });

            // paid items stop here while the user still has to log in
            if (needsLogin(context)) {
                return;
            }
        }

        // Analytics label only. Single books record the button position, and both kinds record
        // free, re-download or buy state, mirroring the checks that follow.
        Map<String, String> analyticsMap = new HashMap<>();
        if (!isPackage) {
            switch (position) {
                case BTN_POSITION_DETAIL:
                    analyticsMap.put("位置", "书籍详情");
                    break;
                case BTN_POSITION_LIST:
                    analyticsMap.put("位置", "书籍封皮");
                    break;
                case BTN_POSITION_ENGINE:
                    analyticsMap.put("位置", "引擎");
                    break;
                case BTN_POSITION_PROGRAM:
                    analyticsMap.put("位置", "闯关详情打包购买");
                    break;
                default:
                    break;
            }
            if (isFreePrice(price)) {
                analyticsMap.put("按钮状态", "单本免费下载");
            } else if (payStatus == 1 || purchased) {
                analyticsMap.put("按钮状态", "单本重新下载");
                AnalyticsUtils.trackEvent(context, "已购页图书_下载按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】", name, bookId));
            } else {
                analyticsMap.put("按钮状态", "单本购买");
                AnalyticsUtils.trackEvent(context, "书籍详情页点击购买事件", String.format("书籍名称：【%s】书籍ID：【%s】", name, bookId));
            }
        } else {
            if (isFreePrice(price)) {
                analyticsMap.put("按钮状态", "系列免费下载");
            } else if (purchased || payStatus == 1) {
                analyticsMap.put("按钮状态", "系列重新下载");
            } else {
                analyticsMap.put("按钮状态", "系列购买");
            }
        }
        AnalyticsUtils.trackEvent(context, "点击购买", name, analyticsMap);
        // The real work starts here, after the login gate and analytics.
        loadBookFromServer();
    }

    /**
     * Uses the cached book when present. Otherwise it syncs details and reloads from the database
     * first. This method does not show loading, but it hides it on failure.
     */
    public void openBook() {
        if (!AppUtils.isSDCardExist()) {
            showToastRes(R.string.no_sdcard);
        } else if (!AppUtils.isNetworkAvailable((Activity) context)) {
            showToastRes(R.string.please_check_net);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (book != null) {
                        bookActions.downloadAsUpdate(book);
                    } else {
                        int state = serverApi.syncBookDetail(bookId,
                                userStore.getCurrentUser().getUserId());
                        if (state == 0) {
                            book = bookDb.getBookById(bookId);
                            bookActions.downloadAsUpdate(book);
                        } else {
                            hideLoading();
                            showToastRes(R.string.net_connection_err);
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Single books are synced on a worker thread, and showBookOrBuy then runs on that same thread.
     * Packages go to loadBookPackage.
     */
    public void loadBookFromServer() {
        if (!AppUtils.isSDCardExist()) {
            showToastRes(R.string.no_sdcard);
        } else if (!AppUtils.isNetworkAvailable((Activity) context)) {
            showToastRes(R.string.please_check_net);
        } else {
            showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isPackage) {
                        int result = serverApi.syncBookDetail(bookId, userStore.getCurrentUser().getUserId());
                        if (result == 0) {
                            showBookOrBuy();
                        } else {
                            hideLoading();
                            showToastRes(R.string.net_connection_err);
                        }
                    } else {
                        loadBookPackage();
                    }
                }
            }).start();
        }
    }

    /**
     * Re-reads the book row so payStatus reflects the sync. Free, paid (1) or confirmed items
     * download; others go to checkPrivilegeBalance. A NullPointerException from missing data is
     * printed and the method ends.
     */
    private void showBookOrBuy() {
        try {
            Book book = bookDb.getBookById(bookId);
            if (book != null) {
                payStatus = Integer.valueOf(book.getPay_status());
                if (isFreePrice(price) || payStatus == 1 || purchased) {
                    if (directMode) {
                        bookActions.downloadForced(book, true);
                    } else {
                        bookActions.download(book);
                    }
                    hideLoading();
                } else {
                    checkPrivilegeBalance();

                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the caller's worker thread. A null package hides loading and shows update_failed.
     * Otherwise bookId switches to the goods id, which payment and file-sync calls then use.
     */
    private void loadBookPackage() {
        bookPackage = serverApi.fetchBundle(
                userStore.getCurrentUser().getUserId(), bundleId);
        if (bookPackage == null) {
            hideLoading();
            showToastRes(R.string.update_failed);
        } else {
            bookId = bookPackage.getGoods_id();
            // Free, confirmed or already-paid packages download at once and notify payCallback
            // with CODE_THREE.
            if (isFreePrice(bookPackage.getPrice()) || purchased
                    || bookPackage.getPay_status() == 1) {
                bookActions.downloadPackage(bookPackage);
                uiHandler.sendMessage(uiHandler.obtainMessage(
                        1000,
                        PayCallback.CODE_THREE, bookId, null));
                hideLoading();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AddCredits purchase = serverApi.queryPaymentCredits(userStore.getCurrentUser().getUserId(), "" + bookId, null, null, null);
                        int state = purchase.getState();
                        // Only state -8 offers payment. -2 is forwarded, and any other state
                        // becomes 6002.
                        if (-8 == state) {
                            hideLoading();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared so that, for packages, the dialog hides both the
                                    // coupon row and the privilege-balance row.
                                    priceText = null;
                                    balance = 0;

                                    switch (buyMode) {
                                        case 0:
                                            payByChargeManager();
                                            break;
                                        case MODE_ONE:
                                            payByChargeRequest();
                                            break;
                                        case 2:
                                            payByAlipay();
                                            break;
                                        default:
                                            showBuyModeDialog(priceText, balance);
                                            break;
                                    }
                                }
                            });
                        } else if (-2 == state) {
                            payHandler.sendEmptyMessage(-2);
                        } else {
                            payHandler.sendEmptyMessage(6002);
                        }


                    }
                }).start();

            }
        }
    }

    /**
     * Blocking call, so it must run off the main thread; payWithCredits calls it from its worker.
     * The share page opens only when the goods files sync returns 0.
     */
    private void checkAndShare() {
        int state = serverApi.syncGoodsFiles(bookId, userStore.getCurrentUser().getUserId());
        if (state == 0) {
            openShareUrl();
        }
    }

    /**
     * Opens the share screen only when a share URL is configured. It starts from the helper's
     * Activity context.
     */
    private void openShareUrl() {
        if (!AppUtils.isEmpty(ConfigPrefs.getStringValue(context, "config_share_detail_url"))) {
            Intent intent = new Intent(context, ShareUrlActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Exact text match: "0.0" or " 0" count as paid, and a null argument throws
     * NullPointerException.
     */
    private boolean isFreePrice(String p) {
        return p.equals("0.00") || p.equals("0");
    }

    /**
     * Routed through uiHandler so any thread can call it. The same applies to hideLoading and the
     * toast helpers below.
     */
    private void showLoading() {
        uiHandler.sendEmptyMessage(13);
    }

    private void hideLoading() {
        uiHandler.sendEmptyMessage(14);
    }

    /**
     * Resolves the string resource on the calling thread, then posts the text as message 23.
     */
    private void showToastRes(int id) {
        showToast(context.getString(id));
    }

    private void showToast(String msg) {
        uiHandler.sendMessage(uiHandler.obtainMessage(23, msg));
    }
}
