/*
 * Response carrying a single URL string, exposed read-only.
 */
package com.BriraRio.data;

public class CreditsShopUrl extends Model {
    private String url;

    public String getUrl() {
        return url;
    }
}
