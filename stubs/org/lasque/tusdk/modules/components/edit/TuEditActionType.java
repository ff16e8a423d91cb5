// Stand-in for TuSDK's TuEditActionType: the modules of the multiple editor that can be turned off.
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeCuter,
    TypeSticker,
    TypeHolyLight
}
