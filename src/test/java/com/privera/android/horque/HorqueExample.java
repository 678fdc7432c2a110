package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric launches HorqueActivity as Android would, then, as the
 * engine would, this buys the product named by -Dproduct= and prints what the
 * engine received and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class HorqueExample {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class)
				.setup().get();
		PaymentManager.getInstance(activity).startPurchase(activity,
				System.getProperty("product", "com.xiaoao.google.free.rawsniper.gold2"),
				"1");
		shadowOf(Looper.getMainLooper()).idle();
	}
}
