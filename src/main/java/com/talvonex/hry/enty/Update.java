/*
 * One change line; toString gives content, which UpdateAdapter's rows display.
 */
package com.talvonex.hry.enty;

public class Update {
    public String content;

    @Override
    public String toString() {
        return content;
    }
}
