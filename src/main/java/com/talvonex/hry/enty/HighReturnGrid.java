/*
 * A category with an id; toString returns category_name, which ArrayAdapter rows display.
 */
package com.talvonex.hry.enty;

public class HighReturnGrid {
    public String id;
    public String category_name;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return category_name;
    }
}
