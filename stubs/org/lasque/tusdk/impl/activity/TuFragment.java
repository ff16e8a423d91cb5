// Stand-in for TuSDK's TuFragment: the screen of an editor component; the stand-in editor has none and passes null.
package org.lasque.tusdk.impl.activity;

import android.support.v4.app.Fragment;

public class TuFragment extends Fragment {
}
