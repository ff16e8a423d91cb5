package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.COMMENT;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of comment cells separated by 1px full-width dividers. It is hidden when the
 * list is empty.
 */
public class GoodsDetailCommentsView extends LinearLayout
{
  /**
   * Kept from the constructor and used to format the praise text.
   */
  private Context context;
  private List<COMMENT> comments = new ArrayList();

  public GoodsDetailCommentsView(Context paramContext)
  {
    this(paramContext, null);
  }

  public GoodsDetailCommentsView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * Keeps the caller's list by reference and rebuilds every cell. The list must not be null.
   */
  public void setCommentList(List<COMMENT> paramList)
  {
    this.comments = paramList;
    removeAllViews();
    if (this.comments.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int i = this.comments.size();
      for (int j = 0; j < i; j++)
      {
        COMMENT localComment = this.comments.get(j);
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_comment_cell, this, false);
        TextView textView1 = (TextView)localView.findViewById(R.id.goods_detail_comment_author_name);
        SimpleDraweeView sdv1 = (SimpleDraweeView)localView.findViewById(R.id.goods_detail_comment_author_avatar);
        SimpleDraweeView sdv2 = (SimpleDraweeView)localView.findViewById(R.id.goods_detail_comment_level_image);
        TextView contentView = (TextView)localView.findViewById(R.id.goods_detail_comment_content);
        TextView textView2 = (TextView)localView.findViewById(R.id.goods_detail_comment_praise);
        // The five star views, in order from level 1 to level 5.
        CheckImage[] arrayOfCheckImage1 = new CheckImage[5];
        arrayOfCheckImage1[0] = (CheckImage)localView.findViewById(R.id.comment_level_1);
        arrayOfCheckImage1[1] = (CheckImage)localView.findViewById(R.id.comment_level_2);
        arrayOfCheckImage1[2] = (CheckImage)localView.findViewById(R.id.comment_level_3);
        arrayOfCheckImage1[3] = (CheckImage)localView.findViewById(R.id.comment_level_4);
        arrayOfCheckImage1[4] = (CheckImage)localView.findViewById(R.id.comment_level_5);
        ((TextView)localView.findViewById(R.id.goods_detail_comment_time)).setText(localComment.time);
        // For level 3, stars 1 to 3 are checked and 4 to 5 unchecked. A level above 5 checks all
        // five. The level must not be negative, or the second loop indexes below 0.
        int k = localComment.level;
        for (int m = 0; (m < 5) && (m < k); m++)
        {
          arrayOfCheckImage1[m].setChecked(true);
        }
        // Unchecked stars are set explicitly, so the result does not depend on the layout's
        // default state.
        for (int i1 = k; i1 < 5; i1++)
        {
          arrayOfCheckImage1[i1].setChecked(false);
        }
        textView1.setText(localComment.authorName);
        sdv1.setImageURI(Uri.parse(localComment.avatarUrl));
        // The level badge appears only when a URL is present.
        if (!TextUtils.isEmpty(localComment.levelImageUrl))
        {
          sdv2.setVisibility(View.VISIBLE);
          sdv2.setImageURI(Uri.parse(localComment.levelImageUrl));
        }
        else
        {
          sdv2.setVisibility(View.GONE);
        }
        // A princess comment is wrapped in a string resource and parsed as HTML, so markup in the
        // content is interpreted. Other comments are shown as plain text.
        if (localComment.isPrincessComment)
          contentView.setText(Html.fromHtml(getContext().getString(R.string.goods_detail_princess_comment, new Object[] { localComment.content })));
        else
          contentView.setText(localComment.content);
        textView2.setText(this.context.getString(R.string.goods_detail_comment_praise_total, new Object[] { Integer.valueOf(localComment.praiseCount) }));
        localView.setTag(localComment);
        addView(localView);
        // Dividers go only between cells, so 4 comments give 3 dividers. They are full width, 1px
        // and have no margins.
        if (j != i - 1)
        {
          View dividerView = new View(getContext());
          dividerView.setBackgroundResource(R.color.line_light);
          LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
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
   * Rebuilds the cells from the current comments without replacing the list.
   */
  private void renderComments()
  {
    removeAllViews();
    if (this.comments.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int i = this.comments.size();
      for (int j = 0; j < i; j++)
      {
        COMMENT comment = this.comments.get(j);
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_comment_cell, this, false);
        TextView textView1 = (TextView)localView.findViewById(R.id.goods_detail_comment_author_name);
        SimpleDraweeView sdv1 = (SimpleDraweeView)localView.findViewById(R.id.goods_detail_comment_author_avatar);
        SimpleDraweeView sdv2 = (SimpleDraweeView)localView.findViewById(R.id.goods_detail_comment_level_image);
        TextView contentView = (TextView)localView.findViewById(R.id.goods_detail_comment_content);
        TextView textView2 = (TextView)localView.findViewById(R.id.goods_detail_comment_praise);
        CheckImage[] arrayOfCheckImage1 = new CheckImage[5];
        arrayOfCheckImage1[0] = (CheckImage)localView.findViewById(R.id.comment_level_1);
        arrayOfCheckImage1[1] = (CheckImage)localView.findViewById(R.id.comment_level_2);
        arrayOfCheckImage1[2] = (CheckImage)localView.findViewById(R.id.comment_level_3);
        arrayOfCheckImage1[3] = (CheckImage)localView.findViewById(R.id.comment_level_4);
        arrayOfCheckImage1[4] = (CheckImage)localView.findViewById(R.id.comment_level_5);
        ((TextView)localView.findViewById(R.id.goods_detail_comment_time)).setText(comment.time);
        int k = comment.level;
        for (int m = 0; (m < 5) && (m < k); m++)
        {
          arrayOfCheckImage1[m].setChecked(true);
        }
        for (int i1 = k; i1 < 5; i1++)
        {
          arrayOfCheckImage1[i1].setChecked(false);
        }
        textView1.setText(comment.authorName);
        sdv1.setImageURI(Uri.parse(comment.avatarUrl));
        if (!TextUtils.isEmpty(comment.levelImageUrl))
        {
          sdv2.setVisibility(View.VISIBLE);
          sdv2.setImageURI(Uri.parse(comment.levelImageUrl));
        }
        else
        {
          sdv2.setVisibility(View.GONE);
        }
        if (comment.isPrincessComment)
          contentView.setText(Html.fromHtml(getContext().getString(R.string.goods_detail_princess_comment, new Object[] { comment.content })));
        else
          contentView.setText(comment.content);
        textView2.setText(this.context.getString(R.string.goods_detail_comment_praise_total, new Object[] { Integer.valueOf(comment.praiseCount) }));
        localView.setTag(comment);
        addView(localView);
        if (j != i - 1)
        {
          View dividerView = new View(getContext());
          dividerView.setBackgroundResource(R.color.line_light);
          LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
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
   * Adds the same full-width 1px divider that setCommentList puts between cells.
   */
  private void addDivider()
  {
    View dividerView = new View(getContext());
    dividerView.setBackgroundResource(R.color.line_light);
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    addView(dividerView, dividerParams);
  }

  /**
   * 1 is a height in raw pixels.
   */
  private static LinearLayout.LayoutParams createDividerParams()
  {
    return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
  }

  /**
   * The same star logic as the inline loops. The array needs at least 5 entries and paramInt must
   * not be negative. For example, 2 checks stars 1 and 2 and clears 3 to 5.
   */
  private static void setLevelStars(CheckImage[] paramArrayOfCheckImage, int paramInt)
  {
    for (int i = 0; (i < 5) && (i < paramInt); i++)
    {
      paramArrayOfCheckImage[i].setChecked(true);
    }
    for (int j = paramInt; j < 5; j++)
    {
      paramArrayOfCheckImage[j].setChecked(false);
    }
  }
}
