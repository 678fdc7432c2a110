/*
 * Button handler for the alert built by PaymentManager.showMessage; any click only dismisses that
 * dialog.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class PayDialogListener implements DialogInterface.OnClickListener {
	final PaymentManager manager;

	PayDialogListener(PaymentManager paramPaymentManager) {
		this.manager = paramPaymentManager;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.dismiss();
	}
}
