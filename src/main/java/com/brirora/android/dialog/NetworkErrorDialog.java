/*
 * Non-cancelable dialog that shows a fixed network-error layout under a no-action-bar theme, so
 * its owner must dismiss it in code.
 */
package com.brirora.android.dialog;

import android.app.Dialog;
import android.content.Context;

import com.brirora.android.R;

public class NetworkErrorDialog extends Dialog {

	public NetworkErrorDialog(Context context) {
		super(context, R.style.Theme_NoActionBar);
		setCancelable(false);
		setContentView(R.layout.dialog_network_error);
	}

}
