package com.talvonex.hry.utils;

public class SystemTime {

    /** The time now in unix seconds. */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
