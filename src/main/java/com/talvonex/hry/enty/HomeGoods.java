package com.talvonex.hry.enty;

import com.talvonex.hry.ui.limit.LimitTime;

/** A goods row of the home list: the same goods data that the limited-time list shows. */
public class HomeGoods extends LimitTime {
}
