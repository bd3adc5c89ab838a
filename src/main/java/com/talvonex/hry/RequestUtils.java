/*
 * Builds and opens the goods detail screen: each setter stores one value and returns the same
 * object so calls chain, and showDetail starts WebActivity from the held activity with the url
 * passed as its "url" extra.
 */
package com.talvonex.hry;

import android.app.Activity;
import android.content.Intent;

import com.talvonex.hry.ui.WebActivity;

public class RequestUtils {
    private final Activity activity;
    private String id;
    private String url;
    private String fnuoId;

    public RequestUtils(Activity activity) {
        this.activity = activity;
    }

    public RequestUtils setId(String id) {
        this.id = id;
        return this;
    }

    public RequestUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestUtils setFnuoId(String fnuoId) {
        this.fnuoId = fnuoId;
        return this;
    }

    /** Opens the goods' detail page. */
    public void showDetail() {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
