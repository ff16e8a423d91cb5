package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.DiscoveryDetailCardActivity;
import com.zalmetra.mobileshop.activity.DiscoveryDetailGraphicActivity;
import com.zalmetra.mobileshop.protocol.entity.Article;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of article cells separated by inset dividers. It is hidden when the list is
 * empty.
 */
public class GoodsDetailArticleView extends LinearLayout
{
  private List<Article> articles = new ArrayList();

  public GoodsDetailArticleView(Context paramContext)
  {
    this(paramContext, null);
  }

  public GoodsDetailArticleView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * Keeps the caller's list by reference and rebuilds every cell. The list must not be null, since
   * size() is called on it.
   */
  public void setArticles(List<Article> paramList)
  {
    this.articles = paramList;
    removeAllViews();
    if (this.articles.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int i = this.articles.size();
      for (int j = 0; j < i; j++)
      {
        Article localArticle = this.articles.get(j);
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_article_cell, this, false);
        TextView textView1 = (TextView)localView.findViewById(R.id.goods_detail_article_name);
        SimpleDraweeView sdv = (SimpleDraweeView)localView.findViewById(R.id.goods_detail_article_cover);
        TextView textView2 = (TextView)localView.findViewById(R.id.goods_detail_article_count);
        ((TextView)localView.findViewById(R.id.goods_detail_article_author_name)).setText(localArticle.authorName);
        textView2.setText(localArticle.count);
        textView1.setText(localArticle.title);
        sdv.setImageURI(Uri.parse(localArticle.coverUrl));
        // The click listener reads the Article back from this tag, so the tag must stay an
        // Article.
        localView.setTag(localArticle);
        localView.setOnClickListener(new GoodsDetailArticleViewClickListener());
        addView(localView);
        // Dividers go only between cells, so 3 articles give 3 cells and 2 dividers.
        if (j != i - 1)
        {
          View dividerView = new View(getContext());
          dividerView.setBackgroundResource(R.color.line_light);
          int width = LinearLayout.LayoutParams.MATCH_PARENT;
          // The height is 1 raw pixel. The margins are converted from dp: 10 on top and 15 on each
          // side.
          int height = 1;
          LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, height);
          dividerParams.topMargin = ToastUtils.dpToPx(getContext(), 10);
          dividerParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
          dividerParams.rightMargin = ToastUtils.dpToPx(getContext(), 15);
          addView(dividerView, dividerParams);
        }
      }
    }
    else
    {
      setVisibility(View.GONE);
    }
  }

  /**
   * Rebuilds the cells from the current articles without replacing the list.
   */
  private void renderArticles()
  {
    removeAllViews();
    if (this.articles.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int i = this.articles.size();
      for (int j = 0; j < i; j++)
      {
        Article localArticle = this.articles.get(j);
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_article_cell, this, false);
        TextView textView1 = (TextView)localView.findViewById(R.id.goods_detail_article_name);
        SimpleDraweeView sdv = (SimpleDraweeView)localView.findViewById(R.id.goods_detail_article_cover);
        TextView textView2 = (TextView)localView.findViewById(R.id.goods_detail_article_count);
        ((TextView)localView.findViewById(R.id.goods_detail_article_author_name)).setText(localArticle.authorName);
        textView2.setText(localArticle.count);
        textView1.setText(localArticle.title);
        sdv.setImageURI(Uri.parse(localArticle.coverUrl));
        localView.setTag(localArticle);
        localView.setOnClickListener(new GoodsDetailArticleViewClickListener());
        addView(localView);
        if (j != i - 1)
        {
          View dividerView = new View(getContext());
          dividerView.setBackgroundResource(R.color.line_light);
          int width = LinearLayout.LayoutParams.MATCH_PARENT;
          int height = 1;
          LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, height);
          dividerParams.topMargin = ToastUtils.dpToPx(getContext(), 10);
          dividerParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
          dividerParams.rightMargin = ToastUtils.dpToPx(getContext(), 15);
          addView(dividerView, dividerParams);
        }
      }
    }
    else
    {
      setVisibility(View.GONE);
    }
  }

  /**
   * Adds the same inset divider that setArticles puts between cells.
   */
  private void addDivider()
  {
    View dividerView = new View(getContext());
    dividerView.setBackgroundResource(R.color.line_light);
    int width = LinearLayout.LayoutParams.MATCH_PARENT;
    int height = 1;
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, height);
    dividerParams.topMargin = ToastUtils.dpToPx(getContext(), 10);
    dividerParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
    dividerParams.rightMargin = ToastUtils.dpToPx(getContext(), 15);
    addView(dividerView, dividerParams);
  }

  /**
   * The same margins as the inline divider, 10dp top and 15dp left and right, in a 1px full-width
   * line.
   */
  private LinearLayout.LayoutParams createDividerParams()
  {
    int width = LinearLayout.LayoutParams.MATCH_PARENT;
    int height = 1;
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, height);
    dividerParams.topMargin = ToastUtils.dpToPx(getContext(), 10);
    dividerParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
    dividerParams.rightMargin = ToastUtils.dpToPx(getContext(), 15);
    return dividerParams;
  }

  /**
   * Opens a detail page for the Article stored in the clicked cell's tag.
   */
  class GoodsDetailArticleViewClickListener
    implements View.OnClickListener
  {
    GoodsDetailArticleViewClickListener()
    {
    }

    @Override
    public final void onClick(View v)
    {
      // Types other than 1 and 2 do nothing on click.
      Article localArticle = (Article)v.getTag();
      // Type 1 opens the graphic detail page, type 2 the card detail page
      if (localArticle.type == 1)
        DiscoveryDetailGraphicActivity.start(getContext(), localArticle.id);
      else if (localArticle.type == 2)
        DiscoveryDetailCardActivity.start(getContext(), localArticle.id);
    }
  }
}
