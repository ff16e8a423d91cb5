package com.zalmetra.mobileshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.AlbumPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's pictures as a grid, {@value #COLUMNS} to a row; the entry at index 0 is the
 * camera. The selected picture is framed. A tap goes to the listener as (row, index).
 */
public class LocalPhotoAdapter extends BaseAdapter {

    public static final int COLUMNS = 4;

    private final ArrayList<AlbumPhoto> photos = new ArrayList<>();
    private GoodsClickListener listener;
    private int selectedIndex = -1;

    public void setOnItemClickListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<AlbumPhoto> list) {
        photos.clear();
        photos.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public AlbumPhoto getPhoto(int index) {
        return photos.get(index);
    }

    @Override
    public int getCount() {
        return (photos.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int row) {
        return null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(final int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(parent.getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < COLUMNS; i++) {
                rowView.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.local_photo_cell, rowView, false));
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            View cell = rowView.getChildAt(i);
            final int index = row * COLUMNS + i;
            if (index >= photos.size()) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            ImageView image = (ImageView) cell.findViewById(R.id.local_photo_image);
            cell.findViewById(R.id.local_photo_camera).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
            if (index == 0) {
                image.setImageDrawable(null);
            } else {
                ImageLoader.getInstance().displayImage("file://" + photos.get(index).path, image);
            }
            cell.findViewById(R.id.local_photo_selected).setVisibility(index == selectedIndex ? View.VISIBLE : View.GONE);
            GoodsClickListener.report(cell, listener, row, index);
        }
        return rowView;
    }
}
