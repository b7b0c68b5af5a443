/*
 * Describes one category group and turns its string flags and id into a group type code.
 */
package com.BriraRio.data;

public class CategoryGroupBase extends Model {

    public static final int GROUP_COMMON = 0;
    public final static int GROUP_PARTNER = 1;
    public final static int GROUP_LISTENING = 2;
    public final static int GROUP_HOT = 3;
    public final static int GROUP_AVATAR = 4;

    private String groupName;
    private String groupIco;
    private String isPartner;
    private String isRadio;

    private String groupId;

    public String getTitle() {
        return groupName;
    }

    public void setTitle(String title) {
        this.groupName = title;
    }

    public String getIconUrl() {
        return groupIco;
    }

    public void setIconUrl(String iconUrl) {
        this.groupIco = iconUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    private boolean isPartner() {
        // Only the exact text "1" sets the flag; null or any other text reads false, and the radio
        // flag follows the same rule.
        return isPartner != null && isPartner.equals("1");
    }

    private boolean isAudio() {
        return isRadio != null && isRadio.equals("1");
    }

    private boolean isHotTagGroup() {
        return groupId != null && groupId.equals("2");
    }

    /**
     * Any non-null id other than "1" counts as available; a null id counts as unavailable.
     */
    public boolean isAvailable() {
        return groupId != null && !groupId.equals("1");
    }

    public @interface GroupType {
    }

    @GroupType
    public int getGroupType() {
        if (isHotTagGroup())
            return GROUP_HOT;
        else if (isPartner())
            return GROUP_PARTNER;
        else if (isAudio())
            return GROUP_LISTENING;
        else
            return GROUP_COMMON;
    }
}
