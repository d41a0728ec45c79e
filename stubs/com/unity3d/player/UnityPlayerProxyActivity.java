// Stand-in for Unity's proxy activity (the engine is not part of this project): a plain activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity
{
}
