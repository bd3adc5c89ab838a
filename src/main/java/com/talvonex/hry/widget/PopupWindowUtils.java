/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvonex.hry.widget;

public class PopupWindowUtils {
}
