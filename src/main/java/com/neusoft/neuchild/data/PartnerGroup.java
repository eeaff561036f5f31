package com.neusoft.neuchild.data;

import java.util.List;

/**
 * Group whose tags are typed as Partner.
 */
public class PartnerGroup extends CategoryGroupBase {
    private List<Partner> tags;

    public PartnerGroup() {
    }

    /**
     * Null when the group has no tags.
     */
    public List<Partner> getTags() {
        return this.tags;
    }

    public void setTags(List<Partner> tags) {
        this.tags = tags;
    }
}
