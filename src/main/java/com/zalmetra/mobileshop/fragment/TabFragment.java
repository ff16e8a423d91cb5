package com.zalmetra.mobileshop.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of the main tabs (see MainTabFragment).
 */
public abstract class TabFragment extends Fragment {

    /**
     * MainActivity asks the current page first when back is pressed.
     *
     * @return true when the page used the press itself
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Shows the page's data again, e.g. after the user logged in.
     */
    public void refresh() {
    }
}
