// Stand-in for TuSDK's TuEditMultipleComponentOption: the options of the multiple editor component.
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;

public class TuEditMultipleComponentOption {
    private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();

    public TuEditMultipleOption editMultipleOption() {
        return editMultipleOption;
    }
}
