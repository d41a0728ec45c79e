// Stand-in for Unity's player activity (the engine is not part of this project): it makes itself
// UnityPlayer.currentActivity and shows a plain view in place of the game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        TextView game = new TextView(this);
        game.setText("Unity");
        // Shows plain text here, not Unity's player view.
        setContentView(game);
    }
}
