package com.DordeVan.qanda;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class GoToStore extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        String Version = getIntent().getStringExtra("Version");
        Log.v(MainClass.TAG + " : " + getClass().getSimpleName(), Version);
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page for com.DordeVan.qanda through the market scheme, with the Version
        // extra appended as the qav parameter.
        intent.setData(Uri.parse("market://details?id=com.DordeVan.qanda&qav=" + Version));
        startActivity(intent);
        finish();
    }
}
