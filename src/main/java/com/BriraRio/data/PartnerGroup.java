/*
 * A category group whose tags are Partner entries, with a settable tag list.
 */
package com.BriraRio.data;

import java.util.List;

public class PartnerGroup extends CategoryGroupBase {

    private List<Partner> tags;

    public List<Partner> getTags() {
        return tags;
    }

    public void setTags(List<Partner> tags) {
        this.tags = tags;
    }
}
