/*
 * Returns the tapped bonus as the activity result. The list position indexes bonusList directly,
 * which works because the adapter is built from that same list.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalmetra.mobileshop.protocol.entity.BONUS;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private SelectBonusActivity activity;

    ItemClickListener(SelectBonusActivity activity) {
        this.activity = activity;
    }

    @Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BONUS bonus = activity.bonusList.get(position);
        activity.returnBonus(bonus);
    }

}
