package com.zalmetra.mobileshop.checkout;

import android.support.v4.app.Fragment;

/**
 * A tab of the lower half of the goods detail page.
 */
public abstract class DetailTab extends Fragment {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The tab is back at its start, so a pull down may leave it for the page above. */
    public abstract boolean isAtBottom();
}
