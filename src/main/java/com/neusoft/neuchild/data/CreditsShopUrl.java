/*
 * Wraps a single URL string read from a response.
 */
package com.neusoft.neuchild.data;

public class CreditsShopUrl extends Model {
    private String url;

    public CreditsShopUrl() {
    }

    public String getUrl() {
        return this.url;
    }
}
