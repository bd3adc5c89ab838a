/*
 * Turns a server identifier into a screen: "limit_time" and "brand_new" map to their activities,
 * and anything else, null included, falls back to WebActivity. The title and url go along as
 * extras in every case.
 */
package com.talvonex.hry.utils;

import android.app.Activity;
import android.content.Intent;

import com.talvonex.hry.ui.WebActivity;
import com.talvonex.hry.ui.limit.LimitTimeActivity;
import com.talvonex.hry.ui.newbrand.BrandNewActivity;

public class ActivityJump {

    /** Opens the screen that the server's identifier names, or the url in a WebActivity. */
    public static void getUIIdentifier(Activity activity, String UIIdentifier, String title, String url) {
        Class<?> screen = WebActivity.class;
        // Calling equals on the literal keeps a null identifier from throwing.
        if ("limit_time".equals(UIIdentifier)) {
            screen = LimitTimeActivity.class;
        } else if ("brand_new".equals(UIIdentifier)) {
            screen = BrandNewActivity.class;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
