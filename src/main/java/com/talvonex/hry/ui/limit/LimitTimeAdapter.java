/*
 * Binds a list of LimitTime items to rows of the item_seckill_new layout, showing each item's
 * image, title, price, commission and final price. getView inflates a row only when no recycled
 * one is supplied, caches its child views in a ViewHolder stored as the row's tag, and reuses them
 * afterwards. The item's yhq value decides which of two price sections is shown. Tapping a row's
 * go icon saves the item's fnuo_id to preferences and opens its detail through RequestUtils.
 */
package com.talvonex.hry.ui.limit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.talvonex.hry.R;
import com.talvonex.hry.RequestUtils;
import com.talvonex.hry.network.MQuery;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.utils.SPUtils;

import java.util.List;

public class LimitTimeAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
    Activity activity;
    /**
     * Read directly on every call, so positions index straight into it and getCount follows its
     * current size.
     */
    List<LimitTime> list;
    MQuery mq;
    /**
     * Reassigned at the start of each getView call; it only refers to the row being bound during
     * that call.
     */
    ViewHolder holder;

    public LimitTimeAdapter(List<LimitTime> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        mq = new MQuery(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row; attachToRoot is false because the
        // list view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_seckill_new, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.goods_img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.lq_fan_price = (TextView) convertView.findViewById(R.id.lq_fan_price);
            holder.goods_fan_price = (TextView) convertView.findViewById(R.id.goods_fan_price);
            holder.go = (ImageView) convertView.findViewById(R.id.go);
            holder.type_price = (TextView) convertView.findViewById(R.id.type_price);
            holder.type_price_detail = (TextView) convertView.findViewById(R.id.type_price_detail);
            holder.ll_lq = (LinearLayout) convertView.findViewById(R.id.ll_lq);
            holder.ll_fan_price = (LinearLayout) convertView.findViewById(R.id.ll_fan_price);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was stored with setTag when it was
            // first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(activity).load(list.get(position).getGoods_img()).dontAnimate().into(holder.img);
        holder.title.setText(list.get(position).getGoods_title());
        holder.lq_fan_price.setText(list.get(position).getYhq_span());
        holder.price.setText("¥" + list.get(position).getGoods_price());
        holder.goods_fan_price.setText(list.get(position).getFcommission() + "元");
        // A yhq of "0" shows the fan price block and hides the coupon block; any other value does
        // the reverse, and yhq must be non-null because equals is called on it.
        if (list.get(position).getYhq().equals("0")) {
            holder.ll_fan_price.setVisibility(View.VISIBLE);
            holder.ll_lq.setVisibility(View.GONE);
            holder.type_price.setText("到手价");
            holder.type_price_detail.setText("￥" + list.get(position).getDs_price());
        } else {
            holder.ll_fan_price.setVisibility(View.GONE);
            holder.ll_lq.setVisibility(View.VISIBLE);
            holder.type_price.setText("券后价");
            holder.type_price_detail.setText("￥" + list.get(position).getDs_price());
        }
        // A new listener is set on every bind, capturing the final position, so a recycled row
        // always opens the item it now shows.
        holder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fnuo_id is saved before the detail is opened, so it is already in
                // preferences when showDetail runs.
                SPUtils.setPrefString(activity, "fnuo_id", list.get(position).getFnuo_id());
                RequestUtils rp  = new RequestUtils(activity);
                rp.setId(list.get(position).getId()).setUrl(list.get(position).getFnuo_url())
                        .setFnuoId(list.get(position).getFnuo_id()).showDetail();
            }
        });
        return convertView;
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String object, VolleyError error, String flag) {
        if (flag.equals("add")) {

        }
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView price;
        TextView goods_fan_price;
        LinearLayout ll_lq;
        LinearLayout ll_fan_price;
        TextView lq_fan_price;
        ImageView go;
        TextView type_price;
        TextView type_price_detail;
    }

}
