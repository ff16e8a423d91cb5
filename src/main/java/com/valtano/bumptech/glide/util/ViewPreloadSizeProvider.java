package com.valtano.bumptech.glide.util;

import android.annotation.SuppressLint;
import android.view.View;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.Arrays;

/**
 * A helper class that will automatically retrieve and reuse the size of a view as needed.  Note that
 * the view's size is only retrieved once and will not be updated if the view's size changes.
 *
 * @param <T> The type of the model that should be displayed in the view.
 */
public class ViewPreloadSizeProvider<T> implements ListPreloader.PreloadSizeProvider<T>, SizeReadyCallback {
    private int[] size;
    private SizeViewTarget viewTarget;

    public ViewPreloadSizeProvider() {
    }

    public ViewPreloadSizeProvider(View view) {
        setView(view);
    }

    /**
     * Returns null until the view's size is known.
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public int[] getPreloadSize(T item, int adapterPosition, int itemPosition) {
        // Hands out a copy, so callers can't change the stored size.
        return size == null ? null : Arrays.copyOf(size, size.length);
    }

    @Override
    public void onSizeReady(int width, int height) {
        // Once this is set, setView no longer starts a target, so later resizes of the view are
        // ignored.
        this.size = new int[] { width, height };
        // No pending target is kept once the size is known.
        viewTarget = null;
    }

    public void setView(View view) {
        //to avoid sending more messages than necessary,
        //if we've got a size already or a pending target,
        //don't send a new one
        if (size == null && viewTarget == null) {
            viewTarget = new SizeViewTarget(view, this);

        }
    }

    /**
     * Used only to measure: getSize reports the view's size to cb, possibly after layout. Loaded
     * resources are ignored.
     */
    static final class SizeViewTarget extends ViewTarget<View, Object> {
        public SizeViewTarget(View view, SizeReadyCallback cb) {
            super(view);
            getSize(cb);
        }

        @Override
        public final void onResourceReady(Object resource, GlideAnimation<? super Object> g) {
        }
    }
}
