/*
 * A full-screen dialog that the back key cannot close and that shows the wait layout;
 * PaymentManager.showLoading creates one, passing 0.9.
 */
package com.privera.android.horque;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.xiaoao.free.rawsniper.qq.R;

class LoadingDialog extends Dialog {
	private float alpha = 1.0F;

	public LoadingDialog(Context paramContext, float paramFloat) {
		super(paramContext, R.style.FullScreenDialog);
		setCancelable(false);
		this.alpha = paramFloat;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.wate);
	}
}
