/*
 * Fetches one ad and its image on a background thread, keeps the newest pair, and shows it either
 * as a dialog or as a banner in an activity. requestAd hands each result to onAdReceived on the UI
 * thread, which stores it and broadcasts a status. showAd builds a dialog from the stored ad,
 * while showView makes every later arrival redraw the banner and schedule the next request. All
 * events go out through sendStatus.
 */
package jp.telteza.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import jp.telteza.sdk.layout.BeadBannerLayout;
import jp.telteza.sdk.layout.BeadIcon2Layout;
import jp.telteza.sdk.layout.BeadIconLayout;
import jp.telteza.sdk.layout.BeadLayout;
import jp.telteza.sdk.layout.BeadView;
import jp.telteza.sdk.utilities.ConnectionUtil;

/**
 * <h2>Bead</h2>
 * 広告をサーバからダウンロードし (requestAd)、ダイアログ (showAd) またはバナー (showView) で表示します。<BR>
 * 広告のイベントごとに、状態を MESSAGE_SENT_ACTION のブロードキャストで MESSAGE_EXTRA に入れて送ります。<BR>
 */
public class Bead implements BeadView.BeadViewEventListener {

	public static final String MESSAGE_SENT_ACTION = "jp.telteza.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_EXTRA = "jp.telteza.MESSAGE_EXTRA";

	/** 状態 (MESSAGE_EXTRA の値は 状態 + ":" + sid) */
	public static final String STATUS_RECEIVED = "AdReceived";
	public static final String STATUS_FAILED = "AdFailed";
	public static final String STATUS_SHOWN = "AdShown";
	public static final String STATUS_CLOSED = "AdClosed";
	public static final String STATUS_LINK_OPENED = "AdLinkOpened";

	/** バナーの ID。バナーのビューはここからの固定のオフセットで探されます。 */
	public static final int BANNER_ID = 0x0BEAD000;

	private static final String TAG = "Bead";

	/** contents page orientation */
	public enum ContentsOrientation {
		Auto
	}

	private enum AdType {
		EXIT, OPTIONAL, ICON, ICON2, BANNER
	}

	private final AdType mType;
	private final String mSid;
	private final int mInterval;
	private String mPosition = "0";
	private String mIsOverlay = "0";
	/**
	 * These are kept as strings; only the refresh rate is parsed, with Integer.parseInt in
	 * onAdReceived.
	 */
	private String mRefresh_rate = "15";

	private BeadData mData = null;
	private Bitmap mBitmap = null;
	/** showView で渡されたアクティビティ。広告が届くたびにバナーを表示し直します。 */
	private Activity mViewActivity = null;
	/**
	 * The handler is tied to the main looper, so the delayed refresh runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Bead(AdType type, String sid, int interval) {
		mType = type;
		mSid = sid;
		mInterval = interval;
	}

	/** 画面遷移時 (終了時) の広告。閉じると表示元のアクティビティを終了します。 */
	public static Bead createExitInstance(String sid) {
		return new Bead(AdType.EXIT, sid, 1);
	}

	/** オプション広告。showAd の interval 回に 1 回表示します。 */
	public static Bead createOptionalInstance(String sid, int interval) {
		// An interval below 1 becomes 1, which shows the ad on every call.
		return new Bead(AdType.OPTIONAL, sid, interval < 1 ? 1 : interval);
	}

	public static Bead createIconInstance(String sid) {
		return new Bead(AdType.ICON, sid, 1);
	}

	public static Bead createIcon2Instance(String sid) {
		return new Bead(AdType.ICON2, sid, 1);
	}

	public static Bead createBannerInstance(String sid) {
		return new Bead(AdType.BANNER, sid, 1);
	}

	/** "1" は上、"0" は下 (広告自身の位置の指定が優先されます) */
	public void setPosition(String position) {
		mPosition = position;
	}

	/** "1" はコンテンツの上に重ね、"0" はコンテンツをバナーの側で空けます。 */
	public void setIsOverlay(String isOverlay) {
		mIsOverlay = isOverlay;
	}

	/** バナーを新しい広告にする間隔 (秒) */
	public void setRefresh_rate(String refresh_rate) {
		mRefresh_rate = refresh_rate;
	}

