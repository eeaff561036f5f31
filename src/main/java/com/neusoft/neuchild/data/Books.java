/*
 * Holds a list of Book entries parsed from JSON, filled from either the "goods" key or the
 * "boughtbook" key.
 */
package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Books extends Model {
    @SerializedName(
            value = "goods",
            alternate = {"boughtbook"}
    )
    private List<Book> goods;

    public Books() {
    }

    public List<Book> getBooks() {
        return this.goods;
    }
}
