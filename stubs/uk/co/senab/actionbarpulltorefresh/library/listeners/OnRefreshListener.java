// Stand-in for ActionBar-PullToRefresh's OnRefreshListener: told when the user pulls a view down to refresh it.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** view is the child that was pulled. */
    void onRefreshStarted(View view);
}
