/*
 * One goods row as the server sends it. Its public fields are named like the JSON keys, so
 * fastjson fills them in LimitTimeActivity, and the plain getters are read by the list adapters.
 * Every field is a String, prices included; HomeGoods reuses the class unchanged.
 */
package com.talvonex.hry.ui.limit;

public class LimitTime {
    public String id;
    public String fnuo_id;
    public String fnuo_url;
    public String goods_title;
    public String goods_img;
    public String goods_price;
    public String fcommission;
    public String yhq;
    public String yhq_span;
    public String ds_price;

    public String getId() {
        return id;
    }

    public String getFnuo_id() {
        return fnuo_id;
    }

    public String getFnuo_url() {
        return fnuo_url;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getFcommission() {
        return fcommission;
    }

    public String getYhq() {
        return yhq;
    }

    public String getYhq_span() {
        return yhq_span;
    }

    public String getDs_price() {
        return ds_price;
    }
}
