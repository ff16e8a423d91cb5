// Stand-in for ActionBar-PullToRefresh's ViewDelegate: says whether a view is scrolled to its top, so a pull may start.
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    /** x and y are the touch point in the view's coordinates. */
    boolean isReadyForPull(View view, float x, float y);
}
