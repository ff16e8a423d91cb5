// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh: sets up a PullToRefreshLayout (pullable children, listener).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    /**
     * Ignores the activity, unlike the library, which uses it to show its refresh header over the
     * action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {

        private boolean mAllChildrenArePullable;
        private OnRefreshListener mListener;

        SetupWizard() {
        }

        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mAllChildrenArePullable, mListener);
        }
    }
}
