package com.book.utils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.downloadmanager.DownloadController;
import com.bookstore.onlineupdate.BookstoreClient;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class UiHelper {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler handler = mainHandler;

    private static final String MOBILE_DATA_HINT = "当前为移动网络，继续下载将消耗流量，是否继续？";

    private static Context appContext;
    private static Activity currentActivity;
    private static ProgressDialog loadingDialog;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    // ==================== text ====================

    public static void applyTextStyle(TextView textView) {
        if (textView != null) textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void applyTypeface(TextView textView) { applyTextStyle(textView); }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openSignIn(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.BriraRio.activity.SignInActivity");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ==================== toasts ====================

    public static void showToast(Context context, String text) { ToastUtils.showToast(context, text); }

    public static void showToast(Context context, int resId) { ToastUtils.showToast(context, resId); }

    public static void showToastRes(Context context, int resId) { ToastUtils.showToast(context, resId); }

    // ==================== loading ====================

    /** Dialogs need an activity window: fall back to the tracked activity. */
    private static Activity activityOf(Context context) {
        if (context instanceof Activity) return (Activity) context;
        return currentActivity;
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        Activity activity = activityOf(context);
        if (activity == null || activity.isFinishing()) return;
        dismissLoading();
        loadingDialog = new ProgressDialog(activity);
        if (message != null) loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void showLoading(Context context, String message) { showLoading(context, message, true); }

    public static void showLoading(Context context, boolean cancelable) { showLoading(context, null, cancelable); }

    public static void showLoading(Context context) { showLoading(context, null, true); }

    public static void showDefaultLoading(Context context) { showLoading(context); }

    public static void showWaiting(Context context) { showLoading(context); }

    public static void showProgressDialog(Context context, String message) { showLoading(context, message); }

    public static void showDefaultProgressDialog(Context context) { showLoading(context); }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // window already gone with its activity
            }
            loadingDialog = null;
        }
    }

    public static void dismissProgressDialog() { dismissLoading(); }

    public static void dismissLoadingOnMain() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    public static void clearAll() {
        mainHandler.removeCallbacksAndMessages(null);
        dismissLoadingOnMain();
    }

    // ==================== dialogs ====================

    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        if (listener == null) return null;
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
                listener.onClick(button);
            }
        };
    }

    private static void showDialog(Context context, String message, View.OnClickListener ok, View.OnClickListener cancel,
                                   boolean withCancel) {
        Activity activity = activityOf(context);
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, wrap(ok));
        if (withCancel) builder.setNegativeButton(android.R.string.cancel, wrap(cancel));
        builder.show();
    }

    /** Mobile-data confirmation before downloading. */
    public static void showConfirmDialog(View.OnClickListener ok, View.OnClickListener cancel, Context context) {
        showDialog(context, MOBILE_DATA_HINT, ok, cancel, true);
    }

    public static void showMobileDataDialog(View.OnClickListener ok, View.OnClickListener cancel, Context context) {
        showConfirmDialog(ok, cancel, context);
    }

    public static void showConfirmDialog(Context context, String message, View.OnClickListener ok) {
        showDialog(context, message, ok, null, true);
    }

    public static void showConfirmationDialog(Context context, String message, View.OnClickListener ok) {
        showConfirmDialog(context, message, ok);
    }

    public static void showRetryDialog(Context context, String message, View.OnClickListener ok) {
        showConfirmDialog(context, message, ok);
    }

    public static void showReloadDialog(Context context, String message, View.OnClickListener ok) {
        showConfirmDialog(context, message, ok);
    }

    /** Notice with a single button, posted to the main thread. */
    public static void showReloadDialogOnUi(final Context context, final String message, final View.OnClickListener ok) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(context, message, ok, null, false);
            }
        });
    }

    public static void showDownloadConfirm(List<Book> books, boolean wifi, boolean mobile, DownloadController controller,
                                           BookDao bookDao, BookstoreClient client, Context context, int type, int userId) {
        showDownloadConfirm(books, wifi, mobile, controller, bookDao, client, context, null, type, userId);
    }

    /**
     * Downloads the books (BookDownloadHelper.downloadBook), asking first when on mobile data.
     */
    public static void showDownloadConfirm(final List<Book> books, boolean wifi, boolean mobile,
                                           final DownloadController controller, final BookDao bookDao,
                                           final BookstoreClient client,
                                           final Context context, final BaseAdapter adapter, final int type,
                                           final int userId) {
        if (books == null) return;
        View.OnClickListener download = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Book book : books) {
                    BookDownloadHelper.downloadBook(book, bookDao, client, context, controller, type, userId);
                }
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        };
        if (mobile) {
            showConfirmDialog(download, null, context);
        } else {
            download.onClick(null);
        }
    }
}
