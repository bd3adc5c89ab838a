/*
 * Adapts one page of the home icon list for a GridView. The page index and page size turn each
 * grid position into an index of the whole shared list. Each cell shows that entry's picture and
 * name through MQuery. A tap hands the entry's identifier, name and url to ActivityJump, which
 * picks the screen to open.
 */
package com.talvonex.hry.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvonex.hry.R;
import com.talvonex.hry.enty.HomeGrid;
import com.talvonex.hry.network.MQuery;
import com.talvonex.hry.utils.ActivityJump;

import java.util.List;

/** The icons of one page of the home grid: pageSize of them, from page * pageSize on. */
public class HomeGridAdapter extends BaseAdapter {
    private final List<HomeGrid> list;
    private final Activity activity;
    private final int page;
    private final int pageSize;

    public HomeGridAdapter(List<HomeGrid> list, Activity activity, int page, int pageSize) {
        this.list = list;
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Counts the icons left from this page's start, capped at pageSize: with 13 icons and
        // pageSize 8, page 0 shows 8 and page 1 shows min(8, 5) = 5.
        return Math.min(pageSize, list.size() - page * pageSize);
    }

    @Override
    public HomeGrid getItem(int position) {
        return list.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused cell keeps its old listener until the bind below replaces it.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_grid, parent, false);
        }
        final HomeGrid grid = getItem(position);
        MQuery mq = new MQuery(convertView);
        mq.id(R.id.grid_img).image(grid.img);
        mq.id(R.id.grid_title).text(grid.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.getUIIdentifier(activity, grid.UIIdentifier, grid.name, grid.url);
            }
        });
        return convertView;
    }
}
