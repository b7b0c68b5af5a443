/*
 * Builds request paths and parameter maps for the book-store, search, series, review, credits and
 * mobile-check endpoints. Each method hands its path, the model class to parse into and the
 * caller's callback to the get or post it inherits from RequestManager. GET methods put their
 * values into slash-separated path segments, and POST methods collect them in a HashMap. Optional
 * values are left out of the path or map rather than sent empty. No method keeps state between
 * calls, and each one makes exactly one get or post call.
 */
package com.solvolix.net;

import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.data.AwardRecord;
import com.BriraRio.data.BookData;
import com.BriraRio.data.BookReview;
import com.BriraRio.data.BookSearchList;
import com.BriraRio.data.BookSeries;
import com.BriraRio.data.BookStoreVipBooks;
import com.BriraRio.data.CategoryTag;
import com.BriraRio.data.LotteryDraw;
import com.BriraRio.data.Model;
import com.BriraRio.data.PartnerGroup;
import com.BriraRio.data.Sign;
import com.BriraRio.data.SmsCodeBit;
import com.BriraRio.data.WelcomeInfo;
import com.BriraRio.data.WhatIsNew;
import com.book.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BookApi extends RequestManager {

    // Marks a tag group type value
    public @interface TagType {
    }

    // Marks a series content flag (typeText or typeAudio)
    public @interface AudioFlag {
    }

    public static final int typeText = 0;
    public static final int typeAudio = 1;
    public static final String authorSuffix = "_author";
    public static final String publisherSuffix = "_publisher";

    /**
     * Context and tag go straight to RequestManager; nothing in this class reads them.
     */
    public BookApi(Context context, Object tag) {
        super(context, tag);
    }

    public void fetchSingleGroupTags(@TagType String type, ResponseCallback<PartnerGroup> cb) {
        Map<String, String> params = new HashMap<>(1);
        params.put("type", type);
        post("tag/getSingleGroupTags", params, PartnerGroup.class, cb);
    }

    public void fetchStartupInfo(int id, ResponseCallback<WelcomeInfo> cb) {
        String url = "activity/app_startup/user/" + id;
        get(url, WelcomeInfo.class, cb);
    }

    public void fetchVipBooks(int userId, String tz, String osl, ResponseCallback<BookStoreVipBooks> cb) {
        // Only the time zone is URL-encoded; userId and osl are appended as given, so osl must
        // already be valid as a path segment.
        String url = "vip/getSomeBooks/user_id/" + userId + "/time_zone/" + AppUtils.urlEncode(tz) + "/osl/" + osl;
        get(url, BookStoreVipBooks.class, cb);
    }

    public void fetchChildrenBook(int goods, int userId, String timeZone, String osl, ResponseCallback<BookData> cb) {
        String url = "children/book/format/json/goods/" + goods + "/user/" + userId
                + "/time_zone/" + AppUtils.urlEncode(timeZone) + "/osl/" + osl;
        get(url, BookData.class, cb);
    }

    public void fetchSeries(String series, int userId, @AudioFlag int flag, ResponseCallback<BookSeries> cb) {
        // Passing null for both the time zone and osl makes fetchSeriesWithParams leave those keys
        // out.
        fetchSeriesWithParams(series, userId, flag, null, null, cb);
    }

    public void fetchSeriesWithParams(String series, int userId, @AudioFlag int flag, String timeZone, String osl, ResponseCallback<BookSeries> cb) {
        HashMap<String, String> m = new HashMap<>();
        m.put("series", series);
        m.put("user", "" + userId);
        // typeText adds nothing, so the server sees isAudio only for audio series; any flag other
        // than typeAudio behaves like typeText.
        if (flag == typeAudio) {
            m.put("isAudio", "1");
        }
        // Null or empty values are skipped instead of being posted as blank keys.
        if (!TextUtils.isEmpty(timeZone)) {
            m.put("time_zone", timeZone);
        }
        if (!TextUtils.isEmpty(osl)) {
            m.put("osl", osl);
        }
        post("children/series", m, BookSeries.class, cb);
    }

    public void fetchBookReviews(int goods, int user, int limit, String timestamp, ResponseCallback<BookReview> cb) {
        String url = "score/goods/goods/" + goods + "/user/" + user;
        // A limit of zero or less omits the segment. Example: goods 12, user 5, limit 10 and no
        // timestamp give score/goods/goods/12/user/5/limit/10.
        if (limit > 0) {
            url += "/limit/" + limit;
        }
        if (!TextUtils.isEmpty(timestamp)) {
            // The timestamp is URL-encoded as UTF-8 before it goes into the path; if encoding
            // throws, the assignment never runs and the request goes out without the timestamp
            // segment.
            try {
                url += "/timestamp/" + URLEncoder.encode(timestamp, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                //ignore
            }
        }
        get(url, BookReview.class, cb);
    }

    public void fetchTagByBirthday(String birthday, ResponseCallback<CategoryTag> cb) {
        Map<String, String> m = new HashMap<>(1);
        m.put("birthday", birthday);
        post("tag/birthdayToTagid", m, CategoryTag.class, cb);
    }

    public void searchBooksByParameter(String parameter, int userId, String orderType, int gradeTag, int limit, int offset,
                                       ResponseCallback<BookSearchList> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("parameter", parameter);
        params.put("orderType", orderType);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        // gradeTag is sent only when positive, and a userId of -1 means no user, so user_id is
        // left out.
        if (gradeTag > 0) {
            params.put("gradeTag", "" + gradeTag);
        }
        if (userId != -1) {
            params.put("user_id", "" + userId);
        }
        post(Urls.SEARCH_BY_TAGS_URL, params, BookSearchList.class, cb);
    }

    public void searchBooksByContent(String content, int userId, String openStoreLimit, int limit, int offset,
                                     ResponseCallback<BookSearchList> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Unlike the tag search, this call always sends the device time zone from AppUtils along
        // with the caller's osl value.
        params.put("time_zone", AppUtils.getTimeZoneId());
        params.put("osl", openStoreLimit);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        if (userId != -1) {
            params.put("user_id", "" + userId);
        }
        post(Urls.SEARCH_BY_KEYWORD_URL, params, BookSearchList.class, cb);
    }

    public void drawLottery(int userId, ResponseCallback<LotteryDraw> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        post("/credits/lotteryDraw", params, LotteryDraw.class, cb);
    }

    public void fetchAwardList(int userId, ResponseCallback<Sign> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        post("/credits/getAwardList", params, Sign.class, cb);
    }

    public void fetchAwardRecord(int userId, ResponseCallback<AwardRecord> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        post("/credits/getAwardRecord", params, AwardRecord.class, cb);
    }

    public void fetchWhatIsNew(ResponseCallback<WhatIsNew> cb) {
        get("switches/iosControl", WhatIsNew.class, cb);
    }

    public void fetchSmsCodeBit(String mobile, ResponseCallback<SmsCodeBit> cb) {
        // The mobile number is appended to the path unencoded.
        String url = "vipofflinesales/getMobileCheckBit/mobile/" + mobile;
        get(url, SmsCodeBit.class, cb);
    }

    public void sendMobileCheckCode(String mobile, ResponseCallback<Model> cb) {
        String url = "vipofflinesales/sendMobileCheckCode/mobile/" + mobile;
        get(url, Model.class, cb);
    }
}
