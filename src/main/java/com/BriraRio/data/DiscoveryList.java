/*
 * Discovery response holding a list of discovery models and a boolean flag; both can be read and
 * set.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 发现List
 */
public class DiscoveryList extends Model {
    /**
     * discoveryArray : DiscoveryModel
     * flag : boolean
     */
    @SerializedName("discoveryArray")
    private List<DiscoveryModel> discoveryArray;
    /**
     * A primitive field, so it reads false until set.
     */
    private boolean flag;

    public List<DiscoveryModel> getDiscoveryArray() {
        return discoveryArray;
    }

    public void setDiscoveryArray(List<DiscoveryModel> discoveryArray) {
        this.discoveryArray = discoveryArray;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
