/*
 * Robolectric tests of the sample activity as the manifest launches it, each against a freshly
 * started ad server. Setup waits for two AdReceived broadcasts so both of the activity's ads are
 * loaded before any test acts. Each test then drives the activity through key presses, lifecycle
 * steps or show300AD. It checks the dialogs, the finishing state, the stored show count and the
 * activity's log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;
import jp.telteza.sdk.Bead;
import jp.telteza.sdk.BeadPreference;
import jp.telteza.sdk.layout.BeadLayout;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidBeadSDKActivityTest {

	/**
	 * These are the sample ad dialog's texts in view order, as BeadHost.texts joins them: title,
	 * description, then the cancel and download buttons.
	 */
	private static final String SAMPLE_TEXTS = "Bead Sample | The sample's exit and optional ad | 閉じる | ダウンロード";
	/**
	 * This is the expected ARGB value of the ad image's top-left pixel.
	 */
	private static final int SAMPLE_COLOR = 0xFF1E88E5;

	private AdServer server;
	private UnityAndroidBeadSDKActivity activity;

	@Before
	public void launchFromTheManifest() throws Exception {
		server = BeadHost.start();
		activity = (UnityAndroidBeadSDKActivity) BeadHost.launch();
		// the exit ad and the optional ad
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startsWithTheAppContextAndItsMenu() {
		assertSame(activity.getApplicationContext(), UnityAndroidBeadSDKActivity.getAppContext());
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void aKeyShowsTheExitAdWhoseCancelButtonFinishesTheActivity() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Dialog dialog = BeadHost.latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(SAMPLE_TEXTS, BeadHost.texts(dialog.getWindow().getDecorView()));
		assertEquals(SAMPLE_COLOR, BeadHost.imageColor(dialog));
		BeadHost.button(dialog, BeadLayout.CANCEL_BUTTON_TEXT).performClick();
		// The dismiss listener is queued on the main looper; idling runs it, which sends AdClosed
		// and finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theNextKeyFinishesTheActivity() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first key only shows the exit ad; the second, with its dialog still open, finishes
		// the activity.
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachResumeLeavesOneReceiverOfTheActivity() throws Exception {
		// A second activity is built, so its own two ads must arrive before counting.
		ActivityController<UnityAndroidBeadSDKActivity> resumed = Robolectric.buildActivity(UnityAndroidBeadSDKActivity.class).setup();
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		int receivers = receiversLogging();
		for (int i = 0; i < 3; i++) {
			// After three pause/resume cycles the count must stay the same, so resume must not
			// leave extra receivers registered.
			resumed.pause().resume();
		}
		assertEquals(receivers, receiversLogging());
	}

	/** How many receivers log a status that is sent now. */
	private int receiversLogging() {
		// The logs are cleared first and the broadcast is delivered synchronously, so the count
		// covers only receivers that handle this one message.
		ShadowLog.clear();
		LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
				new Intent(Bead.MESSAGE_SENT_ACTION).putExtra(Bead.MESSAGE_EXTRA, "AdShown:YOUR_BEAD_SID"));
		return ShadowLog.getLogsForTag("Bead receiver").size();
	}

	@Test
	public void optionalAdShowsOnEveryCallAndItsStatusesReachTheActivitysLog() {
		activity.show300AD();
		Dialog first = BeadHost.latestDialog();
		assertEquals(SAMPLE_TEXTS, BeadHost.texts(first.getWindow().getDecorView()));
		first.dismiss();
		activity.show300AD();
		assertNotSame(first, BeadHost.latestDialog());
		assertTrue(BeadHost.latestDialog().isShowing());
		// The count is 0 because showAd resets the stored count whenever it shows an optional ad.
		assertEquals(0, BeadPreference.loadShowCount(activity, "YOUR_BEAD_SID"));
		assertFalse(activity.isFinishing());

		// sendBroadcast is asynchronous, so the looper must run before the receivers' log lines
		// exist.
		shadowOf(Looper.getMainLooper()).idle();
		String logs = ShadowLog.getLogsForTag("Bead receiver").toString();
		assertTrue(logs, logs.contains("Got message: AdShown:YOUR_BEAD_SID"));
		assertTrue(logs, logs.contains("Got message: AdClosed:YOUR_BEAD_SID"));
	}
}
