/*
 * Stand-in for the pay SDK's PayUtils (a billing service that is not rebuilt here).
 * Does the real work from Android's own services and the manifest: only the
 * members that PaymentManager calls.
 */
package com.xiaoao.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class PayUtils {
	public static boolean isNetworkAvailable(Context paramContext) {
		NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return (localNetworkInfo != null) && (localNetworkInfo.isConnected());
	}

	public static String getGameId(Context paramContext) {
		return getMetaData(paramContext, "gameId");
	}

	public static String getChannel(Context paramContext) {
		return getMetaData(paramContext, "channel");
	}

	public static String getVersion(Context paramContext) {
		try {
			return paramContext.getPackageManager().getPackageInfo(
					paramContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			return "";
		}
	}

	public static String getImei(Context paramContext) {
		return ((TelephonyManager) paramContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	private static String getMetaData(Context paramContext, String paramString) {
		try {
			return String.valueOf(paramContext.getPackageManager()
					.getApplicationInfo(paramContext.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.get(paramString));
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			return "";
		}
	}
}
