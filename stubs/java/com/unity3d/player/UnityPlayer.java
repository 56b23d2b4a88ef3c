// Stand-in for Unity's UnityPlayer: prints each message the SDK sends to Unity and keeps it for tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** The third argument (the message) of every UnitySendMessage call, in order. */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println(gameObject + " " + method + " " + message);
		messages.add(message);
	}
}
