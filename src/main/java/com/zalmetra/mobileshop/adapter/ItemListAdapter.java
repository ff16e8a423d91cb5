package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a copy of the items it is given, one row an item: it keeps, counts and
 * hands out the items; a subclass fills the rows ({@link #row} gives the view to fill).
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items = new ArrayList<>();

    protected ItemListAdapter(Context context) {
        this.context = context;
    }

    /** Shows these items in place of those before. */
    public void setData(List<T> data) {
        items.clear();
        addData(data);
    }

    /** Adds items at the end. */
    public void addData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows the picture at url, or the placeholder (a drawable) when there is none. */
    static void showImage(SimpleDraweeView view, String url, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            view.setImageResource(placeholder);
        } else {
            view.setImageURI(Uri.parse(url));
        }
    }

    /** convertView, or a new view of the layout when there is none to reuse. */
    protected View row(int layout, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
