/*
 * A plain View with no drawing or state of its own; each constructor passes its arguments straight
 * to View.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CheckoutConcessionalView extends View {

    private CheckoutConcessionalView(Context context) {
        super(context);
    }

    public CheckoutConcessionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckoutConcessionalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
