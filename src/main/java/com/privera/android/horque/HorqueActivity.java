/*
 * Keeps the last created activity in a static field and forwards start, resume, pause, stop,
 * destroy, restart and back press to the PaymentManager singleton's matching SDK method, each
 * after the superclass call. onCreate creates the manager first, so it already exists when onStart
 * forwards to it. postMessage lets any thread schedule one of three loading or message actions on
 * the main thread after a delay in milliseconds.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class HorqueActivity extends Activity {
	/**
	 * Null until the first onCreate runs; the postMessage runnable reads it when it runs, not when
	 * it is posted.
	 */
	private static HorqueActivity instance = null;

	public static HorqueActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		instance = this;
		PaymentManager.getInstance(this);
	}

	public static void postMessage(String paramString, long paramLong) {
		postMessage(paramString, paramLong, "");
	}

	public static void postMessage(final String paramString1, long paramLong,
			final String paramString2) {
		// The Handler is bound to the main looper, so the dialog work runs on the UI thread
		// whatever thread calls postMessage.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				PaymentManager localPaymentManager = PaymentManager.getInstance(instance);
				// Putting the constant first means a null command does nothing; any string other
				// than these three is ignored as well.
				if ("XIAOAO_PAY_WATE".equals(paramString1))
					localPaymentManager.showLoading(paramString2);
				else if ("XIAOAO_PAY_WATE_DISMISS".equals(paramString1))
					localPaymentManager.dismissLoading();
				else if ("XIAOAO_PAY_TIMEOUT".equals(paramString1))
					localPaymentManager.showMessage(paramString2);
			}
		}, paramLong);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PaymentManager.getInstance(this).startSdk(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PaymentManager.getInstance(this).resumeSdk(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PaymentManager.getInstance(this).pauseSdk(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PaymentManager.getInstance(this).stopSdk(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PaymentManager.getInstance(this).destroySdk(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PaymentManager.getInstance(this).restartSdk(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		PaymentManager.getInstance(this).activateSdk(this);
	}
}
