/*
 * Extends CategoryGroupBase with a list of CategoryTag entries, which can be read but not set
 * here.
 */
package com.neusoft.neuchild.data;

import java.util.List;

public class CategoryTagGroup extends CategoryGroupBase {
    private List<CategoryTag> tags;

    public CategoryTagGroup() {
    }

    public List<CategoryTag> getTags() {
        return this.tags;
    }
}
