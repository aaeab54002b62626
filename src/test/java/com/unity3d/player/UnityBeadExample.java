/*
 * Walks one full session the way the hosts would: the manifest launch, then each plug-in call in
 * turn, printing what every step shows. Each initialize call is followed by waiting for its
 * AdReceived, or AdShown for the banner, before the matching show call. This is needed because
 * Bead.showAd shows only an ad that has already arrived. closeWith then reads the dialog and
 * closes it, so the next step starts with no dialog open.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import jp.telteza.sdk.Bead;
import jp.telteza.sdk.layout.BeadLayout;

/**
 * The start: the hosts' part of a run. Android launches the sample activity from the manifest,
 * then Unity calls the plug-in. Run with: mvn -q test -Dtest=UnityBeadExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBeadExample {

	@Test
	public void run() throws Exception {
		AdServer server = BeadHost.start();
		System.out.println("Ad server stand-in at " + server.url());
		Activity activity = BeadHost.launch();
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		System.out.println("Android launched " + activity.getClass().getSimpleName());

		UnityBeadPlugin.startStatusUpdateReceiverService(activity);

		// With interval 2 the first show300AD only raises the stored count to 1, so nothing is
		// expected; the second call shows and resets it.
		UnityBeadPlugin.initializeBead300AD(activity, "YOUR_BEAD_SID", 2);
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		UnityBeadPlugin.show300AD(activity);
		Dialog dialog = BeadHost.latestDialog();
		System.out.println("show300AD, 1st call of interval 2: " + (dialog != null && dialog.isShowing() ? "shown" : "nothing shown"));
		UnityBeadPlugin.show300AD(activity);
		closeWith(BeadLayout.CANCEL_BUTTON_TEXT, "show300AD, 2nd call");

		UnityBeadPlugin.initializeBeadIconAD(activity, "ICON_SID");
		BeadHost.await("AdReceived:ICON_SID");
		UnityBeadPlugin.showIconAD(activity);
		closeWith(BeadLayout.DOWNLOAD_BUTTON_TEXT, "showIconAD");
		// The download button's link listener started an ACTION_VIEW intent, which Robolectric
		// records; its data is the ad's link.
		System.out.println("  opened " + shadowOf(activity).getNextStartedActivity().getData());

		UnityBeadPlugin.initializeBeadIcon2AD(activity, "ICON2_SID");
		BeadHost.await("AdReceived:ICON2_SID");
		UnityBeadPlugin.showIcon2AD(activity);
		closeWith(null, "showIcon2AD");

		UnityBeadPlugin.initializeBeadBannerAD(activity, "BANNER_SID", "1", "0", "15");
		// The test waits for AdShown rather than AdReceived, because Bead.applyBanner sends it
		// only after the banner views are in place to be looked up below.
		BeadHost.await("AdShown:BANNER_SID");
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) activity.findViewById(Bead.BANNER_ID).getLayoutParams();
		// BANNER_ID + 6 is where BeadLayout.addBannerView puts the WebView.
		WebView webView = (WebView) activity.findViewById(Bead.BANNER_ID + 6);
		System.out.println("initializeBeadBannerAD: banner at the " + (place.gravity == Gravity.TOP ? "top" : "bottom")
				+ ", showing " + shadowOf(webView).getLastLoadedUrl());

		UnityBeadPlugin.initializeBead480AD(activity, "YOUR_BEAD_SID");
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		UnityBeadPlugin.show480AD(activity);
		closeWith(BeadLayout.CANCEL_BUTTON_TEXT, "show480AD");
		System.out.println("  the activity is finishing: " + activity.isFinishing());

		UnityBeadPlugin.stopStatusUpdateReceiverService(activity);
		server.stop();
	}

	/** Prints the shown dialog's texts, then closes it with the button (or dismisses it). */
	private static void closeWith(String button, String call) {
		Dialog dialog = BeadHost.latestDialog();
		// Idling first runs any queued work before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(call + ": dialog shows [" + BeadHost.texts(dialog.getWindow().getDecorView()) + "]");
		// With no button the dialog is dismissed directly, which still triggers the dismiss
		// listener and its AdClosed.
		if (button == null) {
			System.out.println("  dismissing it");
			dialog.dismiss();
		} else {
			System.out.println("  pressing " + button);
			BeadHost.button(dialog, button).performClick();
		}
		// This runs the dismiss listener and the queued broadcasts before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
