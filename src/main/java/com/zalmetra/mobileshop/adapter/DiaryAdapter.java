/*
 * Binds diaries to list rows in one of two looks, fixed by the constructor used. The card look
 * shows author, time, first photo, text, praise state and counts; the cell look shows only the
 * first photo and text. The adapter holds its own list of rows, which setData replaces and addData
 * extends, each followed by notifyDataSetChanged so the list redraws. In card mode every bind
 * registers three tap targets with the action listener, each tagged with an action code and the
 * row position; cell mode registers none, so taps reach the list's own item click handling.
 * bindCover is shared with DiaryListAdapter, so both adapters pick a cover the same way.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY;

import java.util.ArrayList;
import java.util.List;

/**
 * Diaries, either as cards (author, first photo, text, praise and comment counts; made with a
 * context) whose taps go to the action listener as (action, position) with action 1 the diary,
 * 2 its author, 3 praise; or as small cells of a horizontal strip (first photo and text; made
 * without), whose taps are the list's own item clicks.
 */
public class DiaryAdapter extends BaseAdapter {

    /**
     * Action codes sent with a row position, telling a tap on the whole card apart from a tap on
     * the author row or the praise icon.
     */
    public static final int ACTION_OPEN = 1;
    public static final int ACTION_AUTHOR = 2;
    public static final int ACTION_PRAISE = 3;

    /**
     * Set once by the chosen constructor: true selects the card branch of getView, false the cell
     * branch.
     */
    private final boolean cards;
    private final ArrayList<DIARY> diaries = new ArrayList<>();
    private GoodsClickListener actionListener;

    public DiaryAdapter() {
        cards = false;
    }

    public DiaryAdapter(Context context) {
        cards = true;
    }

    public void setActionListener(GoodsClickListener listener) {
        actionListener = listener;
    }

    /**
     * Clearing first makes repeated calls replace the rows rather than append to them; a null list
     * leaves the adapter empty, so setData(null) gives getCount() 0.
     */
    public void setData(List<DIARY> list) {
        diaries.clear();
        if (list != null) {
            diaries.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDiaries(List<DIARY> list) {
        setData(list);
    }

    /**
     * Appends after the rows already held, so earlier positions keep their diaries; unlike
     * setData, the list must not be null here.
     */
    public void addData(List<DIARY> list) {
        diaries.addAll(list);
        notifyDataSetChanged();
    }

    public DIARY getDiary(int position) {
        return diaries.get(position);
    }

    @Override
    public int getCount() {
        return diaries.size();
    }

    @Override
    public Object getItem(int position) {
        return diaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list, not a particular
        // diary.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DIARY diary = diaries.get(position);
        if (!cards) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_cell, parent, false);
            }
            bindCover((SimpleDraweeView) convertView.findViewById(R.id.diary_cell_image), diary);
            ((TextView) convertView.findViewById(R.id.diary_cell_text)).setText(diary.content);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_list_item, parent, false);
        }
        ItemListAdapter.showImage((SimpleDraweeView) convertView.findViewById(R.id.diary_item_avatar), diary.author.avatar,
                R.drawable.avatar_default);
        ((TextView) convertView.findViewById(R.id.diary_item_author)).setText(diary.author.name);
        ((TextView) convertView.findViewById(R.id.diary_item_time)).setText(diary.time);
        bindCover((SimpleDraweeView) convertView.findViewById(R.id.diary_item_image), diary);
        TextView content = (TextView) convertView.findViewById(R.id.diary_item_content);
        content.setText(diary.content);
        // Empty text hides the content view, so a photo-only diary leaves no blank line.
        content.setVisibility(TextUtils.isEmpty(diary.content) ? View.GONE : View.VISIBLE);
        ImageView praiseIcon = (ImageView) convertView.findViewById(R.id.diary_item_praise_icon);
        praiseIcon.setImageResource(diary.praised ? R.drawable.ic_praise_on : R.drawable.ic_praise_off);
        ((TextView) convertView.findViewById(R.id.diary_item_praise_count)).setText(String.valueOf(diary.praiseCount));
        ((TextView) convertView.findViewById(R.id.diary_item_comment_count)).setText(String.valueOf(diary.commentCount));

        // Registered on every bind, not only when the row is inflated, because a recycled view
        // still carries the previous row's position.
        GoodsClickListener.report(convertView, actionListener, ACTION_OPEN, position);
        GoodsClickListener.report(convertView.findViewById(R.id.diary_item_author_row), actionListener, ACTION_AUTHOR, position);
        GoodsClickListener.report(praiseIcon, actionListener, ACTION_PRAISE, position);
        return convertView;
    }

    /**
     * Shows the first photo, or passes null when the diary has none so that showImage falls back
     * to default_image.
     */
    static void bindCover(SimpleDraweeView view, DIARY diary) {
        ItemListAdapter.showImage(view, diary.images.isEmpty() ? null : diary.images.get(0).photo.url,
                R.drawable.default_image);
    }
}
