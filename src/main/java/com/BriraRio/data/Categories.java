/*
 * Category listing response holding a query keyword and hint, tag groups and role avatars. All are
 * read-only, under getter names that differ from the field names.
 */
package com.BriraRio.data;

import java.util.List;

public class Categories extends Model {
    private String keywords;
    private String comment;

    private List<CategoryTagGroup> groups;
    private List<CategoryRoleAvatar> seriesico;

    public String getQueryKeyword() {
        return keywords;
    }

    public String getQueryHint() {
        return comment;
    }

    public List<CategoryTagGroup> getTagGroups() {
        return groups;
    }

    public List<CategoryRoleAvatar> getRoleAvatars() {
        return seriesico;
    }
}
