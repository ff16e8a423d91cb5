/*
 * Shows the text of one discover item: initView inflates a layout holding a single TextView, and
 * bind renders the item's text into it as HTML.
 */
package com.zalmetra.mobileshop.view.discover;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DiscoverGraphicItem;

public class DiscoverGraphicTextView extends FrameLayout {
    private TextView text;

    private DiscoverGraphicItem graphicItem;

    public DiscoverGraphicTextView(Context context) {
        super(context);
        initView();
    }

    public DiscoverGraphicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DiscoverGraphicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Every constructor calls this, so the text view exists before any bind call.
     */
    private void initView() {
        inflate(getContext(), R.layout.discover_detail_graphic_item_text, this);

        text = (TextView) findViewById(R.id.discover_graphic_item_text);
    }

    public final void bind(DiscoverGraphicItem graphicItem) {
        // The text is parsed as HTML, so tags in it become styling instead of showing literally.
        text.setText(Html.fromHtml(graphicItem.text));
    }
}
