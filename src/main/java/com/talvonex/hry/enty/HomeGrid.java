/*
 * One home icon: name, picture url, screen identifier and target url.
 */
package com.talvonex.hry.enty;

public class HomeGrid {
    public String name;
    public String img;
    public String UIIdentifier;
    public String url;
}
