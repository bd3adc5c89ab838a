/*
 * Lists limited-time goods. onCreate sets a ListView as the content, binds LimitTimeAdapter to the
 * shared list, and then posts a signed request to the "url" extra; the request's map carries only
 * the sign. On success the answer's "data" array is parsed into rows, appended and shown, while a
 * failure only brings NetResult's toast.
 */
package com.talvonex.hry.ui.limit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.talvonex.hry.network.MQuery;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The limited-time sale: the rows at the url it is given. */
public class LimitTimeActivity extends Activity implements NetAccess.NetAccessListener {
    private final List<LimitTime> list = new ArrayList<>();
    private LimitTimeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new LimitTimeAdapter(list, this);
        listView.setAdapter(adapter);
        new MQuery(this).request().setSignedParams(new HashMap<String, String>()).setFlag("limit")
                .byPost(getIntent().getStringExtra("url"), this);
    }

    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {
        if (NetResult.isSuccess(this, success, result, error)) {
            // Rows are appended to whatever the list already holds.
            list.addAll(JSON.parseArray(JSON.parseObject(result).getString("data"), LimitTime.class));
            adapter.notifyDataSetChanged();
        }
    }
}
