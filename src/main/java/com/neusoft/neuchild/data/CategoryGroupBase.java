/*
 * Describes one category group and works out its display type from the string flags isPartner and
 * isRadio and from the group id, returning one of the GROUP_ constants.
 */
package com.neusoft.neuchild.data;

public class CategoryGroupBase extends Model {
    public static final int GROUP_COMMON = 0;
    public static final int GROUP_PARTNER = 1;
    public static final int GROUP_LISTENING = 2;
    public static final int GROUP_HOT = 3;
    public static final int GROUP_AVATAR = 4;
    private String groupName;
    private String groupIco;
    private String groupId;
    private String isPartner;
    private String isRadio;

    public CategoryGroupBase() {
    }

    public String getTitle() {
        return this.groupName;
    }

    public void setTitle(String title) {
        this.groupName = title;
    }

    public String getIconUrl() {
        return this.groupIco;
    }

    public void setIconUrl(String iconUrl) {
        this.groupIco = iconUrl;
    }

    public String getGroupId() {
        return this.groupId;
    }

    private boolean isPartner() {
        return this.isPartner != null && this.isPartner.equals("1");
    }

    private boolean isAudio() {
        return this.isRadio != null && this.isRadio.equals("1");
    }

    private boolean isHotTagGroup() {
        return this.groupId != null && this.groupId.equals("2");
    }

    /**
     * False for a null groupId or for the id "1"; any other id counts as available.
     */
    public boolean isAvailable() {
        return this.groupId != null && !this.groupId.equals("1");
    }

    @GroupType
    public int getGroupType() {
        // Checks run in the order hot, partner, audio: a groupId of "2" gives 3 even when
        // isPartner is "1"; if nothing matches the result is 0, and 4 is never returned here.
        return this.isHotTagGroup() ? 3 : (this.isPartner() ? 1 : (this.isAudio() ? 2 : 0));
    }

    public @interface GroupType {
    }
}
