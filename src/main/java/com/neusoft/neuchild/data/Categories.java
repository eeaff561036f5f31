/*
 * Carries category page data: a search keyword and a hint string, plus lists of tag groups and
 * role avatars, each returned through a getter with a different name.
 */
package com.neusoft.neuchild.data;

import java.util.List;

public class Categories extends Model {
    private String keywords;
    private String comment;
    private List<CategoryTagGroup> groups;
    private List<CategoryRoleAvatar> seriesico;

    public Categories() {
    }

    public String getQueryKeyword() {
        return this.keywords;
    }

    public String getQueryHint() {
        return this.comment;
    }

    public List<CategoryTagGroup> getTagGroups() {
        return this.groups;
    }

    public List<CategoryRoleAvatar> getRoleAvatars() {
        return this.seriesico;
    }
}
