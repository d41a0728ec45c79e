/*
 * Unity's main activity, extended with methods that Unity scripts call: opening the picture, store
 * and push-registration activities, showing a message box, and driving a WebView laid over the
 * game. onCreate must run first, since it sets myContext and builds the hidden WebView with a thin
 * progress bar on top. updateWebView loads a URL, sets margins and shows or hides the view,
 * posting each change to the UI thread. Page JavaScript hands strings to Unity through
 * UnityInterface.pushMessage, and Unity collects them one at a time with pollWebViewMessage.
 */
package com.DordeVan.qanda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.DordeVan.qanda.PushNotificationRegister.PushNotificationRegister;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.SynchronousQueue;

// This script contains Activity code in Java, that Unity JS code can access.

public class MainClass extends UnityPlayerActivity 
{   
	public static final String TAG 						= "Unity Java";
	/**
	 * Set to this activity in onCreate; ActivityMode and fn_GetPicture use it as the Intent
	 * context.
	 */
	public static Context myContext 					= null;
	
	private WebView mWebView;
    private ProgressBar mProgress;
    /**
     * Last margins applied to the WebView. All four start at 0, so a first updateWebView call with
     * four zeros posts no layout change.
     */
    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;
    private JSInterface mJSInterface;
    /**
     * False until the first URL load is requested; after that, a URL loads only when updateUrl is
     * true.
     */
    private boolean mInitialLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myContext = this;
		
		mWebView = new WebView(this);
		FrameLayout layout = new FrameLayout(this);
		// addContentView places the layout over Unity's view instead of replacing it.
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true); // enable javascript
		
		// An empty WebViewClient keeps clicked links loading inside this WebView rather than in a
		// browser.
		mWebView.setWebViewClient(new WebViewClient() {
		});
		
		// Progress bar
		mProgress = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
		
		// Added after the WebView so it draws on top of it, as a full-width strip 5 pixels high.
		layout.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 5));
		mProgress.setMax(100);
		mProgress.setVisibility(View.GONE);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// progress runs from 0 to 100, matching setMax; the bar shows while loading and
				// hides at 100.
				if (progress < 100) {
					mProgress.setVisibility(ProgressBar.VISIBLE);
					mProgress.setProgress(progress);
				}
				else {
		    	mProgress.setVisibility(ProgressBar.GONE);
				}
			}
		});

		mJSInterface = new JSInterface();
		// Page scripts reach this object as window.UnityInterface; only its @JavascriptInterface
		// method can be called.
		mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");
		
		mWebView.setVisibility(View.GONE);
	}
	
	public void ActivityMode(int Mode, String Message)
	{
		Intent myIntent;
		switch(Mode)
		{
		// Mode 1 opens GetPicture_V2 and Mode 2 opens the store page with Message as the version.
		// Other values do nothing.
		case 1:
			// No Mode extra is set, so GetPicture_V2 opens the album picker.
			myIntent = new Intent(myContext, GetPicture_V2.class);
			startActivity(myIntent);
			break;
			
		case 2:
			myIntent = new Intent(myContext, GoToStore.class);
			myIntent.putExtra("Version", Message);
			startActivity(myIntent);
			break;
		}
	}
	
	public void fn_GetPicture(int Mode)
	{
		// Starts GetPicture_V2, passing Mode on as the "Mode" extra.
		Intent i = new Intent(myContext, GetPicture_V2.class);
		i.putExtra("Mode", Mode);
    	startActivity(i);
	}
	
	public void fn_GoToStore()
	{
		// Opens the store page as ActivityMode 2 does, with the app's own versionName.
		try
		{
			ActivityMode(2, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.v(TAG, "Error : " + e.getMessage());
		}
	}
	
	public void fn_MessageBox(final String Title, final String Message)
	{
		// Unity calls this from its script thread, so the dialog is built and shown on the UI thread.
		// With setCancelable(false), Back cannot close the dialog. OK has no listener, so it only
		// dismisses it.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				builder
					.setTitle(Title)
					.setMessage(Message)
					.setCancelable(false)
					.setPositiveButton("OK", null);
		
				builder.show();
			}
		});
	}
	
	// 推播功能
	public void fn_PushNotificationRegister(String SenderID, String IconName_large, String IconName_small)
	{
		// The three values are passed through static fields rather than Intent extras, and they
		// are set before the activity is started.
		PushNotificationRegister.SenderID = SenderID;
		PushNotificationRegister.IconName_large = IconName_large;
		PushNotificationRegister.IconName_small = IconName_small;
		Intent i = new Intent(myContext, PushNotificationRegister.class);
		startActivity(i);
	}
	
	// Web View 開始
	
	private class JSInterface
    {
		/**
		 * A SynchronousQueue stores nothing: put waits until another thread takes the element, and
		 * poll returns null unless a put is waiting at that moment.
		 */
		public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();

		@JavascriptInterface
		public void pushMessage(String message)
		{
			try
			{
				// Blocks the WebView's JavaScript bridge thread until Unity calls
				// pollWebViewMessage; if the thread is interrupted, the message is dropped.
				mMessageQueue.put(message);
			}
			catch (InterruptedException e)
			{
			}
		}
    }
	
	public void updateWebView(final String lastRequestedUrl, boolean updateUrl, final boolean visibility, int left, int top, int right, int bottom)
	{
		// For example, a first call with a URL and updateUrl false loads it, while a later call
		// with another URL and updateUrl false loads nothing.
		if (lastRequestedUrl != null && (updateUrl || !mInitialLoad))
		{
		    runOnUiThread(new Runnable() {
		        public void run() {
		            mWebView.loadUrl(lastRequestedUrl);
		        }
		    });
		    
		    // Set on the caller's thread right after posting, not when the load actually happens.
		    mInitialLoad = true;
		}
		
		if (left != mLeftMargin || top != mTopMargin || right != mRightMargin || bottom != mBottomMargin)
		{
	        // Stored before posting so the Runnable reads the new values; the comparison above
	        // skips the post when nothing changed.
	        mLeftMargin = left;
	        mTopMargin = top;
	        mRightMargin = right;
	        mBottomMargin = bottom;
	        
	        runOnUiThread(new Runnable()
	        {
	            public void run() {
	            	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
	            	params.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
	            	mWebView.setLayoutParams(params);
	            }
	        });
		}
		
		// Posts a change only when the requested state differs from the current one. requestFocus
		// lets the shown page take input focus.
		if (visibility != (mWebView.getVisibility() == View.VISIBLE))
		{
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	if (visibility)
	            	{
	            		mWebView.setVisibility(View.VISIBLE);
	            		mWebView.requestFocus();
	            	}
	            	else
	            	{
	            		mWebView.setVisibility(View.GONE);
	            	}
	            }
	        });
		}
	}
    
	public String pollWebViewMessage()
	{
		// Returns null when no page message is waiting, so Unity can call it repeatedly without
		// blocking.
		return mJSInterface.mMessageQueue.poll();
	}
    
	public void makeTransparentWebViewBackground()
	{
		// A fully transparent background lets the Unity scene show through the page. The WebView
		// may only be touched on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}
	
	// Web View 結束
}
