package com.zalmetra.framework.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of a screen: a fragment shown in the screen's pager.
 */
public class Page extends Fragment {
}
