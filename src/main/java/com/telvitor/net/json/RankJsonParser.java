/*
 * Turns rank-list responses into model objects. parseRankIndex reads the list of ranks;
 * parseRankItems reads the entries of one rank, either books or series, chosen by type. Both first
 * run checkStatusCode, append to the caller's list without clearing it, and report 0 on success or
 * 4 when the expected array is missing. parseBook and parseSeries each map one JSON object through
 * the JsonHelper getters.
 */
package com.telvitor.net.json;

import android.text.TextUtils;

import com.BriraRio.data.Book;
import com.BriraRio.data.RankIndex;
import com.BriraRio.data.RankItem;
import com.BriraRio.data.SeriesInfo;
import com.book.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankJsonParser extends JsonHelper {

    private Book parseBook(JSONObject obj) {
        Book book = new Book();
        // id and is_vip_goods are parsed with Integer.valueOf, so a missing or non-numeric value
        // ("" from getString) throws NumberFormatException out of parseRankItems.
        book.setId(Integer.valueOf(getString(obj, JsonKeys.ID)));
        book.setName(getString(obj, JsonKeys.NAME));
        book.setPrice(getString(obj, JsonKeys.PRICE));
        book.setPubdate(getString(obj, JsonKeys.PUBDATE));
        book.setSerial_number(getString(obj, JsonKeys.SERIAL_NUMBER));
        book.setOrientation(getString(obj, JsonKeys.ORIENTATION));
        book.setDesc(getString(obj, JsonKeys.DESC));
        book.setImagePath(getString(obj, JsonKeys.IMAGE));
        book.setBookVipState(Integer.valueOf(getString(obj, JsonKeys.IS_VIP_GOODS)));
        book.setLimitBook(AppUtils.toInt(getString(obj, "limit_book")));
        book.setLimitBookEnd(AppUtils.toInt(getString(obj, "limit_book_end")));
        book.setDiscountBook(AppUtils.toInt(getString(obj, "discount_book")));
        book.setDiscountBookEnd(AppUtils.toInt(getString(obj, "discount_book_end")));
        book.setBookLibrary(AppUtils.toInt(getString(obj, "book_library_num")));
        book.setPrice(getString(obj, JsonKeys.PRICE));
        return book;
    }

    private SeriesInfo parseSeries(JSONObject obj) {
        SeriesInfo info = new SeriesInfo();

        // series_id is required in the same way; the age, bundle and VIP fields below are optional
        // and are parsed only when they hold digits.
        info.setId(Integer.valueOf(getString(obj, JsonKeys.SERIES_ID)));
        info.setName(getString(obj, JsonKeys.SERIES_NAME));
        info.setLogo_path(getString(obj, JsonKeys.LOGO));
        info.setDesc(getString(obj, JsonKeys.DESC));
        info.setPublisher_name(getString(obj, JsonKeys.PUBLISHER_NAME));
        String ageFrom = getString(obj, JsonKeys.AGE_FROM);

        if (!TextUtils.isEmpty(ageFrom) && TextUtils.isDigitsOnly(ageFrom)) {
            info.setAge_from(Integer.valueOf(ageFrom));
        }

        String ageTo = getString(obj, JsonKeys.AGE_TO);

        if (!TextUtils.isEmpty(ageTo) && TextUtils.isDigitsOnly(ageTo)) {
            info.setAge_to(Integer.valueOf(ageTo));
        }

        // Built from the raw strings, so "3" and "6" give "3~6岁", and a missing age_to gives "3~岁"
        // even though no upper age was set.
        info.setAges_text(ageFrom + "~" + ageTo + "岁");

        String bundle = getString(obj, JsonKeys.BUNDLE);

        if (!TextUtils.isEmpty(bundle) && TextUtils.isDigitsOnly(bundle)) {
            info.setBundle(Integer.valueOf(bundle));
        }

        String vip_goods = getString(obj, JsonKeys.IS_VIP_GOODS);

        if (!TextUtils.isEmpty(vip_goods) && TextUtils.isDigitsOnly(vip_goods)) {
            info.setBookVipState(Integer.valueOf(vip_goods));
        } else {
            info.setBookVipState(0);
        }

        return info;
    }

    public void parseRankIndex(JSONObject obj, List<RankIndex> list,
                               StatusListener l) {
        // With a non-zero status nothing is added; checkStatusCode has already told the listener.
        if (checkStatusCode(obj, l) == 0) {
            JSONArray arr = getJsonArray(obj, JsonKeys.RANK_LIST);

            if (arr == null) {
                l.onStatus(4, "");
            } else {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject temp = getJsonObject(arr, i);
                    String id = getString(temp, JsonKeys.ID);
                    String title = getString(temp, JsonKeys.TITLE);
                    String type = getString(temp, JsonKeys.TYPE);

                    RankIndex index = new RankIndex();
                    index.setUniqueid(id);
                    index.setTitle(title);
                    // A non-numeric type throws NumberFormatException mid-loop, leaving earlier
                    // entries in the list and making no final status call.
                    index.setType(Integer.valueOf(type));
                    list.add(index);
                }
                l.onStatus(0, "");
            }
        }
    }

    // type: 2 为书籍榜, 1 为系列榜
    public void parseRankItems(JSONObject obj, List<RankItem> list, int type,
                               StatusListener l) {
        // The type check runs only after a zero status, so an unknown type with a failing response
        // reports the status instead of throwing.
        if (checkStatusCode(obj, l) == 0) {
            JSONArray arr;

            if (type == 2) {
                arr = getJsonArray(obj, JsonKeys.GOODS_LIST);
            } else if (type == 1) {
                arr = getJsonArray(obj, JsonKeys.SERIES_LIST);
            } else {
                throw new IllegalArgumentException("未处理的rankType！！！");
            }

            if (arr == null) {
                l.onStatus(4, "");
            } else {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject itemObj = getJsonObject(arr, i);
                    RankItem item;
                    String brief;


                    if (type == 2) {
                        // Books take their brief from goods_short_intro; series take it from
                        // short_intro.
                        item = RankItem.valueOf(parseBook(itemObj));
                        brief = getString(itemObj, JsonKeys.GOODS_SHORT_INTRO);
                    } else if (type == 1) {
                        item = RankItem.valueOf(parseSeries(itemObj));
                        brief = getString(itemObj, JsonKeys.SHORT_INTRO);
                    } else {
                        throw new IllegalArgumentException("未处理的rankType！！！");
                    }

                    if (TextUtils.isEmpty(brief) || brief.equals("null")) {
                        brief = "";
                    }

                    item.setBrief(brief);
                    item.setType(type);
                    list.add(item);
                }
                // Sent once, after the whole array is added, so the listener sees success only
                // when every element parsed.
                l.onStatus(0, "");
            }
        }
    }
}
