/*
 * Feeds the home RecyclerView three kinds of rows. Adapter position 0 is the header view given to
 * setHeaderView, positions 1 to list.size() are goods rows bound from the shared list, and the
 * last position is a loading footer while showFooter is on. The list's owner adds goods and
 * toggles the footer; either change alters getItemCount, so the owner must notify the adapter.
 * Tapping a goods row stores its fnuo_id in preferences and then opens its detail page.
 */
package com.talvonex.hry.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonex.hry.R;
import com.talvonex.hry.RequestUtils;
import com.talvonex.hry.enty.HomeGoods;
import com.talvonex.hry.network.MQuery;
import com.talvonex.hry.utils.SPUtils;

import java.util.List;

/** The home list: the header view, a row per goods, and a footer while more may come. */
public class HomeRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private final Context context;
    private final List<HomeGoods> list;
    private View headerView;
    private boolean showFooter = true;

    public HomeRecyAdapter(Context context, List<HomeGoods> list) {
        this.context = context;
        this.list = list;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void isShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 20 goods and the footer on, positions 1 to 20 are items and position 21 is the
        // footer.
        return position <= list.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // One extra slot is for the header and one more for the footer while it shows, so 20 goods
        // give 22.
        return list.size() + (showFooter ? 2 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            // The same header view instance is returned each time, so setHeaderView must be called
            // before the list is laid out.
            view = headerView;
        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_goods, parent, false);
        } else {
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 30, 0, 30);
            footer.setText("加载中...");
            view = footer;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // Shifted by one because position 0 is the header.
        final HomeGoods goods = list.get(position - 1);
        MQuery mq = new MQuery(holder.itemView);
        mq.id(R.id.goods_img).image(goods.getGoods_img());
        mq.id(R.id.title).text(goods.getGoods_title());
        mq.id(R.id.goods_price).text("¥" + goods.getGoods_price());
        mq.id(R.id.goods_fan_price).text("返" + goods.getFcommission() + "元");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.setPrefString(context, "fnuo_id", goods.getFnuo_id());
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context.
                new RequestUtils((Activity) context).setId(goods.getId()).setUrl(goods.getFnuo_url())
                        .setFnuoId(goods.getFnuo_id()).showDetail();
            }
        });
    }
}
