/*
 * Robolectric tests that drive UnityBeadPlugin's static entry points against a local ad server,
 * started before each test and stopped after it. Each test initialises an ad for a sid, waits
 * through BeadHost for a status message such as "AdReceived:SID", then shows the ad. It then
 * checks the resulting dialog or banner views, the stored show counts, the "Bead" log tag, the
 * next started activity, or what UnityPlayer printed. The activity is a UnityPlayerActivity, which
 * makes itself UnityPlayer.currentActivity on create, and its content view is replaced with a bare
 * FrameLayout.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;
import jp.telteza.sdk.Bead;
import jp.telteza.sdk.BeadPreference;
import jp.telteza.sdk.layout.BeadLayout;

@RunWith(RobolectricTestRunner.class)
public class UnityBeadPluginTest {

	private AdServer server;
	private Activity activity;
	private View content;

	@Before
	public void startUnity() throws Exception {
		// The server is kept so that stopServer can stop it after every test, and so that banner
		// tests can build the expected image URL from server.url().
		server = BeadHost.start();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// A plain FrameLayout as content lets the banner tests read exactly the padding the
		// plug-in adds to keep the content clear of a non-overlay banner.
		content = new FrameLayout(activity);
		activity.setContentView(content);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void statusMessagesReachUnityFromStartUntilStop() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// UnityPlayer.UnitySendMessage prints each call, so capturing System.out (with autoflush)
		// records every message Unity would receive.
		System.setOut(new PrintStream(out, true));
		try {
			UnityBeadPlugin.startStatusUpdateReceiverService(activity);
			UnityBeadPlugin.initializeBeadIconAD(activity, "ICON_SID");
			BeadHost.await("AdReceived:ICON_SID");
			// After the receiver stops, the later show and the drained main looper must print
			// nothing, so the output holds only the AdReceived line.
			UnityBeadPlugin.stopStatusUpdateReceiverService(activity);
			UnityBeadPlugin.showIconAD(activity);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally so that a failing await cannot leave System.out captured for
			// later tests.
			System.setOut(console);
		}
		assertEquals("UnitySendMessage(Main Camera, beadUnityPluginStatusUpdate, AdReceived:ICON_SID)\n", out.toString());
		assertSame(UnityBeadPlugin.instance(), UnityBeadPlugin.instance());
	}

	@Test
	public void optionalAdShowsOnEveryIntervalthCallCountedPerSid() throws Exception {
		// A count stored under another sid must stay at 1 at the end, which shows that counts are
		// kept per sid.
		BeadPreference.saveShowCount(activity, "ICON_SID", 1);
		UnityBeadPlugin.initializeBead300AD(activity, "YOUR_BEAD_SID", 2);
		BeadHost.await("AdReceived:YOUR_BEAD_SID");

		// With interval 2, the first call only raises the count from 0 to 1 and shows nothing; the
		// second call shows the dialog and resets the count to 0.
		UnityBeadPlugin.show300AD(activity);
		assertNull(BeadHost.latestDialog());
		assertEquals(1, BeadPreference.loadShowCount(activity, "YOUR_BEAD_SID"));
		UnityBeadPlugin.show300AD(activity);
		assertTrue(BeadHost.latestDialog().isShowing());
		assertEquals(0, BeadPreference.loadShowCount(activity, "YOUR_BEAD_SID"));
		assertEquals(1, BeadPreference.loadShowCount(activity, "ICON_SID"));
	}

	@Test
	public void exitAdClosedByBackFinishesTheActivity() throws Exception {
		UnityBeadPlugin.initializeBead480AD(activity, "YOUR_BEAD_SID");
		BeadHost.await("AdReceived:YOUR_BEAD_SID");
		UnityBeadPlugin.show480AD(activity);
		// cancel() takes the same path as the back key, and closing the exit ad is expected to
		// finish the activity.
		BeadHost.latestDialog().cancel();
		BeadHost.await("AdClosed:YOUR_BEAD_SID");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void iconAdDownloadButtonOpensTheAdsLink() throws Exception {
		UnityBeadPlugin.initializeBeadIconAD(activity, "ICON_SID");
		BeadHost.await("AdReceived:ICON_SID");
		UnityBeadPlugin.showIconAD(activity);

		Dialog dialog = BeadHost.latestDialog();
		// The decor view's texts are joined with " | ": the ad's title and text from the server's
		// JSON, then the labels of the close and download buttons.
		assertEquals("Icon App | An icon ad | 閉じる | ダウンロード", BeadHost.texts(dialog.getWindow().getDecorView()));
		// The served icon.png is a single solid colour, so one colour check confirms the image was
		// loaded and shown.
		assertEquals(0xFF43A047, BeadHost.imageColor(dialog));
		BeadHost.button(dialog, BeadLayout.DOWNLOAD_BUTTON_TEXT).performClick();
		BeadHost.await("AdLinkOpened:ICON_SID");
		assertEquals("https://example.com/icon", shadowOf(activity).getNextStartedActivity().getDataString());
		// Unlike the exit ad, the download click closes the dialog but leaves the activity
		// running.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void icon2AdShowsItsImageAndTexts() throws Exception {
		UnityBeadPlugin.initializeBeadIcon2AD(activity, "ICON2_SID");
		BeadHost.await("AdReceived:ICON2_SID");
		UnityBeadPlugin.showIcon2AD(activity);

		Dialog dialog = BeadHost.latestDialog();
		assertEquals("Icon2 App | A rectangle icon ad", BeadHost.texts(dialog.getWindow().getDecorView()));
		assertEquals(0xFF8E24AA, BeadHost.imageColor(dialog));
	}

	@Test
	public void noAdShowsForAnUnknownSidOrBeforeTheAdHasArrived() throws Exception {
		// The server answers 404 for a sid it does not know, which leads to AdFailed and no stored
		// ad.
		UnityBeadPlugin.initializeBeadIconAD(activity, "UNKNOWN_SID");
		BeadHost.await("AdFailed:UNKNOWN_SID");
		UnityBeadPlugin.showIconAD(activity);
		// There is deliberately no await here, so the show runs before the ICON2_SID ad has
		// arrived.
		UnityBeadPlugin.initializeBeadIcon2AD(activity, "ICON2_SID");
		UnityBeadPlugin.showIcon2AD(activity);

		assertNull(BeadHost.latestDialog());
		String logs = ShadowLog.getLogsForTag("Bead").toString();
		assertTrue(logs, logs.contains("No ad to show for sid UNKNOWN_SID"));
		assertTrue(logs, logs.contains("No ad to show for sid ICON2_SID"));
	}

	/**
	 * "15" is the refresh rate that aRefreshReplacesTheBanner advances the clock by; the view at
	 * Bead.BANNER_ID + 6 is used as the banner's WebView.
	 */
	private WebView showBanner(String sid, String position, String isOverlay) throws Exception {
		UnityBeadPlugin.initializeBeadBannerAD(activity, sid, position, isOverlay, "15");
		BeadHost.await("AdShown:" + sid);
		return (WebView) activity.findViewById(Bead.BANNER_ID + 6);
	}

	private int bannerGravity() {
		// Reads the gravity that the plug-in set on the banner container's FrameLayout parameters.
		return ((FrameLayout.LayoutParams) activity.findViewById(Bead.BANNER_ID).getLayoutParams()).gravity;
	}

	private static void tap(View view) {
		// A lone ACTION_UP with no preceding DOWN is enough for the banner's touch handling to
		// react.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void bannerSitsAtTheAskedSideClearOfTheContentAndItsTapOpensTheAdsLink() throws Exception {
		WebView webView = showBanner("BANNER_SID", "1", "0");

		// Position "1" gives TOP for an ad with no position of its own.
		assertEquals(Gravity.TOP, bannerGravity());
		assertEquals(server.url() + "/image/banner.png", shadowOf(webView).getLastLoadedUrl());
		assertNotNull(activity.findViewById(Bead.BANNER_ID + 9));
		// Draining the main looper runs the layout pass, so the real heights and padding can be
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(webView.getLayoutParams().height, activity.findViewById(Bead.BANNER_ID).getHeight());
		// A non-overlay banner at the top pads the content's top by the banner's height and leaves
		// the bottom unpadded.
		assertEquals(webView.getLayoutParams().height, content.getPaddingTop());
		assertEquals(0, content.getPaddingBottom());
		tap(webView);
		assertEquals("https://example.com/banner", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theAdsOwnPositionWinsAndAnOverlayLeavesTheContent() throws Exception {
		// The caller asks for "1" (top), but FOOTER_BANNER_SID's JSON asks for FOOTER, which wins
		// and gives BOTTOM; as an overlay it adds no padding.
		showBanner("FOOTER_BANNER_SID", "1", "1");

		assertEquals(Gravity.BOTTOM, bannerGravity());
		assertEquals(0, content.getPaddingTop() + content.getPaddingBottom());
	}

	@Test
	public void aRefreshReplacesTheBanner() throws Exception {
		showBanner("BANNER_SID", "0", "0");
		View first = activity.findViewById(Bead.BANNER_ID);

		// Advancing 15 seconds, the refresh rate, triggers a reload. The root then still holds
		// just the content plus one banner, a new view rather than the first one, and position "0"
		// still gives BOTTOM.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		BeadHost.await("AdShown:BANNER_SID");

		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		assertEquals(2, root.getChildCount());
		assertSame(content, root.getChildAt(0));
		assertNotSame(first, root.getChildAt(1));
		assertEquals(Gravity.BOTTOM, bannerGravity());
	}

	@Test
	public void aTapOnTheHiddenLogoShowsItAndATapOnTheShownLogoOpensTheNetwork() throws Exception {
		showBanner("BANNER_SID", "1", "1");
		ImageView logo = (ImageView) activity.findViewById(Bead.BANNER_ID + 9);

		// The first tap only reveals the logo and starts nothing; the second tap opens the
		// network's address.
		tap(logo);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(logo);
		assertEquals("http://adnetwork.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
