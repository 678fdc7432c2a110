/*
 * Logs the five arguments, joined by spaces, as one info line under the StatsReporter tag; a null
 * argument prints as "null".
 */
package com.privera.android.horque;

import android.util.Log;

class StatsReporter {
	static void logEvent(String paramString1, String paramString2,
			String paramString3, String paramString4, String paramString5) {
		Log.i("StatsReporter", paramString1 + " " + paramString2 + " "
				+ paramString3 + " " + paramString4 + " " + paramString5);
	}
}
