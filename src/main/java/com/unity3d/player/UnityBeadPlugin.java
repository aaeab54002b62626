/*
 * Static bridge that Unity code calls to create, preload and show Bead ads of five kinds, and to
 * pass Bead status broadcasts on to a Unity object. Each initialize method posts a runnable to the
 * given activity's UI thread. That runnable creates one Bead into its static field and calls
 * requestAd with UnityPlayer.currentActivity. The matching show method later posts showAd on that
 * same field, so initialize must have run first. Status updates come through
 * LocalBroadcastManager: startStatusUpdateReceiverService registers the static receiver, and
 * stopStatusUpdateReceiverService or onDestroy unregisters it. Each log line after runOnUiThread
 * may print before the posted work has run.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import jp.telteza.sdk.Bead;

public class UnityBeadPlugin extends Activity{
	public static final String MESSAGE_SENT_ACTION = Bead.MESSAGE_SENT_ACTION;
    public static final String MESSAGE_EXTRA = Bead.MESSAGE_EXTRA;
    
	/**
	 * Lazily filled by instance() with an object built through new, not started as an activity.
	 */
	private static UnityBeadPlugin m_instance;
	/**
	 * One field per ad kind, each null until its initialize runnable has run on the UI thread;
	 * calling initialize again replaces the earlier instance.
	 */
	private static Bead mBead480, mBead300, mBeadIcon, mBeadIcon2, mBeadBanner;
	/**
	 * Only the receiver from the latest start call is held here, so stop and onDestroy unregister
	 * that one.
	 */
	private static BroadcastReceiver mMessageReceiver;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the shared static receiver before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    	super.onDestroy();
    }
    
    protected static void startStatusUpdateReceiverService(Activity activity) {
    	// Only intents with action MESSAGE_SENT_ACTION reach this receiver. Each one must carry
    	// extras, since getExtras() is dereferenced directly.
    	mMessageReceiver = new BroadcastReceiver() {
  	        @Override
  	        public void onReceive(Context context, Intent intent) {
  	          String message = intent.getExtras().getString(MESSAGE_EXTRA);
  	          Log.d("Bead receiver", "Got message: " + message);
  	          // Forwards the text, which may be null if the extra is absent, to the
  	          // beadUnityPluginStatusUpdate method of the Unity object named "Main Camera".
  	          UnityPlayer.UnitySendMessage("Main Camera", "beadUnityPluginStatusUpdate", message);
  	        }
	    };
	    
	    LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,new IntentFilter(MESSAGE_SENT_ACTION));
	    Log.v("Bead", "Status Update initialized");
    }
    
    protected static void stopStatusUpdateReceiverService(Activity activity) {
  	    LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
      	Log.v("Bead", "Status Update Stopped");
    }
    
    //optional
    public static void initializeBead300AD(Activity activity, final String sid, final int interval) {
	      // The activity argument only posts the work; the ad request itself uses
	      // UnityPlayer.currentActivity as it stands when the runnable runs.
	      activity.runOnUiThread(new Runnable() {
		      	
		        @Override
                public void run() {
		          // sid and interval go to the optional-ad factory unchanged.
		          mBead300 = Bead.createOptionalInstance(sid, interval); //sid, interval
		          mBead300.requestAd(UnityPlayer.currentActivity);
		      }
	      });
	      Log.v("Bead", "mBead300 initialized");
	}
    
    //exit
    public static void initializeBead480AD(Activity activity, final String sid) {
	      activity.runOnUiThread(new Runnable() {
		      	
		        @Override
                public void run() {
		          mBead480 = Bead.createExitInstance(sid);
		          mBead480.requestAd(UnityPlayer.currentActivity);
		      }
	      });
	      Log.v("Bead", "mBead480 initialized");
	}
    //icon
    public static void initializeBeadIconAD(Activity activity, final String sid) {
	      activity.runOnUiThread(new Runnable() {
		      	
		        @Override
                public void run() {
		          mBeadIcon = Bead.createIconInstance(sid);
		          mBeadIcon.requestAd(UnityPlayer.currentActivity);
		      }
	      });
	      Log.v("Bead", "mBeadIcon initialized");
	}
    
    //icon2(rect)
    public static void initializeBeadIcon2AD(Activity activity, final String sid) {
	      activity.runOnUiThread(new Runnable() {
		      	
		        @Override
                public void run() {
		          mBeadIcon2 = Bead.createIcon2Instance(sid);
		          mBeadIcon2.requestAd(UnityPlayer.currentActivity);
		      }
	      });
	      Log.v("Bead", "mBeadIcon2 initialized");
	}  
    //banner
    public static void initializeBeadBannerAD(Activity activity, final String sid, final String position, final String isOverlay, final String refresh_rate) {
	      activity.runOnUiThread(new Runnable() {
		      	
		        @Override
                public void run() {
		          // Unlike the other kinds, the banner is configured, requested and shown in one
		          // step. Null options fall back to the strings "0", "0" and "15", and they are
		          // set before requestAd and showView.
		          mBeadBanner = Bead.createBannerInstance(sid);
		          if( position == null ) {
			          mBeadBanner.setPosition( "0" );
		          } else {
		        	  mBeadBanner.setPosition( position );
		          }
		          
		          if( isOverlay == null ) {
			          mBeadBanner.setIsOverlay( "0" );
		          } else {
		        	  mBeadBanner.setIsOverlay( isOverlay );
		          }
		          
		          if( refresh_rate == null ) {
			          mBeadBanner.setRefresh_rate( "15" );
		          } else {
		        	  mBeadBanner.setRefresh_rate( refresh_rate );
		          }
		          mBeadBanner.requestAd(UnityPlayer.currentActivity);
		          mBeadBanner.showView(UnityPlayer.currentActivity);
		      }
	      });
	      Log.v("Bead", "mBeadBanner initialized");
	}
  
    public static UnityBeadPlugin instance() {
        // The null check and assignment are not synchronized, so callers on different threads
        // could each build an instance.
        if ( m_instance == null ) {
            m_instance = new UnityBeadPlugin();
        }
        
        return m_instance;
    }
    
    private UnityBeadPlugin() {
    }
      
	    
	public static void showIconAD( Activity activity ) {
		activity.runOnUiThread(new Runnable() {

			@Override
            public void run() {
		  		// Reads mBeadIcon when the runnable runs on the UI thread, so initializeBeadIconAD
		  		// must have already run.
		  		mBeadIcon.showAd(UnityPlayer.currentActivity);
			}
		});
		
		Log.v("Bead", "showIconAD");

	}
	
	public static void showIcon2AD( Activity activity ) {
		activity.runOnUiThread(new Runnable() {

			@Override
            public void run() {
		  		mBeadIcon2.showAd(UnityPlayer.currentActivity);
			}
		});
		
		Log.v("Bead", "showIcon2AD");

	}
	
	/** 480広告を表示するサンプルメソッド */
	public static void show480AD( Activity activity ) {
		activity.runOnUiThread(new Runnable() {

			@Override
            public void run() {
				// Requires initializeBead480AD to have run; otherwise mBead480 is null here.
				mBead480.showAd(UnityPlayer.currentActivity);
					
			}
		});
		
		Log.v("Bead", "mBead480");

	}

	/** 300広告を表示するサンプルメソッド */
	public static void show300AD( Activity activity ) {
		activity.runOnUiThread(new Runnable() {

			@Override
            public void run() {
		  		// Requires initializeBead300AD to have run; otherwise mBead300 is null here.
		  		mBead300.showAd(UnityPlayer.currentActivity);
				
			}
		});
		
		Log.v("Bead", "mBead300");
	}
}
