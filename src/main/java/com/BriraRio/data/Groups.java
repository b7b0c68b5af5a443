package com.BriraRio.data;

import java.util.List;

/**
 * 组合筛选的标签组.
 */
public class Groups {
    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public static class GroupsBean {
        private String group_name;
        private String is_publisher;
        private List<TagsBean> tags;

        public String getGroup_name() {
            return group_name;
        }

        public String getIs_publisher() {
            return is_publisher;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public static class TagsBean {
            private String tag_name;

            public String getTag_name() {
                return tag_name;
            }
        }
    }
}
