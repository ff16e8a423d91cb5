/*
 * Shows a horizontally scrolling row of goods cards, one per entry of the list passed to
 * setGoodsList, inside a single horizontal LinearLayout. Each card shows the goods image, name and
 * award text; tapping the image opens the entry's action through UrlRouter, and tapping the share
 * area hands the entry to the registered OnGoodsClickListener. The listener is read at click time,
 * so it can be set before or after the list. An empty list hides the whole view with GONE.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

public class DiaryShareRewardGoodsView extends HorizontalScrollView {
    /**
     * Holds the list last given to setGoodsList; renderGoods rebuilds the cards from whatever this
     * field holds.
     */
    private List<SIMPLEGOODS> goods = new ArrayList();
    private LinearLayout goodsContainer;
    OnGoodsClickListener listener;

    public interface OnGoodsClickListener {
        void onGoodsClick(SIMPLEGOODS goods);
    }

    public DiaryShareRewardGoodsView(Context context) {
        this(context, null);
    }

    public DiaryShareRewardGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The single LinearLayout is the scroll view's only child, and every card is added to it,
        // so the row scrolls as one piece.
        setHorizontalScrollBarEnabled(false);
        this.goodsContainer = new LinearLayout(getContext());
        this.goodsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.goodsContainer);
    }

    public void setListener(OnGoodsClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list must be non-null, and each entry needs a non-null img, because g.img.url is read
     * for every card. Three entries give three cards and VISIBLE; an empty list gives no cards and
     * GONE.
     */
    public void setGoodsList(List<SIMPLEGOODS> goods) {
        this.goods = goods;
        // Cards from the previous call are dropped first, so repeated calls replace the row
        // instead of adding to it.
        this.goodsContainer.removeAllViews();
        if (this.goods.size() > 0) {
            setVisibility(View.VISIBLE);
            int goodsCount = this.goods.size();
            for (int i = 0; i < goodsCount; i++) {
                final SIMPLEGOODS g = this.goods.get(i);
                // Inflated with attachToRoot false so the card gets layout params from
                // goodsContainer but is only attached by the addView at the end of the loop.
                View item = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.topic_award_goods_list_item, this.goodsContainer, false);
                SimpleDraweeView image = (NetImageView) item.findViewById(R.id.topic_detail_recommend_diary_goods_item_image);
                View scView = item.findViewById(R.id.camera_share_goods);
                TextView cashText = (TextView) item.findViewById(R.id.camera_share_award);
                TextView nameText = (TextView) item.findViewById(R.id.topic_detail_recommend_diary_goods_item_name);
                image.setImageURI(Uri.parse(g.img.url));
                nameText.setText(g.name);
                cashText.setText(g.award);
                // The entry is stored as the view's tag, and the click handler reads it back from
                // the tapped view.
                image.setTag(g);
                image.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        SIMPLEGOODS g = (SIMPLEGOODS) v.getTag();
                        UrlRouter.open(getContext(), g.action, false);
                    }
                });
                scView.setTag(g);
                scView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        SIMPLEGOODS g = (SIMPLEGOODS) v.getTag();
                        // A null listener makes taps on the share area do nothing; the image tap
                        // still routes through UrlRouter.
                        if (DiaryShareRewardGoodsView.this.listener != null) {
                            DiaryShareRewardGoodsView.this.listener.onGoodsClick(g);
                        }
                    }
                });
                this.goodsContainer.addView(item);
            }
            return;
        }
        setVisibility(View.GONE);
    }

    /**
     * Rebuilds the cards from the current goods field by the same steps as setGoodsList, without
     * replacing the list.
     */
    private void renderGoods() {
        this.goodsContainer.removeAllViews();
        if (this.goods.size() > 0) {
            setVisibility(View.VISIBLE);
            int goodsCount = this.goods.size();
            for (int i = 0; i < goodsCount; i++) {
                final SIMPLEGOODS g = this.goods.get(i);
                View item = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.topic_award_goods_list_item, this.goodsContainer, false);
                SimpleDraweeView image = (NetImageView) item.findViewById(R.id.topic_detail_recommend_diary_goods_item_image);
                View scView = item.findViewById(R.id.camera_share_goods);
                TextView cashText = (TextView) item.findViewById(R.id.camera_share_award);
                TextView nameText = (TextView) item.findViewById(R.id.topic_detail_recommend_diary_goods_item_name);
                image.setImageURI(Uri.parse(g.img.url));
                nameText.setText(g.name);
                cashText.setText(g.award);
                image.setTag(g);
                image.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        SIMPLEGOODS g = (SIMPLEGOODS) v.getTag();
                        UrlRouter.open(getContext(), g.action, false);
                    }
                });
                scView.setTag(g);
                scView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        SIMPLEGOODS g = (SIMPLEGOODS) v.getTag();
                        if (DiaryShareRewardGoodsView.this.listener != null) {
                            DiaryShareRewardGoodsView.this.listener.onGoodsClick(g);
                        }
                    }
                });
                this.goodsContainer.addView(item);
            }
            return;
        }
        setVisibility(View.GONE);
    }
}
