package com.talvonex.hry.utils;

import android.content.Context;

public class Token {

    /** The stored login token, "" when none. */
    public static String getToken(Context context) {
        return SPUtils.getPrefString(context, "token", "");
    }
}
