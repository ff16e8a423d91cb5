/*
 * Renders comments as stacked cells showing time, author, avatar, an optional level image, a
 * five-star rating, the text and a praise count, with a full-width one-pixel divider between
 * neighbouring cells. setCommentList stores the list and rebuilds all children, and renderComments
 * repeats that rebuild from the stored list. The star loops and the divider code also exist as the
 * helpers setLevelStars, addDivider and createDividerParams. An empty list hides the view.
 */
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

public class GoodsDetailCommentsView extends LinearLayout
{
  /**
   * The same object as getContext(); here it is used only to format the praise text.
   */
  private Context context;
  private List<COMMENT> comments = new ArrayList();

  public GoodsDetailCommentsView(Context context)
  {
    this(context, null);
  }

  public GoodsDetailCommentsView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    setOrientation(LinearLayout.VERTICAL);
  }

  public void setCommentList(List<COMMENT> comments)
  {
    // Stored by reference, not copied; a null list would fail at the size check below.
    this.comments = comments;
    removeAllViews();
    if (this.comments.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int count = this.comments.size();
      for (int i = 0; i < count; i++)
      {
        COMMENT comment = this.comments.get(i);
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_comment_cell, this, false);
        TextView authorNameView = (TextView)cellView.findViewById(R.id.goods_detail_comment_author_name);
        SimpleDraweeView avatarView = (SimpleDraweeView)cellView.findViewById(R.id.goods_detail_comment_author_avatar);
        SimpleDraweeView levelImageView = (SimpleDraweeView)cellView.findViewById(R.id.goods_detail_comment_level_image);
        TextView contentView = (TextView)cellView.findViewById(R.id.goods_detail_comment_content);
        TextView praiseView = (TextView)cellView.findViewById(R.id.goods_detail_comment_praise);
        // The five star views are gathered in display order so a rating can be applied by index.
        CheckImage[] stars = new CheckImage[5];
        stars[0] = (CheckImage)cellView.findViewById(R.id.comment_level_1);
        stars[1] = (CheckImage)cellView.findViewById(R.id.comment_level_2);
        stars[2] = (CheckImage)cellView.findViewById(R.id.comment_level_3);
        stars[3] = (CheckImage)cellView.findViewById(R.id.comment_level_4);
        stars[4] = (CheckImage)cellView.findViewById(R.id.comment_level_5);
        ((TextView)cellView.findViewById(R.id.goods_detail_comment_time)).setText(comment.time);
        int level = comment.level;
        // Checks the stars up to the rating and clears the rest: level 3 checks indexes 0 to 2 and
        // clears 3 and 4. A level above 5 checks all five and the clearing loop does not run,
        // while a negative level would index below zero.
        for (int star = 0; (star < 5) && (star < level); star++)
        {
          stars[star].setChecked(true);
        }
        for (int star = level; star < 5; star++)
        {
          stars[star].setChecked(false);
        }
        authorNameView.setText(comment.authorName);
        avatarView.setImageURI(Uri.parse(comment.avatarUrl));
        // Without a level image url the view is set to GONE rather than left blank, so it takes no
        // space in the cell.
        if (!TextUtils.isEmpty(comment.levelImageUrl))
        {
          levelImageView.setVisibility(View.VISIBLE);
          levelImageView.setImageURI(Uri.parse(comment.levelImageUrl));
        }
        else
        {
          levelImageView.setVisibility(View.GONE);
        }
        // When isPrincessComment is set, the content is placed into a string resource and the
        // result is parsed as HTML, so markup in that resource or in the content is rendered;
        // otherwise the content is shown as plain text.
        if (comment.isPrincessComment)
          contentView.setText(Html.fromHtml(getContext().getString(R.string.goods_detail_princess_comment, new Object[] { comment.content })));
        else
          contentView.setText(comment.content);
        // The praise count fills the placeholder of a resource string, so a count of 12 is shown
        // as that string with 12 in it.
        praiseView.setText(this.context.getString(R.string.goods_detail_comment_praise_total, new Object[] { Integer.valueOf(comment.praiseCount) }));
        // Tagging the cell with its comment lets code holding the view get back to the data; no
        // click listener is set on comment cells.
        cellView.setTag(comment);
        addView(cellView);
        // Dividers go only between cells; this one has no margins, so it spans the full width.
        if (i != count - 1)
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
   * Rebuilds the cells from the stored comments field with the same steps as setCommentList.
   */
  private void renderComments()
  {
    removeAllViews();
    if (this.comments.size() > 0)
    {
      setVisibility(View.VISIBLE);
      int count = this.comments.size();
      for (int i = 0; i < count; i++)
      {
        COMMENT comment = this.comments.get(i);
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_comment_cell, this, false);
        TextView authorNameView = (TextView)cellView.findViewById(R.id.goods_detail_comment_author_name);
        SimpleDraweeView avatarView = (SimpleDraweeView)cellView.findViewById(R.id.goods_detail_comment_author_avatar);
        SimpleDraweeView levelImageView = (SimpleDraweeView)cellView.findViewById(R.id.goods_detail_comment_level_image);
        TextView contentView = (TextView)cellView.findViewById(R.id.goods_detail_comment_content);
        TextView praiseView = (TextView)cellView.findViewById(R.id.goods_detail_comment_praise);
        CheckImage[] stars = new CheckImage[5];
        stars[0] = (CheckImage)cellView.findViewById(R.id.comment_level_1);
        stars[1] = (CheckImage)cellView.findViewById(R.id.comment_level_2);
        stars[2] = (CheckImage)cellView.findViewById(R.id.comment_level_3);
        stars[3] = (CheckImage)cellView.findViewById(R.id.comment_level_4);
        stars[4] = (CheckImage)cellView.findViewById(R.id.comment_level_5);
        ((TextView)cellView.findViewById(R.id.goods_detail_comment_time)).setText(comment.time);
        int level = comment.level;
        for (int star = 0; (star < 5) && (star < level); star++)
        {
          stars[star].setChecked(true);
        }
        for (int star = level; star < 5; star++)
        {
          stars[star].setChecked(false);
        }
        authorNameView.setText(comment.authorName);
        avatarView.setImageURI(Uri.parse(comment.avatarUrl));
        if (!TextUtils.isEmpty(comment.levelImageUrl))
        {
          levelImageView.setVisibility(View.VISIBLE);
          levelImageView.setImageURI(Uri.parse(comment.levelImageUrl));
        }
        else
        {
          levelImageView.setVisibility(View.GONE);
        }
        if (comment.isPrincessComment)
          contentView.setText(Html.fromHtml(getContext().getString(R.string.goods_detail_princess_comment, new Object[] { comment.content })));
        else
          contentView.setText(comment.content);
        praiseView.setText(this.context.getString(R.string.goods_detail_comment_praise_total, new Object[] { Integer.valueOf(comment.praiseCount) }));
        cellView.setTag(comment);
        addView(cellView);
        if (i != count - 1)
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
   * Appends one full-width, 1 pixel divider after the current children.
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
   * The same star logic as the inline loops. The array needs at least 5 entries and level must
   * not be negative. For example, 2 checks stars 1 and 2 and clears 3 to 5.
   */
  private static void setLevelStars(CheckImage[] stars, int level)
  {
    for (int i = 0; (i < 5) && (i < level); i++)
    {
      stars[i].setChecked(true);
    }
    for (int j = level; j < 5; j++)
    {
      stars[j].setChecked(false);
    }
  }
}
