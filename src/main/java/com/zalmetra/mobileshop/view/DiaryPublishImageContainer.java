/*
 * Shows the images picked for a diary post in a horizontal row of a fixed number of slots. The
 * slots are built once in the constructor. refreshViews maps the images list onto them: filled
 * slots show the photo with a delete button, the slot right after the last image becomes an add
 * button, and the rest turn invisible. Clicks go to OnImageChangeListener, and a delete removes
 * the image from the list and refreshes the slots before it notifies the listener. onMeasure sets
 * the height to one slot's width.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;
import com.zalmetra.mobileshop.util.ImagePathUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class DiaryPublishImageContainer extends LinearLayout
{

    /**
     * Also the most images shown at once; with four images there is no add slot, and any list
     * entries past the fourth are kept but not displayed.
     */
    private int columnCount = 4;
    private ArrayList<DIARY_IMAGE> images = new ArrayList<DIARY_IMAGE>();

    public DiaryPublishImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        createItemViews();
    }

    /**
     * With a width of 1080 px and 5dp equal to 15 px, the height is (1080 - 45) / 4 = 258 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemSize = calcItemWidth(width);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
    }

    public interface OnImageChangeListener
    {
        public void onAddClick();

        /**
         * @param image 点击的图片
         * @param index 点击图片的下标
         */
        public void onImageClick(DIARY_IMAGE image, int index);

        public void onImageDelete(DIARY_IMAGE image);
    }

    private OnImageChangeListener imageChangeListener;

    public void setOnImageChangeListener(OnImageChangeListener listener)
    {
        imageChangeListener = listener;
    }

    /**
     * Copies the elements into its own list, so later changes to the caller's list do not show
     * here.
     */
    public void setImages(ArrayList<DIARY_IMAGE> image)
    {
        images.clear();
        images.addAll(image);
        refreshViews();
    }

    public final void addImage(DIARY_IMAGE image)
    {
        images.add(image);
        refreshViews();
    }

    private void refreshViews()
    {
        int width = ToastUtils.getScreenWidth(getContext());
        // Target size for decoding local files, taken from the screen width rather than the
        // measured width.
        int itemSize = width / columnCount;
        for (int i = 0; i < columnCount; i++)
        {
            ItemHolder holder = (ItemHolder) (getChildAt(i).getTag());
            if (i < images.size())
            {
                DIARY_IMAGE image = images.get(i);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setBackgroundResource(R.color.transparent);
                // A photo on the server loads through the drawee. A picked photo is a local file,
                // decoded at slot size.
                if (image.photo.path == null)
                {
                    holder.image.setImageURI(Uri.parse(image.photo.url));
                }
                else
                {
                    holder.image.setImageBitmap(ImagePathUtil.getBitmapFromFile(new File(image.photo.path), itemSize, itemSize));
                }
                holder.root.setVisibility(View.VISIBLE);//占位
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.imageData = image;
            }
            else if (images.size() == i)
            { // 添加按钮
                holder.image.setImageResource(R.drawable.ic_num_plus);
                holder.image.setBackgroundResource(R.drawable.bg_stroke_gray);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                holder.root.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.imageData = null;
            }
            else
            {
                // INVISIBLE rather than GONE keeps the slot's space, so the weighted slots stay
                // the same width.
                holder.root.setVisibility(View.INVISIBLE);
                holder.imageData = null;// clearData
            }
        }
    }

    private void createItemViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < columnCount; ++i)
        {

            View view = inflater.inflate(R.layout.diary_publish_image_item, this, false);
            ItemHolder holder = new ItemHolder();
            holder.root = view;
            holder.image = (SimpleDraweeView) view.findViewById(R.id.imageView);
            holder.deleteButton = (ImageView) view.findViewById(R.id.deleteView);
            holder.index = i;
            LayoutParams lp = createItemParams();
            // Adds a 5dp gap before every slot except the first, matching the gaps that
            // calcItemWidth subtracts.
            if (i > 0)
            {
                lp.leftMargin = ToastUtils.dpToPx(getContext(), 5);
            }
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ItemHolder holder = (ItemHolder) v.getTag();
                    // A null imageData here means the add slot, since hidden slots are invisible
                    // and cannot be tapped.
                    if (holder.imageData == null && imageChangeListener != null)
                    {
                        //点击空flag时添加图片
                        imageChangeListener.onAddClick();
                    }
                    else if (imageChangeListener != null)
                    {
                        //点击flag时编辑图片
                        imageChangeListener.onImageClick(holder.imageData, holder.index);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ItemHolder holder = (ItemHolder) v.getTag();
                    DIARY_IMAGE image = holder.imageData;
                    // Removing before the refresh shifts the remaining images left into the freed
                    // slot.
                    images.remove(image);
                    refreshViews();
                    if (imageChangeListener != null)
                    {
                        imageChangeListener.onImageDelete(image);
                    }
                }
            });
            view.setTag(holder);
            // The delete listener reads its holder from this tag, so the tag must be set before
            // any click.
            holder.deleteButton.setTag(holder);

            addView(view, lp);
        }
    }

    private static LayoutParams createItemParams()
    {
        // Zero width with weight 1 splits the row width equally among the slots.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        return lp;
    }

    private int calcItemWidth(int containerWidth)
    {
        return (containerWidth - ToastUtils.dpToPx(getContext(), 5) * (columnCount - 1)) / 4;
    }

    /**
     * Holds one slot's views; index is its fixed position in the row, and imageData is its current
     * image or null for the add or hidden slots.
     */
    final class ItemHolder
    {
        private DiaryPublishImageContainer owner;

    private View root;
    private ImageView deleteButton;
    private SimpleDraweeView image;
    private DIARY_IMAGE imageData;// 图片的data
    private int index;
    }
}
