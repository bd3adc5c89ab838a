package com.talvonex.hry.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvonex.hry.enty.Update;

import java.util.List;

/** The changes of a new version, a line each. */
public class UpdateAdapter extends ArrayAdapter<Update> {

    public UpdateAdapter(List<Update> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
