package com.BriraRio.data;

import java.util.List;

/**
 * 分类标签组.
 */
public class CategoryTagGroup extends CategoryGroupBase {
    private List<CategoryTag> tags;

    public List<CategoryTag> getTags() {
        return tags;
    }

    public void setTags(List<CategoryTag> tags) {
        this.tags = tags;
    }
}
