/*
 * Defines table names and column-name strings. Every member is a string literal, so each one is a
 * compile-time constant that is copied into callers when they compile. Many constants share a
 * value, such as "_id", "name", "userId" or "bookId", so two differently named constants can name
 * the same column key. Changing one value reaches only code that uses that constant.
 */
package com.BriraRio.constants;

public class BookColumns {
    /**
     * Table names. bookPreferenceTable and bookGalleryTable are defined further down.
     */
    public static final String bookshelfBookTable = "booshelfBook";
    public static final String bookstoreBookTable = "bookstoreBook";

    /**
     * Column values mix camelCase, snake_case and lower case, and each must be used exactly as
     * written. For example, description maps to "desc" and logoPathLocal to "logo_path_loc".
     */
    public static final String downloadNum = "downloadNum";
    public static final String operateTime = "operatetime";
    public static final String seriesName = "seriesName";
    public static final String seriesId = "series_id";
    public static final String downloadStateId = "downloadState_id";
    /**
     * coverPathLocal and bookCoverPathLocal hold the same value, "coverPath_local", so either
     * constant names the same column.
     */
    public static final String coverPathLocal = "coverPath_local";
    public static final String logoPath = "logo_path";
    public static final String logoPathLocal = "logo_path_loc";
    public static final String tags = "tags";
    public static final String publisherId = "publisherId";
    public static final String fileUrlForSd = "fileUrlForSD";
    public static final String fileUrlForProbation = "fileUrlForProbation";
    public static final String fileSizeSd = "fileSizeSd";
    public static final String fileSizeProbation = "fileSizeProbation";
    public static final String isCopySd = "isCopySd";
    public static final String isCopy = "isCopy";
    public static final String extSd = "extSd";
    public static final String extTr = "extTr";
    public static final String payCode = "payCode";
    public static final String purchaseTime = "purchaseTime";
    public static final String scoreAverage = "score_average";
    public static final String raters = "raters";
    public static final String epubList = "epubList";
    public static final String regionalRestriction = "regionalRestriction";

    /**
     * idKey is "_id", the same value as categoryId, labelId, threadRowId and the other row-id
     * constants below.
     */
    public static final String idKey = "_id";
    public static final String price = "price";

    /**
     * Remote paths and their local counterparts come in pairs: filePath and filePathLocal,
     * imagePath and imagePathLocal, thumbPath and thumbPathLocal.
     */
    public static final String name = "name";
    public static final String pubDate = "pubdate";
    public static final String sortOrder = "sort_order";
    public static final String orientation = "orientation";
    public static final String updateTime = "updatetime";
    public static final String description = "desc";
    public static final String filePath = "filePath";
    public static final String filePathLocal = "filePathLocal";
    public static final String ext = "ext";
    public static final String imagePath = "imagePath";
    public static final String imagePathLocal = "imagePathLocal";
    public static final String thumbPath = "thumbPath";
    public static final String thumbPathLocal = "thumbPathLocal";
    public static final String fileUpdateTime = "fileupdatetime";
    /**
     * totalSize and currentSize are separate columns from totalChapterSize, currentChapterSize and
     * completeSize further down.
     */
    public static final String totalSize = "totalSize";
    public static final String currentSize = "currentSize";
    public static final String payStatus = "pay_status";
    public static final String ages = "ages";
    public static final String agesFrom = "ages_from";
    public static final String agesTo = "ages_to";
    public static final String publisher = "publisher";
    public static final String publisherShortName = "publisher_short_name";

    public static final String bookPreferenceTable = "bookPreference";
    public static final String bookGalleryTable = "bookGallery";
    public static final String userIcoPath = "user_ico_path";
    public static final String userOrgType = "user_org_type";
    public static final String bindPhoneState = "bindPhoneState";
    public static final String showAfficheState = "showAfficheState";
    public static final String thirdId = "thirdId";
    public static final String jdPin = "jdPin";
    public static final String loginPath = "loginPath";

    /**
     * Category and label ids and names reuse "_id" and "name", the same values as idKey and name
     * above. labelSortOrder is "sortOrder", unlike sortOrder, whose value is "sort_order".
     */
    public static final String categoryId = "_id";
    public static final String categoryName = "name";

