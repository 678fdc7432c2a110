/*
 * Stand-in for the game engine's native side, which can't be had here: a Robolectric
 * shadow of NativeBindings that keeps each message the engine receives and prints it
 * as one line.
 */
package com.privera.android.horque;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBindings.class)
public class ShadowNativeBindings {
	public static final List<String> messages = Collections
			.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void SendNativeMessage(String paramString1,
			String paramString2, boolean paramBoolean1, boolean paramBoolean2) {
		receive(paramString1, paramString2, paramBoolean1, paramBoolean2);
	}

	@Implementation
	protected static void SendNativeMessage(String paramString1,
			String paramString2, String paramString3, String paramString4,
			String paramString5) {
		receive(paramString1, paramString2, paramString3, paramString4,
				paramString5);
	}

	private static void receive(Object... paramArrayOfObject) {
		StringBuilder localStringBuilder = new StringBuilder("engine <-");
		for (Object localObject : paramArrayOfObject)
			localStringBuilder.append(' ').append(localObject);
		messages.add(localStringBuilder.toString());
		System.out.println(localStringBuilder);
	}
}
