/*
 * Renders a list of articles as stacked cells, each showing author, count, title and cover, with a
 * thin inset divider between neighbouring cells and none after the last. setArticles stores the
 * list and rebuilds every child, and renderArticles repeats that rebuild from the stored list.
 * Each cell carries its Article as a view tag, and a click listener reads that tag to open a
 * detail screen chosen by the article's type. An empty list hides the whole view.
 */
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

public class GoodsDetailArticleView extends LinearLayout
{
  /**
   * Starts empty so renderArticles has a list to check even before any setArticles call.
   */
  private List<Article> articles = new ArrayList();

  public GoodsDetailArticleView(Context context)
  {
    this(context, null);
  }

  public GoodsDetailArticleView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * The list is kept by reference, not copied, so later changes by the caller show on the next
   * render; a null list would fail at the size check.
   */
  public void setArticles(List<Article> articles)
  {
    this.articles = articles;
    // All old cells and dividers are removed first, so repeated calls replace the content rather
    // than append to it.
    removeAllViews();
    if (this.articles.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int count = this.articles.size();
      for (int i = 0; i < count; i++)
      {
        Article article = this.articles.get(i);
        // Inflated with this view as parent but not attached, so it gets LinearLayout params;
        // addView below attaches it.
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_article_cell, this, false);
        TextView nameView = (TextView)cellView.findViewById(R.id.goods_detail_article_name);
        SimpleDraweeView coverView = (SimpleDraweeView)cellView.findViewById(R.id.goods_detail_article_cover);
        TextView countView = (TextView)cellView.findViewById(R.id.goods_detail_article_count);
        ((TextView)cellView.findViewById(R.id.goods_detail_article_author_name)).setText(article.authorName);
        countView.setText(article.count);
        nameView.setText(article.title);
        coverView.setImageURI(Uri.parse(article.coverUrl));
        // The tag is the only link from a clicked cell back to its article; the listener casts it
        // back to Article.
        cellView.setTag(article);
        cellView.setOnClickListener(new GoodsDetailArticleViewClickListener());
        addView(cellView);
        // Dividers go only between cells: three articles give cell, divider, cell, divider, cell,
        // five children in all.
        if (i != count - 1)
        {
          View dividerView = new View(getContext());
          dividerView.setBackgroundResource(R.color.line_light);
          int width = LinearLayout.LayoutParams.MATCH_PARENT;
          // One raw pixel, not dp, so the line stays one physical pixel thick at every screen
          // density.
          int height = 1;
          LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, height);
          // Margins are given in dp and converted to pixels, 10 above the line and 15 on each
          // side, which insets the line from the edges.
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
   * Rebuilds the cells from the stored articles field with the same steps as setArticles.
   */
  private void renderArticles()
  {
    removeAllViews();
    if (this.articles.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int count = this.articles.size();
      for (int i = 0; i < count; i++)
      {
        Article article = this.articles.get(i);
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_article_cell, this, false);
        TextView nameView = (TextView)cellView.findViewById(R.id.goods_detail_article_name);
        SimpleDraweeView coverView = (SimpleDraweeView)cellView.findViewById(R.id.goods_detail_article_cover);
        TextView countView = (TextView)cellView.findViewById(R.id.goods_detail_article_count);
        ((TextView)cellView.findViewById(R.id.goods_detail_article_author_name)).setText(article.authorName);
        countView.setText(article.count);
        nameView.setText(article.title);
        coverView.setImageURI(Uri.parse(article.coverUrl));
        cellView.setTag(article);
        cellView.setOnClickListener(new GoodsDetailArticleViewClickListener());
        addView(cellView);
        if (i != count - 1)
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
   * Appends one divider, styled like the inline ones, after the current children.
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
   * Builds the same inset 1 pixel divider params without adding a view, leaving the caller to
   * decide where the divider goes.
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
   * A new instance is attached to each cell; it holds no state and relies only on the clicked
   * view's tag.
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
      // A tag that is not an Article would throw a ClassCastException here, and a type other than
      // 1 or 2 leaves the click with no effect.
      Article article = (Article)v.getTag();
      // Type 1 opens the graphic detail page, type 2 the card detail page
      if (article.type == 1)
        DiscoveryDetailGraphicActivity.start(getContext(), article.id);
      else if (article.type == 2)
        DiscoveryDetailCardActivity.start(getContext(), article.id);
    }
  }
}
