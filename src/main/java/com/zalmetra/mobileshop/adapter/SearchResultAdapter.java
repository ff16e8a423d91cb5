/*
 * Lays out one SearchResult as a single RecyclerView list with three kinds of row: at most one row
 * holding all the tags, then one row per goods, then one row per magazine. getItemCount and
 * getItemViewType share the same offset arithmetic through tagRows, and onBindViewHolder repeats
 * it to map a position back to an index in goodsList or masinfoList. setData swaps the whole
 * result and redraws every row. Tag taps go to the listener given at construction, goods taps
 * launch GoodsDetailActivity, and magazine taps go through UrlRouter.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.common.model.SearchResult;
import com.zalmetra.mobileshop.protocol.entity.MAGAZINE;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.tagview.Tag;
import com.zalmetra.mobileshop.view.tagview.TagListView;

/**
 * The rows of a search result: first the words that narrow it (a tap is reported to the
 * {@link OnTagSelectListener}), then the goods (a tap opens the goods) or the magazines (a tap
 * opens the issue).
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TAGS = 0;
    private static final int TYPE_GOODS = 1;
    private static final int TYPE_MAGAZINE = 2;

    private final Context context;
    private final OnTagSelectListener tagListener;
    /**
     * Starts as an empty SearchResult so the counting methods can run before setData is called.
     * Those methods read tags, goodsList and masinfoList with no null checks, so setData must be
     * given a result whose three lists are present.
     */
    private SearchResult result = new SearchResult();

    public interface OnTagSelectListener {
        void onTagSelect(Tag tag);
    }

    public SearchResultAdapter(Context context, OnTagSelectListener tagListener) {
        this.context = context;
        this.tagListener = tagListener;
    }

    public void setData(SearchResult result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * All tags share one row, so this is 1 when any tag exists and 0 otherwise; every position
     * offset below subtracts it.
     */
    private int tagRows() {
        return result.tags.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: 3 tags, 2 goods and 4 magazines give 1 + 2 + 4 = 7 rows.
        return tagRows() + result.goodsList.size() + result.masinfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < tagRows()) {
            return TYPE_TAGS;
        }
        // With that example, position 2 gives 2 - 1 = 1, which is below 2, so it is a goods row;
        // position 3 gives 2, which is not below 2, so it is a magazine row. Any position past the
        // tag row and the goods rows is treated as a magazine.
        return position - tagRows() < result.goodsList.size() ? TYPE_GOODS : TYPE_MAGAZINE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout;
        switch (viewType) {
            case TYPE_TAGS:
                layout = R.layout.search_result_adapter_tags;
                break;
            case TYPE_GOODS:
                layout = R.layout.search_result_adapter_goods;
                break;
            default:
                layout = R.layout.search_result_adapter_magazine;
                break;
        }
        // The holder is an empty anonymous subclass because RecyclerView.ViewHolder is abstract;
        // binding looks up child views on itemView each time instead of caching them.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The view type is recomputed from the position, so the branch taken always agrees with
        // the index arithmetic inside it.
        switch (getItemViewType(position)) {
            case TYPE_TAGS: {
                TagListView tagView = (TagListView) view.findViewById(R.id.search_result_tags);
                tagView.setTags(result.tags);
                // A new listener is set on every bind, so a recycled tag row reports to the
                // current tagListener.
                tagView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                    @Override
                    public void onTagClick(Tag tag) {
                        if (tagListener != null) {
                            tagListener.onTagSelect(tag);
                        }
                    }
                });
                break;
            }
            case TYPE_GOODS: {
                final SIMPLEGOODS goods = result.goodsList.get(position - tagRows());
                ((SimpleDraweeView) view.findViewById(R.id.search_result_goods_image)).setImageURI(Uri.parse(goods.image.url));
                ((TextView) view.findViewById(R.id.search_result_goods_name)).setText(goods.name);
                ((TextView) view.findViewById(R.id.search_result_goods_brand)).setText(goods.brandName);
                ((TextView) view.findViewById(R.id.search_result_goods_price)).setText(PriceFormatter.format(goods.price));
                // Each bind replaces the click listener, so a recycled row opens the goods it was
                // bound to last, captured in the final local.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailActivity.launch(context, goods.goodsId);
                    }
                });
                break;
            }
            default: {
                // The magazine index skips the tag row and all goods rows: with the example above,
                // position 5 maps to 5 - 1 - 2 = 2.
                final MAGAZINE magazine = result.masinfoList.get(position - tagRows() - result.goodsList.size());
                ((SimpleDraweeView) view.findViewById(R.id.search_result_magazine_cover)).setImageURI(Uri.parse(magazine.coverUrl));
                ((TextView) view.findViewById(R.id.search_result_magazine_title)).setText(magazine.title);
                ((TextView) view.findViewById(R.id.search_result_magazine_issue)).setText(magazine.issue);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(context, magazine.url, false);
                    }
                });
                break;
            }
        }
    }
}
