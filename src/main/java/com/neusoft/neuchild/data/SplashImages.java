package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds splash screen image entries and a type string.
 */
public class SplashImages extends Model {
    private List<ScreenModel> imgsInfo;
    /**
     * Because "switch" is a Java keyword, the JSON key is mapped onto the field named type
     * instead.
     */
    @SerializedName(
            value = "switch"
    )
    private String type;

    public SplashImages() {
    }

    public List<ScreenModel> getImgsInfo() {
        return this.imgsInfo;
    }

    public String getType() {
        return this.type;
    }
}
