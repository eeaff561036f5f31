/*
 * Models the grouped tags used for combined filtering. Groups holds a list of GroupsBean entries,
 * each with an id, a name and its TagsBean entries, and each tag has an id and a name. The ids are
 * boxed Integers, so a missing id stays null instead of becoming 0.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 组合筛选的分组标签：第一组为年级
 */
public class Groups {
    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    public static class GroupsBean {
        private Integer group_id;
        private String name;
        private List<TagsBean> tags;

        /**
         * Returns null when the id was absent; unboxing that null into an int throws
         * NullPointerException.
         */
        public Integer getGroup_id() {
            return group_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public static class TagsBean {
            private Integer tag_id;
            private String tag_name;

            public Integer getTag_id() {
                return tag_id;
            }

            public String getTag_name() {
                return tag_name;
            }
        }
    }
}
