/*
 * Stand-in for the pay SDK's PayHelper, a billing service that is not rebuilt here.
 * Only the members that PaymentManager calls. The lifecycle members write their
 * name to the log; launchPay answers at once, as the SDK's pay callback does,
 * with the status below: 1 (unpaid) unless a test's own call sets it to 0.
 */
package com.xiaoao.free.rawsniper.pay;

import android.app.Activity;
import android.util.Log;

import com.privera.android.horque.PaymentManager;

public class PayHelper {
	private static final String TAG = "PayHelper";

	public static int status = 1;

	public static void init(Activity paramActivity) {
		Log.i(TAG, "init");
	}

	public static void launchPay(Activity paramActivity, String productId,
			String key, String productName, int price) {
		Log.i(TAG, "launchPay " + productId + " " + key + " " + productName
				+ " " + price);
		PaymentManager.getInstance(paramActivity).onPayResult(status,
				productId, key, "", PaymentManager.buildOrderId(paramActivity), 0);
	}

	public static void onStart(Activity paramActivity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity paramActivity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity paramActivity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity paramActivity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity paramActivity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onRestart(Activity paramActivity) {
		Log.i(TAG, "onRestart");
	}

	public static void onBackPressed(Activity paramActivity) {
		Log.i(TAG, "onBackPressed");
	}

	public static void onNewIntent(Activity paramActivity) {
		Log.i(TAG, "onNewIntent");
	}

	public static void attach(Activity paramActivity) {
		Log.i(TAG, "attach");
	}
}
