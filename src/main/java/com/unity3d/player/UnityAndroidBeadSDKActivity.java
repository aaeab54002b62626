package com.unity3d.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import jp.telteza.R;
import jp.telteza.sdk.Bead;

/**
 * <h2>【ご注意】</h2>
 * こちらは開発用サンプルです。<BR>
 * beadSDK の動作確認用になっています。<BR>
 *
 */
public class UnityAndroidBeadSDKActivity extends UnityPlayerActivity {

	private Bead mBead300 = null;
	/**
	 * Static so the static show480AD can reach it; it is set only in onCreate, so show480AD must
	 * not run before an instance of this activity has been created.
	 */
	private static Bead mBead480;

    int keyPressCount = 0;

    public static final String MESSAGE_SENT_ACTION = Bead.MESSAGE_SENT_ACTION;
    public static final String MESSAGE_EXTRA = Bead.MESSAGE_EXTRA;

    
    private BroadcastReceiver mMessageReceiver;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		// 画面遷移時に見せる広告のオブジェクトを生成します。
		// コンストラクタでsidを渡して下さい
		mBead480 = Bead.createExitInstance("YOUR_BEAD_SID");
		
		// 広告をサーバからダウンロードします。
        mBead480.requestAd(this);

        // オプション広告を生成します。表示間隔(interval) は 1 です。
        mBead300 = Bead.createOptionalInstance("YOUR_BEAD_SID", 1);
        // 広告をリクエストする
        mBead300.requestAd(this);
        
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

	    // A new receiver is built and registered on every resume (onPause unregisters it); it
	    // expects each broadcast to carry extras holding MESSAGE_EXTRA.
	    mMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	          Log.d("Bead receiver", "Got message: " + intent.getExtras().getString(MESSAGE_EXTRA));
	        }
	      };
	      
	      // The filter matches the string value of MESSAGE_SENT_ACTION, so senders must broadcast
	      // exactly that action.
	      LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
	          new IntentFilter(MESSAGE_SENT_ACTION));
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	public static Context getAppContext() {
		
		return context;
	}
	private static Context context=null;
	
	

	private static Intent myIntent = null;

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // キーが押された場合に広告を表示します

		keyPressCount++;

	    if (keyPressCount == 1) {
	        mBead480.showAd(this);
	    } else {
	        finish();
	    }

		// The first key shows the exit ad, the next one finishes. Returning true consumes every
		// key, including back, so the default key handling never runs.
		return true;
	}

	/** 480広告を表示するサンプルメソッド */
	public static void show480AD( Activity activity ) {
		
		// Relies on mBead480 having been set by onCreate.
		mBead480.showAd(activity);
		Log.v("Bead", "mBead480");

	}

	/** 300広告を表示するサンプルメソッド */
	public void show300AD() {

		mBead300.showAd(this);
		Log.v("Bead", "mBead300");
	}
	

}
