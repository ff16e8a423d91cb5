/*
 * Builds a loading dialog wholly in code: a vertical panel holding a spinner above one line of
 * white text, on a dark, translucent, rounded background. The constructor lays out the panel,
 * makes the window's own background transparent so only the panel shows, and sets the first text;
 * setProgressText can change that text while the dialog is up.
 */
package com.zalmetra.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: a spinner over a line of text, on a dark rounded panel. Back closes it.
 */
public class LoadingDialog extends Dialog {

	private TextView progressText;

	public LoadingDialog(Context context, String text) {
		super(context);
		// The title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = dp(context, 20);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(padding, padding, padding, padding);
		panel.setMinimumWidth(dp(context, 120));
		GradientDrawable background = new GradientDrawable();
		// ARGB with alpha 0xCC, so the black is about 80% opaque and the screen shows through
		// faintly.
		background.setColor(0xCC000000);
		background.setCornerRadius(dp(context, 8));
		panel.setBackground(background);

		ProgressBar progressBar = new ProgressBar(context);
		panel.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

		progressText = new TextView(context);
		progressText.setTextColor(Color.WHITE);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		progressText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = dp(context, 10);
		panel.addView(progressText, textParams);

		setContentView(panel);
		if (getWindow() != null) {
			// Without this the dialog's default window frame would show around the panel and hide
			// its rounded corners.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Touches outside the panel do not close it.
		setCanceledOnTouchOutside(false);
		setProgressText(text);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}

	/**
	 * Converts dp to whole pixels for this screen, truncated; e.g. 20 dp at density 2.0 gives 40
	 * px.
	 */
	private static int dp(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
