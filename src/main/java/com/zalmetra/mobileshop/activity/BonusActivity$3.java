package com.zalmetra.mobileshop.activity;

import android.view.View;

// 继承按钮点击回调接口：点击事件

final class BonusActivity$3 implements View.OnClickListener {

	private BonusActivity activity;

	BonusActivity$3(BonusActivity bonusactivity) {
		activity = bonusactivity;
	}

	@Override
	public final void onClick(View view) {
		// The back arrow acts like the system back key.
		activity.onBackPressed();

	}
}
