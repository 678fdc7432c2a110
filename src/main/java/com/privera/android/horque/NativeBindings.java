/*
 * Two native calls with no Java body: one takes two strings and two flags, the other takes five
 * strings.
 */
package com.privera.android.horque;

class NativeBindings {
	static native void SendNativeMessage(String paramString1,
			String paramString2, boolean paramBoolean1, boolean paramBoolean2);

	static native void SendNativeMessage(String paramString1,
			String paramString2, String paramString3, String paramString4,
			String paramString5);
}