    public static final String labelId = "_id";
    public static final String labelName = "name";
    public static final String labelSortOrder = "sortOrder";

    public static final String bookPreferenceId = "BookPreference_id";

    /**
     * This group keys rows by "_id" and refers to the book through "bookId", the same value as
     * readingBookId and bookIdRef.
     */
    public static final String threadRowId = "_id";
    public static final String threadId = "threadId";
    public static final String bookId = "bookId";
    public static final String chapterName = "chapterName";
    public static final String chapterId = "chapterId";
    public static final String chapterPath = "chapterPath";
    public static final String currentChapterSize = "currentChapterSize";
    public static final String totalChapterSize = "totalChapterSize";
    public static final String completeSize = "completeSize";
    public static final String url = "url";
    public static final String isOver = "isOver";

    /**
     * readingBookId and userId repeat values used elsewhere. accountUserId, bookMarkerUserId and
     * userRefId are also "userId".
     */
    public static final String readingBookId = "bookId";
    public static final String userId = "userId";

    public static final String freeTag = "free_tag";
    public static final String originalPrice = "original_price";
    public static final String autoPage = "autoPage";

    public static final String supportRecord = "supportRecord";

    public static final String accountRowId = "_id";
    public static final String accountUserId = "userId";

    public static final String loginState = "loginState";
    public static final String money = "money";
    public static final String pwHint1 = "pwHint1";
    public static final String pwAnswer2 = "pwAnswer2";
    public static final String pwAnswer1 = "pwAnswer1";
    /**
     * accountName reuses "name", so it is the same key as name, categoryName and labelName.
     */
    public static final String accountName = "name";
    public static final String email = "email";
    public static final String pwHint2 = "pwHint2";
    public static final String themeId = "theme_id";
    public static final String loginId = "loginId";

    public static final String bookMarkerId = "bookMarker_id";
    public static final String bookMarkerUserId = "userId";

    public static final String snsName = "snsName";
    /**
     * locationType and codeType share this value, so all three constants name a column called
     * "type".
     */
    public static final String type = "type";

    public static final String mobile = "mobile";
    public static final String password = "password";
    public static final String userTrueName = "user_truename";
    public static final String userIco = "user_ico";
    public static final String userGender = "user_gender";
    public static final String userAges = "user_ages";

    /**
     * originalUrl is "original_url", while originalUrlPath is "original_urlPath". The local-path
     * variants add "LocalPath" to the same stem.
     */
    public static final String originalUrl = "original_url";
    public static final String bookCoverPathLocal = "coverPath_local";
    public static final String bookRowId = "_id";
    public static final String bookIdRef = "bookId";
    public static final String defaultImg = "defaultImg";
    public static final String urlPath = "urlPath";
    public static final String urlLocalPath = "urlLocalPath";
    public static final String originalUrlPath = "original_urlPath";
    public static final String originalUrlLocalPath = "original_urlLocalPath";
    public static final String thumbnailUrlPath = "thumbnail_urlPath";
    public static final String thumbnailUrlLocalPath = "thumbnail_urlLocalPath";

    public static final String textRowId = "_id";
    public static final String text = "text";

    public static final String stateRowId = "_id";
    /**
     * stateBookId and labelBookId use lower-case "bookid", a different string from bookId's
     * "bookId".
     */
    public static final String stateBookId = "bookid";
    public static final String state = "state";

    public static final String locationType = "type";
    public static final String location = "location";

    public static final String batchRowId = "_id";
    /**
     * validBatchId further down has the same value, "batch_id".
     */
    public static final String batchId = "batch_id";

    public static final String code = "code";
    public static final String codeType = "type";
    public static final String value = "value";
    public static final String goodsId = "goods_id";
    public static final String validAfter = "valid_after";
    public static final String validBatchId = "batch_id";

    /**
     * These link columns use capitalized forms such as "User_id", "UserBook_id", "Book_id" and
     * "BookLabel_id", which are distinct from the lower-case user and book keys.
     */
    public static final String isCollection = "isCollection";
    public static final String isBuy = "isBuy";
    public static final String collectionUserId = "User_id";
    public static final String userBookId = "UserBook_id";

