/*
 * Holds shared keys, numeric codes, action names and two share-link templates. The badge codes
 * index badgeDrawableIds, and the favorite-change codes travel under favoriteChangedTypeKey. The
 * share URLs pick their host from the debug setting once, when the class is first initialized.
 */
package com.BriraRio.constants;

import com.bookstore.R;
import com.daldaro.app.AppSettings;

public class AppConstants {
    public final static String latestVersionKey = "latestVersion";
    public final static String descriptionKey = "description";
    public final static String forceKey = "force";
    public final static String pathKey = "path";
    public final static String windowWidthKey = "window_width";
    public final static String favoriteBookIdKey = "favorite_book_id";
    public final static String seriesIdKey = "series_id";
    public final static String titleKey = "title";
    public final static String prePageKey = "pre_page";
    public final static String tagGroupNameKey = "tag_group_name";

    /**
     * Badge codes are positions in badgeDrawableIds, so both must keep the same order. badgeNone
     * is 0, and slot 0 holds 0 instead of a drawable id; badgeVip (5) selects img_store_badge_vip.
     */
    public static final int badgeNone = 0;
    public static final int badgeFree = 1;
    public static final int badgeNew = 2;
    public static final int badgeDiscount = 3;
    public static final int badgeSeries = 4;
    public static final int badgeVip = 5;
    public static final int badge3rdParty = 6;
    public @interface Marker {}

    public final static String userIdKey = "NeuchildUserId";
    public final static String userMobileKey = "NeuchildUserMobile";
    public final static String guestUserName = "游客";
    /**
     * Boolean flags are stored as the strings "0" and "1".
     */
    public final static String flagFalse = "0";
    public final static String flagTrue = "1";

    /**
     * Every action shares the com.BriraRio prefix, and the sender and the receiver must use the
     * same constant for a match.
     */
    public final static String finishAction = "com.BriraRio.finish";
    public final static String updateDownloadAction = "com.BriraRio.update.hint.download";
    public final static String updateInstallAction = "com.BriraRio.update.hint.install";
    public final static String favoritesChangedAction = "com.BriraRio.favorites.changed";
    public final static String listeningPlayAction = "com.BriraRio.listening.play";
    public final static String listeningPauseAction = "com.BriraRio.listening.pause";
    public final static String listeningNextAction = "com.BriraRio.listening.next";
    public final static String signInSuccessAction = "com.BriraRio.signin.success";

    /**
     * These values go under favoriteChangedTypeKey to tell an addition from a removal.
     */
    public final static int favoriteChangeAdd = 0;
    public final static int favoriteChangeRemove = 1;
    public final static String favoriteChangedTypeKey = "favorite_changed_type";

    // Indexed by the badge constants above
    public static int[] badgeDrawableIds = {
        0,
        R.drawable.img_store_badge_free,
        R.drawable.img_goods_tag_new,
        R.drawable.img_store_badge_discount,
        R.drawable.img_store_badge_series,
        R.drawable.img_store_badge_vip,
        R.drawable.img_store_badge_3rdparty
    };

    /**
     * This is not a compile-time constant, because the debug check runs once during class
     * initialization; later changes to debug mode do not switch the host. The two %s slots are
     * filled in order: the first is mid (lid in the library link), and the second is uid.
     */
    public final static String medalShareUrl = "http://" + (AppSettings.getInstance().isDebugMode() ? "test" : "www") + ".storefront.example/store/web/active/medal/share.php?mid=%s&uid=%s";
    public final static String libraryShareUrl = "http://" + (AppSettings.getInstance().isDebugMode() ? "test" : "www") + ".storefront.example/store/web/active/medal/share.php?lid=%s&uid=%s";
}
