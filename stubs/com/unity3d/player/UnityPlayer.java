// Stand-in for Unity's player class (the engine is not part of this project): it holds the running
// activity and logs each message the plug-in sends to a game object, so a run shows what the game
// would get.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        // Only logs; Unity delivers it to the game object.
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
