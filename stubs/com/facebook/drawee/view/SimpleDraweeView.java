// Stand-in for Fresco's SimpleDraweeView: an ImageView that hands loading its uri on to Universal Image Loader, showing the hierarchy's progress and failure images.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SimpleDraweeView extends ImageView {
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();
    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The hierarchy starts from fixed defaults here, whereas Fresco's view fills it from XML
     * attributes such as placeholderImage and actualImageScaleType.
     */
    private void init() {
        setScaleType(hierarchy.getActualImageScaleType().toImageViewScaleType());
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /** Shows the image at uri (http, file, content, assets, drawable); null clears the view. */
    @Override
    public void setImageURI(Uri uri) {
        this.uri = uri;
        if (isInEditMode()) {
            return;
        }
        // Fresco's own view fails when Fresco.initialize was never called; here the loader is set
        // up on first use instead.
        Fresco.initialize(getContext());
        ImageLoader loader = ImageLoader.getInstance();
        if (uri == null) {
            loader.cancelDisplayTask(this);
            setImageDrawable(null);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(hierarchy.getProgressBarImage())
                .showImageForEmptyUri(hierarchy.getFailureImage())
                .showImageOnFail(hierarchy.getFailureImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loader.displayImage(uri.toString(), this, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (hierarchy.getProgressBarImage() != null) {
                    setScaleType(hierarchy.getProgressBarScaleType().toImageViewScaleType());
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (hierarchy.getFailureImage() != null) {
                    setScaleType(hierarchy.getFailureScaleType().toImageViewScaleType());
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setScaleType(hierarchy.getActualImageScaleType().toImageViewScaleType());
            }
        });
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    /** Shows the image the controller names. */
    public void setController(AbstractDraweeController controller) {
        setImageURI(controller == null ? null : controller.getUri());
    }

    /** The uri last asked for (for tests). */
    public Uri getImageUri() {
        return uri;
    }
}
