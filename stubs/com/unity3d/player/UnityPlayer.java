// Stand-in for the Unity engine's player, which is not rebuilt here: a plain view for the game,
// and UnitySendMessage logs what would go to the game (tag "Unity") so a run can see it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
