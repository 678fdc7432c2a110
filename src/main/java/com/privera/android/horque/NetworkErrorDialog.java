/*
 * An alert with a fixed network-unavailable message and one positive button; its null listener
 * means a press only dismisses it.
 */
package com.privera.android.horque;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class NetworkErrorDialog extends AlertDialog {
	NetworkErrorDialog(Context paramContext) {
		super(paramContext);
		setMessage("网络不可用，请检查网络设置后重试");
		setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
	}
}
