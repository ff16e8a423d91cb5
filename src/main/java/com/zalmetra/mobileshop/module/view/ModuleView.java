/*
 * Base frame for content modules. initLayout inflates a shared root with top and bottom divider
 * lines and hands its content frame to the subclass's setupContent. bindData then stores the
 * ModuleData, lets the subclass fill the content through bindContent, and shows or hides each
 * divider from the data's flags. initLayout must run before bindData, because the dividers and the
 * content frame are looked up there. Subclasses size content with applyRatioHeight, attach the
 * shared click listener that opens the module's action through UrlRouter, and report changes
 * through notifyModuleChanged.
 */
package com.zalmetra.mobileshop.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

public abstract class ModuleView extends FrameLayout {

    private static final String TAG = "ModuleView";

    private View topLine;
    private View bottomLine;

    private static int FIRST_STYLE = 1;
    private static int SECOND_STYLE = 2;


    protected OnClickListener clickListener;
    protected ModuleData moduleData;
    protected ModuleChangeListener changeListener;

    /**
     * The frame inside the inflated root that subclasses fill. Its parent must give it
     * LinearLayout params, because each height helper here casts to that type.
     */
    FrameLayout contentLayout;

    public ModuleView(Context context) {
        this(context, null);
    }

    public ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void initLayout(ViewGroup parent) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.module_root, parent, false);
        addView(root);

        // Reads moduleData at click time, so it follows whatever data was bound last; an empty
        // action makes the click do nothing.
        clickListener = new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(moduleData.action)) {
                    UrlRouter.open(getContext(), moduleData.action, false);
                }
            }
        };

        topLine = findViewById(R.id.module_line_top);
        bottomLine = findViewById(R.id.module_line_bottom);

        contentLayout = (FrameLayout) findViewById(R.id.module_content);
        setupContent(contentLayout);
    }

    protected abstract void setupContent(FrameLayout contentView);

    public void setModuleChangeListener(ModuleChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void reset() {
    }

    @Override
    public void draw(Canvas canvas) {
        long t1 = 0;
        // Timing is taken only in debug builds; otherwise t1 stays 0 and nothing is logged.
        if (AppConfig.debug) t1 = System.currentTimeMillis();
        super.draw(canvas);
        if (AppConfig.debug) LogUtil.log(TAG, "module view onDraw time =" + (System.currentTimeMillis() - t1));
    }

    public final void bindData(ModuleData data) {
        moduleData = data;

        long t1 = System.currentTimeMillis();
        bindContent(data);
        if (AppConfig.debug)
            LogUtil.log(TAG, getClass().getName() + "  module view binddata time="
                    + (System.currentTimeMillis() - t1));
        if (moduleData.showTopLine) {
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }
        if (moduleData.showBottomLine) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }
    }

    protected abstract void bindContent(ModuleData data);

    protected final void applyRatioHeight() {
        // A missing module or a ratio of zero or less keeps the current height. Otherwise the
        // height is screen width divided by ratio, so a width of 1080 and a ratio of 2 give 540
        // pixels.
        if (moduleData == null || !(moduleData.ratio > 0))
            return;
        int sw = ToastUtils.getScreenWidth(getContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = (int) (sw / moduleData.ratio);
        contentLayout.setLayoutParams(params);
    }

    private void setContentHeight(int ah) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = ah;
        contentLayout.setLayoutParams(params);
    }

    private void setDefaultHeight() {
        int sw = ToastUtils.getScreenWidth(getContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // Fixed 16:9 height: a 1080 pixel wide screen gives a height of 607 after truncation.
        params.height = (int) (sw / (16f / 9f));
        contentLayout.setLayoutParams(params);
    }

    @SuppressWarnings("unused")
    private void hide() {
        setVisibility(View.GONE);
    }

    protected final void notifyModuleChanged() {
        if (changeListener != null) {
            // Passes change style 1, the same value as FIRST_STYLE.
            changeListener.onModuleChanged(moduleData, 1);
        }
    }

    public interface ModuleChangeListener {
        void onModuleChanged(ModuleData moduleData, int changeStyle);
    }
}
