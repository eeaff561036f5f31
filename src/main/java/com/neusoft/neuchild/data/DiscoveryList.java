/*
 * Holds a list of discovery items and a boolean flag, both of which can be set after parsing.
 */
package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoveryList extends Model {
    /**
     * The serialized name is the same as the field name, so the JSON key stays "discoveryArray"
     * even if the field is renamed.
     */
    @SerializedName(
            value = "discoveryArray"
    )
    private List<DiscoveryModel> discoveryArray;
    private boolean flag;

    public DiscoveryList() {
    }

    public List<DiscoveryModel> getDiscoveryArray() {
        return this.discoveryArray;
    }

    public void setDiscoveryArray(List<DiscoveryModel> discoveryArray) {
        this.discoveryArray = discoveryArray;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
