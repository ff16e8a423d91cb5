/*
 * Keeps the check button enabled only while the secret field holds text. It also fires on
 * programmatic setText, so a prefilled secret enables the button and clearing the field after a
 * rejected secret disables it.
 */
package com.zalmetra.mobileshop.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class SecretTextWatcher implements TextWatcher {
    private SelectBonusActivity activity;

    SecretTextWatcher(SelectBonusActivity activity) {
        this.activity = activity;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public final void afterTextChanged(Editable s) {
        if (s.length() > 0) activity.secretCheckButton.setEnabled(true);
        else activity.secretCheckButton.setEnabled(false);
    }

}
