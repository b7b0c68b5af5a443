package com.BriraRio.data;

import java.util.List;

/**
 * 兴趣标签列表（Urls.TASTE_BOOKS_URL）
 */
public class TasteBookList extends Model {
    public List<Tag> tags;

    public static class Tag {
        private String tag_name;

        public String getTag_name() {
            return tag_name;
        }
    }
}
