/*
 * A banner entry with one public url field and its getter.
 */
package com.talvonex.hry.enty;

public class Banner {
    public String url;

    public String getUrl() {
        return url;
    }
}
