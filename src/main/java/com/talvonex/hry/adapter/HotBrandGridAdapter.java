package com.talvonex.hry.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvonex.hry.enty.HighReturnGrid;

import java.util.List;

/** The categories in the pop-up grid, a name each. */
public class HotBrandGridAdapter extends ArrayAdapter<HighReturnGrid> {

    public HotBrandGridAdapter(List<HighReturnGrid> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