	/** UI スレッドから呼んで下さい。広告と画像を別スレッドでダウンロードします。 */
	public void requestAd(final Activity activity) {
		// The User-Agent is set before the thread starts, so every GET of this request sends the
		// WebView's default User-Agent.
		ConnectionUtil.setUserAgent(WebSettings.getDefaultUserAgent(activity));
		new Thread(new Runnable() {
			@Override
			public void run() {
				BeadData data = null;
				Bitmap bitmap = null;
				try {
					BeadConnection connection = new BeadConnection();
					data = connection.requestAd(mSid);
					bitmap = connection.requestImage(data);
				} catch (Exception e) {
					Log.e(TAG, "Ad request failed for sid " + mSid + ": " + e);
				}
				// An ad whose image failed is dropped, so it counts as AdFailed.
				final BeadData receivedData = bitmap == null ? null : data;
				final Bitmap receivedBitmap = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAdReceived(activity, receivedData, receivedBitmap);
					}
				});
			}
		}).start();
	}

	private void onAdReceived(final Activity activity, BeadData data, Bitmap bitmap) {
		// On failure the previous ad and bitmap stay, so showAd and the banner keep using them.
		if (data == null) {
			sendStatus(activity, STATUS_FAILED);
		} else {
			mData = data;
			mBitmap = bitmap;
			sendStatus(activity, STATUS_RECEIVED);
		}
		// Only after showView does an arrival redraw the banner and schedule a refresh.
		if (mViewActivity == null) {
			return;
		}
		if (data != null) {
			applyBanner();
		}
		// The refresh is scheduled even after a failure; "15" gives 15000 ms, and 0 or less ends
		// the refresh loop.
		int seconds = Integer.parseInt(mRefresh_rate);
		if (seconds > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A finishing activity ends the loop, since no new request is made to schedule
					// another.
					if (!activity.isFinishing()) {
						requestAd(activity);
					}
				}
			}, seconds * 1000L);
		}
	}

	/** ダウンロードした広告をダイアログで表示します。 */
	public void showAd(final Activity activity) {
		// Example with interval 3: calls one and two store 1 and 2 and return; call three reaches
		// 3, resets the count to 0 and shows. The reset comes before the ad check, so a call with
		// no ad still uses its turn.
		if (mType == AdType.OPTIONAL) {
			// request show count
			int count = BeadPreference.loadShowCount(activity.getApplicationContext(), mSid) + 1;
			if (count < mInterval) {
				BeadPreference.saveShowCount(activity.getApplicationContext(), mSid, count);
				Log.i(TAG, "Optional ad " + mSid + " shows at request " + mInterval + ", this is " + count);
				return;
			}
			// reset
			BeadPreference.saveShowCount(activity.getApplicationContext(), mSid, 0);
		}
		if (mData == null) {
			Log.w(TAG, "No ad to show for sid " + mSid + " (not received)");
			return;
		}
		// The link is fixed now, so a refresh that replaces mData while the dialog is open does
		// not change it.
		final String href = mData.getHref();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every type but ICON2, including EXIT and OPTIONAL, gets the icon-row layout.
		BeadLayout layout = mType == AdType.ICON2 ? new BeadIcon2Layout() : new BeadIconLayout();
		dialog.setContentView(layout.createAdView(activity, mBitmap, mData, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(activity, href);
				dialog.dismiss();
			}
		}));
		// This runs on every dismissal, by cancel, link or otherwise, so each AdShown is followed
		// by AdClosed and an exit ad always finishes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				sendStatus(activity, STATUS_CLOSED);
				if (mType == AdType.EXIT) {
					activity.finish();
				}
			}
		});
		dialog.show();
		sendStatus(activity, STATUS_SHOWN);
	}

	/** 広告が届くたびに (refresh_rate 秒ごとに) バナーを表示します。 */
	public void showView(Activity activity) {
		// Before any ad has arrived this only records the activity; the banner appears with the
		// next arrival.
		mViewActivity = activity;
		if (mData != null) {
			applyBanner();
		}
	}

	private void applyBanner() {
		Activity activity = mViewActivity;
		new BeadView(activity, this).applyBannerLayout(activity, mData, mBitmap, mData.getImage(),
				new BeadBannerLayout(), mPosition, "", BANNER_ID);
		sendStatus(activity, STATUS_SHOWN);
		if (!"0".equals(mIsOverlay)) {
			return;
		}
		// keep the content clear of the banner at the banner's side
		int gravity = ((FrameLayout.LayoutParams) activity.findViewById(BANNER_ID).getLayoutParams()).gravity;
		// Only exactly TOP or BOTTOM moves the content; a combined gravity returns here.
		if (gravity != Gravity.TOP && gravity != Gravity.BOTTOM) {
			return;
		}
		// BANNER_ID + 6 is the WebView that BeadLayout.addBannerView creates.
		int height = activity.findViewById(BANNER_ID + 6).getLayoutParams().height;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child.getId() != BANNER_ID) {
				// Example: a 150 px top banner gives each other child padding (0, 150, 0, 0);
				// setPadding replaces all four sides, so earlier padding is lost.
				child.setPadding(0, gravity == Gravity.TOP ? height : 0, 0, gravity == Gravity.BOTTOM ? height : 0);
			}
		}
	}

	@Override
	public void onWebViewClick(String url) {
		openLink(mViewActivity, url);
	}

	@Override
	public void onBannerLogoViewClick(String url) {
		openLink(mViewActivity, url);
	}

	private void openLink(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		sendStatus(context, STATUS_LINK_OPENED);
	}

	private void sendStatus(Context context, String status) {
		Log.d(TAG, status + ":" + mSid);
		// This is a local broadcast, seen only inside this app process; the extra reads, for
		// example, "AdShown:BANNER_SID".
		LocalBroadcastManager.getInstance(context)
				.sendBroadcast(new Intent(MESSAGE_SENT_ACTION).putExtra(MESSAGE_EXTRA, status + ":" + mSid));
	}
}
