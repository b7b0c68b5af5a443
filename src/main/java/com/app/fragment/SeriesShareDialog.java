/*
 * Share dialog for a single book or for a series. The shared link is built from the book id: the
 * products page for a series, the share page otherwise. The series flag and book id are read from
 * the arguments in onStart, so the link and the weibo text depend on onStart having run. Choosing
 * a platform logs analytics and, when a user is stored, reports the share with the user's display
 * name, id, the title and the book id.
 */
package com.app.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;

import com.app.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.solvolix.net.XApiReporter;
import com.book.utils.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

public class SeriesShareDialog extends ShareDialogFragment {

    public static final String SHARE_SERIES = "share_series";
    public static final String SHARE_BOOK_ID = "share_book_id";

    public static final String SHARE_PAGE_URL = "http://www.bookshare.example/store/web/active/books/sharepage.php#";
    public static final String PRODUCTS_URL = "http://www.bookshare.example/intro/products.html?series=";

    private boolean isSeries;
    private int bookId;

    public static SeriesShareDialog createSeriesShare(boolean series, int bookId, String url, String title, String content) {
        // The url parameter is stored as the share image. No SHARE_URL argument is set, because
        // getShareUrl here builds the link from the book id.
        SeriesShareDialog shareDialog = new SeriesShareDialog();
        Bundle args = new Bundle();
        args.putBoolean(SHARE_SERIES, series);
        args.putInt(SHARE_BOOK_ID, bookId);
        args.putString(SHARE_IMAGE, url);
        args.putString(SHARE_TITLE, title);
        args.putString(SHARE_CONTENT, content);
        shareDialog.setArguments(args);
        return shareDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Missing keys default to a single book with id 0.
        isSeries = getArguments().getBoolean(SHARE_SERIES, false);
        bookId = getArguments().getInt(SHARE_BOOK_ID, 0);
    }

    @Override
    public void onPlatformSelected(@IdRes int platformId) {
        Map<String, String> eventNames = new HashMap<>();
        eventNames.put("platform", platformNames.get(platformId));
        eventNames.put("bookName", getShareTitle(platformId));

        AnalyticsUtils.trackEvent(getSafeContext(),
                "",
                isSeries ? "" : "", eventNames);

        UserDbManager userDbManager = new UserDbManager(getSafeContext());
        User user = userDbManager.getCurrentUser();
        if (user != null) {
            XApiReporter.sendShared(user.getShowName(), user.getUserId(), getShareTitle(platformId), bookId);
        }
    }

    @Override
    public String getShareUrl(@IdRes int platformId) {
        // For example, book id 42 gives PRODUCTS_URL followed by 42 for a series, and
        // SHARE_PAGE_URL followed by 42 otherwise.
        return isSeries ? (PRODUCTS_URL + bookId) : (SHARE_PAGE_URL + bookId);
    }

    @Override
    public String getShareTitle(@IdRes int platformId) {
        return super.getShareTitle(platformId);
    }

    @Override
    public String getShareContent(@IdRes int platformId) {
        String content;
        switch (platformId) {
            case R.id.weibo: {
                // Only a single book on weibo gets the trimmed text. A series falls through to
                // default and shares the stored content.
                if (!isSeries) {
                    content = "";
                    String shareText = content + getShareTitle(platformId) + "" + super.getShareContent(platformId);
                    shareText = shareText.replace("", "").replace(" ", "");
                    // The link counts half its length against the 140 budget. For example, a
                    // 60-character link counts 30, so a 120-character text (150 in total) is cut
                    // to 109 characters plus "...".
                    if (140 < shareText.length() + getShareUrl(platformId).length() / 2) {
                        shareText = shareText.substring(0, 140 - getShareUrl(platformId).length() / 2 - 1) + "...";
                    }

                    content = (shareText + getShareUrl(platformId));
                    break;
                } // else go to default
            }
            default: {
                content = super.getShareContent(platformId);
            }
        }

        return content;
    }
}
