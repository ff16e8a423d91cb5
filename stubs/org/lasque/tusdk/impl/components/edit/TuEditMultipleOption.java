// Stand-in for TuSDK's TuEditMultipleOption: settings of the multiple editor, kept as given.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.util.EnumSet;
import java.util.Set;

public class TuEditMultipleOption {
    private final Set<TuEditActionType> disabledModules = EnumSet.noneOf(TuEditActionType.class);
    private boolean saveToAlbum;
    private boolean saveToTemp;

    public void disableModule(TuEditActionType type) {
        disabledModules.add(type);
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }
}
