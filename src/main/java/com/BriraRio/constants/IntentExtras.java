/*
 * Collects string keys and fixed string values for passing data with intents. All of them are
 * compile-time constants, so callers embed the values when they compile.
 */
package com.BriraRio.constants;

public class IntentExtras {
    public static final String openFrom = "open_from";

    /**
     * These upper-case constants are separate strings from the lower-case keys, and lookups match
     * exactly, including case.
     */
    public static final String bookDetailFrom = "BOOK_DETAIL_FROM";
    public static final String seriesDetailFrom = "SERIES_DETAIL_FROM";
    public static final String storeEnterByMore = "STORE_ENTER_BY_CLICKING_MORE";
    public static final String storeEnterByRecommendBanner = "STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND";
    public static final String storeEnterByFreeBanner = "STORE_ENTER_BY_CLICKING_BANNER_OF_FREE";

    public static final String discoveryUrl = "discovery_key_url";
    public static final String discoverySharedUrl = "discovery_key_shared_url";

    public static final String meSignInByOtherMethod = "ME_SIGN_IN_BY_OTHER_METHOD";
    public static final String meSignInFromGettingGift = "ME_SIGN_IN_FROM_GETTING_GIFT";

    public static final String compositionSharedUrl = "composition_key_shared_url";
    public static final String compositionUrl = "composition_key_url";
    public static final String agreementType = "agreement_type";

    /**
     * urlExtra and titleExtra are "url" and "title", the same values as BookColumns.url and
     * AppConstants.titleKey.
     */
    public static final String urlExtra = "url";
    public static final String titleExtra = "title";
    public static final String isPopup = "is_popup";
    public static final String withMargin = "with_margin";
    public static final String accountType = "account_type";

    public static final String userExtra = "user";
    public static final String idExtra = "id";

    public static final String target = "target";
    public static final String targetTab = "target_tab";
    public static final String newTask = "new_task";

    /**
     * This is the same value as AppConstants.windowWidthKey, so either constant reaches the same
     * entry.
     */
    public static final String windowWidth = "window_width";
}
