/*
 * Holds the payment methods in a list of its own, filled once in the constructor, and draws each
 * as a payment_list_item row whose views are looked up once and kept in a ViewHolder tag. bindView
 * sets the icon, name, hidden arrow and check box from the PAYMENT alone, so the selection shown
 * is whatever the caller last wrote to its selected field before notifyDataSetChanged.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payment methods, one a row: icon, name and a check box that shows the selected one. The
 * adapter keeps the caller's PAYMENT objects, so a selection written to them shows on the next
 * notifyDataSetChanged.
 */
public class PaymentAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<PAYMENT> data = new ArrayList<>();

    public PaymentAdapter(Context context, List<PAYMENT> payments) {
        inflater = LayoutInflater.from(context);
        // A null list gives an empty adapter; the list itself is copied, but the PAYMENT objects
        // in it are the caller's own.
        if (payments != null) {
            data.addAll(payments);
        }
    }

    public PaymentAdapter(Context context, PAYMENT[] payments) {
        this(context, payments == null ? null : Arrays.asList(payments));
    }

    /**
     * The adapter's own list, not a copy: adding or removing here changes the rows once
     * notifyDataSetChanged is called.
     */
    public ArrayList<PAYMENT> getData() {
        return data;
    }

    /**
     * An array of the same PAYMENT objects, sized to the list; three methods give a three-slot
     * array.
     */
    public PAYMENT[] getPayments() {
        return data.toArray(new PAYMENT[data.size()]);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.payment_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.payment_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.payment_item_title);
            holder.arrow = (ImageView) convertView.findViewById(R.id.payment_item_arrow);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.payment_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, data.get(position));
        return convertView;
    }

    /**
     * Fills a row; the bundled icons stand in for a method without an icon url.
     */
    public void bindView(ViewHolder holder, PAYMENT payment) {
        // With no icon url, type "1" and type "2" get bundled drawables and any other type gets no
        // image; payment.icon itself must not be null.
        if (TextUtils.isEmpty(payment.icon.url)) {
            if ("1".equals(payment.type)) {
                holder.icon.setImageResource(R.drawable.ic_pay_alipay);
            } else if ("2".equals(payment.type)) {
                holder.icon.setImageResource(R.drawable.ic_pay_weixin);
            } else {
                holder.icon.setImageURI((Uri) null);
            }
        } else {
            holder.icon.setImageURI(Uri.parse(payment.icon.url));
        }
        holder.title.setText(payment.name);
        holder.arrow.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(payment.selected);
        // The box only displays payment.selected; because it cannot be clicked, it never changes
        // its own state.
        holder.checkBox.setClickable(false);
    }

    public static class ViewHolder {
        public SimpleDraweeView icon;
        public TextView title;
        public ImageView arrow;
        public CheckBox checkBox;
    }
}
