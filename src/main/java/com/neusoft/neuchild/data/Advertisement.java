/*
 * A mutable holder for one store ad: id, description, kind and target ids, and remote and local
 * image paths. The store list adapter uses the description as the image's content description and
 * loads the picture from the local path.
 */
package com.neusoft.neuchild.data;

/**
 * 书城广告：type_code 3 指向品牌，4 指向推荐
 */
public class Advertisement {
    private int id;
    private String description;
    private int type_code;
    private int target_id;
    private String imagePath;
    private String imagePathLocal;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType_code() {
        return this.type_code;
    }

    public void setType_code(int type_code) {
        this.type_code = type_code;
    }

    public int getTarget_id() {
        return this.target_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePathLocal() {
        return this.imagePathLocal;
    }

    public void setImagePathLocal(String imagePathLocal) {
        this.imagePathLocal = imagePathLocal;
    }
}
