package com.book.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书城搜索历史：最近的关键词在前，去重，最多保留 MAX_COUNT 条，存在 SharedPreferences 里。
 */
public class SearchHistory {
    private static final String PREFS = "search_history";
    private static final String KEY = "history";
    private static final int MAX_COUNT = 10;
    private static final String[] COLUMNS = {"_id", "history"};

    private static List<String> load(Context context) {
        String saved = prefs(context).getString(KEY, "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            list.addAll(Arrays.asList(saved.split("\n")));
        }
        return list;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void addHistory(Context context, String keyword) {
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        keyword = keyword.trim().replace('\n', ' ');
        List<String> list = load(context);
        list.remove(keyword);
        list.add(0, keyword);
        while (list.size() > MAX_COUNT) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(KEY, TextUtils.join("\n", list)).apply();
    }

    /** 历史记录游标（列 _id, history）；没有记录时为 null */
    public static MatrixCursor getHistoryCursor(Context context) {
        List<String> list = load(context);
        if (list.isEmpty()) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < list.size(); i++) {
            cursor.addRow(new String[]{String.valueOf(i), list.get(i)});
        }
        return cursor;
    }

    public static String getHistoryItem(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
    }

    public static void clearHistory(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }
}
