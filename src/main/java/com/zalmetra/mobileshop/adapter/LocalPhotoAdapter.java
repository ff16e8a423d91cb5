package com.zalmetra.mobileshop.adapter;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.AlbumPhoto;

/**
 * The gallery's pictures as a grid, {@value #COLUMNS} to a row; the entry at index 0 is the
 * camera. The selected picture is framed. A tap goes to the listener as (row, index).
 */
public class LocalPhotoAdapter extends GridRowAdapter<AlbumPhoto> {

    public static final int COLUMNS = 4;

    private int selectedIndex = -1;

    public LocalPhotoAdapter() {
        super(COLUMNS, R.layout.local_photo_cell);
    }

    public void setOnItemClickListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public AlbumPhoto getPhoto(int index) {
        return items.get(index);
    }

    @Override
    protected void bindCell(View cell, int index) {
        ImageView image = (ImageView) cell.findViewById(R.id.local_photo_image);
        cell.findViewById(R.id.local_photo_camera).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        if (index == 0) {
            image.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage("file://" + items.get(index).path, image);
        }
        cell.findViewById(R.id.local_photo_selected).setVisibility(index == selectedIndex ? View.VISIBLE : View.GONE);
    }
}
