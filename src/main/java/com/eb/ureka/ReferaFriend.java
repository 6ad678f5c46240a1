/*
 * Shows the portal's refer-a-friend page in a WebView, passing the stored email as the s_email
 * query parameter, but only if a network connection is active. Within the page, https links to the
 * portal's own host load in the WebView, and every other link is handed to an outside app. The
 * page can call Android.showToast, which overwrites the "email" value in the shared "sample"
 * preferences and shows a thank-you dialog. Pressing back opens MainActivity.
 */
package com.eb.ureka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ReferaFriend extends Activity{
	private static final String REFER_FRIEND_URL = "https://www.jobportal.example/Portal/studentapp/refer_friend.php";
	WebView wv_ref_frnd;
    SharedPreferences sharedpreferences;
    String st_email; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_refer_friend);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
       wv_ref_frnd=(WebView) findViewById(R.id.web_refer_friend);
       
       ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Final so that the WebViewClient callbacks can reshow it on each page start and
			// dismiss it on each page finish.
			final ProgressDialog pd=ProgressDialog.show(this,"", "Loading...",true); 			     
		 wv_ref_frnd.getSettings().setLoadsImagesAutomatically(true);
	       wv_ref_frnd.getSettings().setJavaScriptEnabled(true); 
		   wv_ref_frnd. setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			wv_ref_frnd.getSettings().setPluginState(WebSettings.PluginState.ON); 
			wv_ref_frnd.getSettings().setAllowFileAccess(true); 
			wv_ref_frnd.getSettings().getJavaScriptEnabled(); 
			wv_ref_frnd.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			wv_ref_frnd.addJavascriptInterface(new WebAppInterface(ReferaFriend.this), "Android"); 
			// Assigned only when a network is available. It is also the preferences object that
			// WebAppInterface.showToast writes to.
			sharedpreferences=getSharedPreferences("sample",Context.MODE_PRIVATE);
			st_email=sharedpreferences.getString("email", null);				
		wv_ref_frnd.loadUrl(REFER_FRIEND_URL+"?s_email="+Uri.encode(st_email));

		wv_ref_frnd.setWebViewClient(new WebViewClient(){
			
	         @Override
	         public void onPageStarted(WebView view, String url, Bitmap favicon)
	         {
	         	
	             super.onPageStarted(view, url, favicon);
	             // Skips reshowing while the activity is finishing, so the dialog is not attached
	             // to a closing window.
	             if(!pd.isShowing() && !ReferaFriend.this.isFinishing()) 
	             {

	                 pd.show();
	             }
	         }

	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url)
	     {		     	
	    Uri target = Uri.parse(url);
	    String portalHost = Uri.parse(REFER_FRIEND_URL).getHost();
	    if (!"https".equalsIgnoreCase(target.getScheme()) || target.getHost() == null
	            || !portalHost.equalsIgnoreCase(target.getHost())) {
	        try {
	            startActivity(new Intent(Intent.ACTION_VIEW, target));
	        } catch (ActivityNotFoundException e) {
	            Log.e("ReferaFriend", "No application can open " + url);
	        }
	        // Returning true stops the WebView from loading the URL itself.
	        return true;
	    }
	    view.getSettings().setLoadsImagesAutomatically(true);
	 	       view.getSettings().setJavaScriptEnabled(true); 
	 		   view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	 			view.getSettings().setPluginState(WebSettings.PluginState.ON); 
	 			view.getSettings().setAllowFileAccess(true); 
	 			view.addJavascriptInterface(new WebAppInterface(ReferaFriend.this), "Android");
			    
			    
	     	view.requestFocusFromTouch(); 		     	
	        Log.e("sajh", "dshga5");
	        // Loads allowed portal URLs in this same view and returns true, so the WebView does
	        // not load them a second time.
	        view.loadUrl(url);

	     return true;
	     }
		 public void onPageFinished(WebView view, String url) {
    		 
    		 if (pd!= null && pd.isShowing()) {
    		        pd.dismiss();

    		 }
    	 }

	     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	         // Each cleanup step is wrapped on its own, so that a failure there does not prevent
	         // the error dialog from showing.
	         try{
	         view.stopLoading();
	         }catch(Exception e){}
	  
	         try{
	         view.clearView();
	         }catch(Exception e){}
	  
	         if (view.canGoBack()){
	         view.goBack();
	         }
	  
	         view.loadUrl("about:blank");
	         AlertDialog alertDialog = new AlertDialog.Builder(ReferaFriend.this).create();
	         alertDialog.setTitle("Error");
	         alertDialog.setMessage("No internet connection was found!");
	         alertDialog.setButton("Click Again", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	                 
	                 finish();
	                 // "Click Again" retries by finishing this activity and starting it again with
	                 // the same intent, which repeats the connectivity check.
	                 startActivity(getIntent());
	             }
	         });
	         alertDialog.show();        
	         super.onReceivedError(view, errorCode, description, failingUrl);

	     }	     
	 });
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No Internet Connection");
	          builder.setCancelable(false);
	          builder.setPositiveButton("ok",new DialogInterface.OnClickListener()
	          {
	              public void onClick(DialogInterface dialog, int id) {
	              finish(); 
	              }
	          });     
	          AlertDialog alert = builder.create();
	          alert.show();
	        
		}
}
	 @Override
	    public void onBackPressed() {
		 		// Back starts MainActivity instead of stepping back through the WebView history.
		 		if (wv_ref_frnd.canGoBack()) {
	    		Intent homeIntent=new Intent(getApplicationContext(),MainActivity.class);
				  startActivity(homeIntent);
		 		}
				else {
					Intent intent=new Intent(getApplicationContext(),MainActivity.class);
					startActivity(intent);
				}
				
			}
	 

	/**
	 * Registered under the JavaScript name "Android", so the page calls Android.showToast(email).
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
		    mContext = c;
		}

		/** Called from the web page: stores the given email and shows a thank-you dialog */
		@JavascriptInterface
		public void showToast(String email) {
			// Replaces the stored "email", which is the same key Progress reads when posting for
			// results.
			SharedPreferences.Editor editor=sharedpreferences.edit();
			editor.putString("email",email);
			editor.commit();
			// The page calls in on a background thread, so the dialog is built and shown on the UI
			// thread.
			runOnUiThread(new Runnable() {
			public void run() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferaFriend.this);
	         //set title
			alertDialogBuilder.setTitle("Message");
			 
	         //set dialog message
	         alertDialogBuilder
	                 .setMessage("Thanks for refering your friend!!!")
	                 .setCancelable(false)
	                 .setPositiveButton("ok",new DialogInterface.OnClickListener() 
	         { 
	             public void onClick(DialogInterface dialog,int id) { 
	         	  
	             	// OK opens a fresh ReferaFriend, which reloads the page with the email just
	             	// stored.
	             	Intent intent=new Intent(getApplicationContext(),ReferaFriend.class);
	             	startActivity(intent);
	                 
		                    		 }
		                    	 });
	             AlertDialog alertDialog = alertDialogBuilder.create();
	             // show dialog
	             alertDialog.show();
			}
			});
		           }  
	}
}
