/*
 * Unity player activity that lets Tapjoy drive banner ads and alert dialogs. It does this through
 * a Handler created in onCreate and passed to TapjoyConnect. Each message sent to that handler
 * picks an action by its what code: placing a new banner, hiding or showing the current one, or
 * showing one of four fixed dialogs. The first dialog calls back into Unity when its button is
 * pressed.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Timer;

public class TapjoyPluginActivity extends UnityPlayerActivity {

	final Handler mHandler = new Handler();


	/**
	 * Each Runnable shows one dialog; the handler posts them, so the dialogs are built on the main
	 * thread where onCreate created the handler.
	 */
	final Runnable alertdialog1 = new Runnable() {
	        public void run() {
	        	showdialog1();
	        }
	    };
	final Runnable alertdialog2 = new Runnable() {
	        public void run() {
	        	showdialog2();
	        }
	    };
	final Runnable alertdialog3 = new Runnable() {
	        public void run() {
	        	showdialog3();
	        	}
	    };
	final Runnable alertdialog4 = new Runnable() {
	        public void run() {
	        	showdialog4();
	        	}
	    };
     

    	
    
	/**
	 * Banner currently placed; it is null until the first code 0 message, so codes 1 and 2 do
	 * nothing before then.
	 */
	View bannerView;
	
	Thread mSplashThread;
	Handler handler;
	Timer timer;
	
	boolean displayON = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//capture all connect notifier events here
		handler = new Handler()
		{
		      @Override
		      public void handleMessage(Message msg)
		      {
		          // Codes: 0 places a new banner, 1 hides and 2 shows the current one, and 3 to 6
		          // show the coins, score posted, score tweeted and login failed dialogs in that
		          // order; other codes are ignored.
		          switch (msg.what)
		          {  
		          
		              case 0:
		            	  // post queues the work on this handler's own looper, so it runs after
		            	  // handleMessage returns.
		            	  post(mUpdateResults);
		                  break;
		              case 1:
		            	  //set banner ad to invisible
		            	  if(bannerView != null){ 
		            		  bannerView.setVisibility(View.INVISIBLE);
			            	  } 
		                  break;
		              case 2:
		              //set banner ad to visible again
			            	  if(bannerView != null){
			            		  bannerView.setVisibility(View.VISIBLE);
			            	      } 
		                  break;
		              case 3:
		            	  post(alertdialog1);
		                  break;
		              case 4:
		            	  post(alertdialog2);
		                  break;
		              case 5:
		            	  post(alertdialog3);
		                  break;
		              case 6:
		            	  post(alertdialog4);
		            	  break;
		              }
		      }
		};           
		// Hands this handler to TapjoyConnect so its events can arrive as the codes above.
		TapjoyConnect.setHandler(handler);

    
	}
	public static void UnitySendMessage(String go, String m, String p)
    {
    UnityPlayer.UnitySendMessage(go, m, p);
    }
    
	private void showdialog1(){
    	  
    	  // The dialog is not cancelable, so it closes only through its button, which sends
    	  // mgrcoins with the argument empty to the Unity object Mgrui.
    	  AlertDialog.Builder builder = new AlertDialog.Builder(TapjoyPluginActivity.this);
    	  builder.setMessage("  You don't have enough Coins to Unlock this item")
    	         .setCancelable(false)
    	         .setPositiveButton("Get Coins!", new DialogInterface.OnClickListener() {
    	             public void onClick(DialogInterface dialog, int id) {
    	            	 UnitySendMessage("Mgrui", "mgrcoins", "empty");
    	             }
    	         });
    	  
    	  AlertDialog alert = builder.create();
    	  alert.show();
    	}
	
	private void showdialog2(){
	  	  
	  	  AlertDialog.Builder builder = new AlertDialog.Builder(TapjoyPluginActivity.this);
	  	  builder.setMessage("                     Score posted succesfully!              ")
	  	         .setCancelable(false)
	  	         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	  	             public void onClick(DialogInterface dialog, int id) {
	  	            	dialog.cancel();
	  	             }
	  	         });
	  	  AlertDialog alert = builder.create();
	  	  alert.show();
	  	}
	
	private void showdialog3(){
	  	  
	  	  AlertDialog.Builder builder = new AlertDialog.Builder(TapjoyPluginActivity.this);
	  	  builder.setMessage("                     Score tweeted succesfully!             ")
	  	         .setCancelable(false)
	  	         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	  	             public void onClick(DialogInterface dialog, int id) {
	  	            	dialog.cancel();
	  	             }
	  	         });
	  	  AlertDialog alert = builder.create();
	  	  alert.show();
	  	}
	
	private void showdialog4(){
  	  
  	  AlertDialog.Builder builder = new AlertDialog.Builder(TapjoyPluginActivity.this);
  	  builder.setMessage("                 login server connection failed! try again             ")
  	         .setCancelable(false)
  	         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  	             public void onClick(DialogInterface dialog, int id) {
  	            	dialog.cancel();
  	             }
  	         });
  	          
  	  AlertDialog alert = builder.create();
  	  alert.show();
  	}
    
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	updateResultsInUi();
        }
    };

	/**
	 * Runs each time code 0 arrives. It hides the previous banner, takes the current one from
	 * TapjoyConnect, shrinks it to the screen width if needed, and adds it over the content at the
	 * banner's X and Y offsets.
	 */
	private void updateResultsInUi() {

        // Get your screen size
	WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    final int screenWidth = windowManager.getDefaultDisplay().getWidth();
    final int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The earlier banner is set to GONE rather than removed, so its wrapping layout stays in
        // the window.
        if(bannerView != null){ 
        	bannerView.setVisibility(View.GONE);
        	}
        // Get your banner view
        bannerView = TapjoyConnect.getTapjoyConnectInstance().getBannerAdView();
        
        int ad_width = bannerView.getLayoutParams().width;
		int ad_height = bannerView.getLayoutParams().height;
      
		// The ad is scaled only when it is wider than the screen, and the aspect ratio is kept.
		// For example, a 480x72 ad on a 320 pixel wide screen becomes 320x48, since 320*72/480 =
		// 48. Multiplying before dividing keeps integer division from rounding the ratio down to
		// zero.
		if ( screenWidth < ad_width ){
        	int desired_width = screenWidth;
        	int desired_height = desired_width*ad_height/ad_width;
        	ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
        			desired_width, 
        			desired_height);
        	bannerView.setLayoutParams(layout);
        }
        
        
        LinearLayout linearLayout=new LinearLayout(this); 
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The layout fills the screen, and its left and top padding place the banner at
        // getBannerX, getBannerY.
        ViewGroup.LayoutParams linearLayoutParam = new ViewGroup.LayoutParams( screenWidth, screenHeight );
        linearLayout.setLayoutParams( linearLayoutParam );
        linearLayout.setPadding(TapjoyConnect.getTapjoyConnectInstance().getBannerX(), TapjoyConnect.getTapjoyConnectInstance().getBannerY(), 0, 0);
        linearLayout.addView(bannerView);
    	 
        // addContentView adds the layout on top of the existing Unity view without replacing it.
        getWindow().addContentView(linearLayout, new ViewGroup.LayoutParams(screenWidth, screenHeight));
    }
}
