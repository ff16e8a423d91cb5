/*
 * Feeds a RecyclerView with goods cards, each showing an image, name, formatted price,
 * introduction and a collect toggle. setData takes the caller's list as it is and redraws every
 * card. Binding attaches one shared click handler to four views. At tap time the handler reads the
 * holder's current adapter position and chooses the listener method by the id of the tapped view.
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
import com.zalmetra.mobileshop.protocol.entity.DiscoverGoods;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods cards of a card article, one per page; its buttons (collect, buy, the recommender,
 * the goods) are reported to the {@link DiscoverCardListener} with the card's position.
 */
public class DiscoverCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before the first setData.
     */
    private List<DiscoverGoods> goodsList = new ArrayList<>();
    private DiscoverCardListener listener;

    public interface DiscoverCardListener {
        void onCollectClick(int position);

        void onAddCartClick(int position);

        void onAuthorClick(int position);

        void onGoodsClick(int position);
    }

    public DiscoverCardAdapter(Context context) {
        this.context = context;
    }

    public void setListener(DiscoverCardListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list reference rather than copying it, so the caller's later changes to that
     * list show after the next notify.
     */
    public void setData(List<DiscoverGoods> goods) {
        goodsList = goods;
        notifyDataSetChanged();
    }

    public DiscoverGoods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.discover_card_adapter_item, parent, false);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; it caches
        // no views, so every bind looks them up with findViewById.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        DiscoverGoods goods = getItem(position);
        ((SimpleDraweeView) view.findViewById(R.id.discover_card_image)).setImageURI(Uri.parse(goods.image.url));
        ((TextView) view.findViewById(R.id.discover_card_name)).setText(goods.name);
        ((TextView) view.findViewById(R.id.discover_card_price)).setText(PriceFormatter.format(goods.price));
        ((TextView) view.findViewById(R.id.discover_card_introduce)).setText(goods.introduce);
        TextView collect = (TextView) view.findViewById(R.id.discover_card_collect);
        // A collect value of 1 means collected, and any other value shows as not collected; the
        // selected state drives the button's look while the text switches between the collected
        // and collect strings.
        collect.setSelected(goods.collected == 1);
        collect.setText(goods.collected == 1 ? R.string.discover_card_collected : R.string.discover_card_collect);
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the card was bound, so a
                // card that has moved since binding reports its current place. The tap is dropped
                // when the position is NO_POSITION or when no listener is set.
                int index = holder.getAdapterPosition();
                if (listener == null || index == RecyclerView.NO_POSITION) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.discover_card_collect) {
                    listener.onCollectClick(index);
                } else if (id == R.id.discover_card_add_cart) {
                    listener.onAddCartClick(index);
                } else if (id == R.id.discover_card_author) {
                    listener.onAuthorClick(index);
                } else {
                    // Of the views given this handler, only the image has an id not matched above,
                    // so this branch means a tap on the goods.
                    listener.onGoodsClick(index);
                }
            }
        };
        collect.setOnClickListener(clicks);
        view.findViewById(R.id.discover_card_add_cart).setOnClickListener(clicks);
        view.findViewById(R.id.discover_card_author).setOnClickListener(clicks);
        view.findViewById(R.id.discover_card_image).setOnClickListener(clicks);
    }
}
