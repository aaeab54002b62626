package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import jp.telteza.sdk.Bead;
import jp.telteza.sdk.BeadConnection;

/** What the hosts do for the example and the tests: the ad server, Android's launch, the looper. */
final class BeadHost {
	/** Status messages that Bead has broadcast, in order; await takes them out. */
	static final List<String> statuses = new ArrayList<String>();

	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			statuses.add(intent.getStringExtra(Bead.MESSAGE_EXTRA));
		}
	};

	/** Starts the ad server stand-in, points the SDK at it and listens to the status messages. */
	static AdServer start() throws IOException {
		AdServer server = AdServer.start();
		System.setProperty(BeadConnection.SERVER_SETTING, server.url());
		statuses.clear();
		// LocalBroadcastManager is a singleton that outlives each test
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		manager.unregisterReceiver(receiver);
		manager.registerReceiver(receiver, new IntentFilter(Bead.MESSAGE_SENT_ACTION));
		return server;
	}

	/** Launches the activity that the manifest names as the launcher, as Android does. */
	static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Runs the main looper until the status message has come (10 s at most), and takes it out. */
	static void await(String status) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (statuses.remove(status)) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("No " + status + " in " + statuses);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog's view that shows the text. */
	static View button(Dialog dialog, String text) {
		ArrayList<View> views = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.get(0);
	}

	/** The first view of the type in the tree, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The color of the ad image that the dialog shows. */
	static int imageColor(Dialog dialog) {
		ImageView image = find(dialog.getWindow().getDecorView(), ImageView.class);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The texts that a view and its children show, joined by " | ". */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = texts(((ViewGroup) view).getChildAt(i));
				texts.append(texts.length() > 0 && child.length() > 0 ? " | " : "").append(child);
			}
		}
		return texts.toString();
	}
}