    public static final String imageRowId = "_id";
    public static final String imagePathLoc = "imagePathLoc";
    public static final String title = "title";
    public static final String content = "content";
    public static final String imagePathUrl = "imagePath";
    public static final String time = "time";

    public static final String labelBookId = "bookid";
    public static final String alreadyRead = "alreadyRead";
    public static final String bookIdLink = "Book_id";
    public static final String bookLabelId = "BookLabel_id";

    public static final String logoRowId = "_id";
    /**
     * logoPathAlt and priceAlt repeat logoPath and price. originalPriceAlt is "originalPrice",
     * while originalPrice is "original_price".
     */
    public static final String logoPathAlt = "logo_path";
    public static final String priceAlt = "price";
    public static final String originalPriceAlt = "originalPrice";

    public static final String userRowId = "_id";
    public static final String userRefId = "userId";

    /**
     * seriesRefId is "seriesId", unlike seriesId, whose value is "series_id"; these are two
     * different column names.
     */
    public static final String seriesRefId = "seriesId";
    public static final String seriesRowId = "_id";
    public static final String seriesRowName = "name";

    public static final String shortName = "short_name";
    public static final String imgUrl = "img_url";
    public static final String thumbUrl = "thumb_url";

    public static final String activeName = "active_name";
    /**
     * activeId and activeRefId are "id" with no underscore, unlike the "_id" row keys.
     */
    public static final String activeId = "id";
    public static final String activeContent = "content";
    public static final String activeUserId = "userid";

    public static final String adminId = "admin_id";
    public static final String username = "username";
    public static final String addTime = "addtime";

    /**
     * teacherIco and studentIco both map to "ico", and teacherName and className both map to
     * "name".
     */
    public static final String teacherId = "teacher_id";
    public static final String teacherName = "name";
    public static final String identity = "identity";
    public static final String course = "course";
    public static final String teacherIco = "ico";

    public static final String studentId = "student_id";

    public static final String classId = "class_id";
    public static final String className = "name";
    public static final String nickname = "nickname";
    public static final String studentIco = "ico";
    public static final String birthday = "birthday";
    /**
     * addTimeAlt is "add_time", while addTime is "addtime"; pick the one that matches the table
     * being read.
     */
    public static final String addTimeAlt = "add_time";
    public static final String mark = "mark";
    public static final String classNum = "classnum";
    public static final String grade = "grade";

    public static final String nzBeans = "nz_beans";
    public static final String news = "news";

    public static final String creationDate = "creation_date";
    /**
     * deviceUserId uses "user_id", a third spelling besides "userId" and "User_id".
     */
    public static final String deviceUserId = "user_id";
    public static final String macAddress = "mac_address";
    public static final String inUseFrom = "in_use_from";
    public static final String inUseTo = "in_use_to";
    public static final String status = "status";

    public static final String deviceRowId = "_id";

    public static final String publisherRowId = "_id";
    /**
     * publisherIdAlt equals publisherId. seriesIdAlt equals seriesRefId, not seriesId.
     */
    public static final String publisherIdAlt = "publisherId";
    public static final String seriesIdAlt = "seriesId";
    public static final String publisherName = "publisherName";

    public static final String ageText = "age_text";
    /**
     * This is the same value as regionalRestriction above.
     */
    public static final String regionalRestrictionAlt = "regionalRestriction";

    /**
     * Banner and active rows are keyed by "_id" and point to a book through "bookId".
     */
    public static final String bannerRowId = "_id";
    public static final String bannerBookId = "bookId";

    public static final String activeRowId = "_id";
    public static final String activeBookId = "bookId";
    public static final String activeRefId = "id";

    /**
     * imgMobileUrl and imgPadUrl are separate image columns, and timeFrom and timeTo are two
     * columns that bound a period.
     */
    public static final String isPass = "is_pass";
    public static final String imgMobileUrl = "img_mobile_url";
    public static final String imgPadUrl = "img_pad_url";
    public static final String timeFrom = "time_from";
    public static final String timeTo = "time_to";
    public static final String activityDesUrl = "activity_des_url";
    public static final String shareActiveTitle = "share_active_title";
    public static final String shareActiveIntro = "share_active_intro";
}
