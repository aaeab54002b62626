/*
 * Builds the ad request from the sid, parses the UTF-8 JSON reply into a BeadData, then downloads
 * that ad's image as a Bitmap; both steps block on the network.
 */
package jp.telteza.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import jp.telteza.sdk.utilities.ConnectionUtil;

/**
 * 広告サーバへのリクエスト。UI スレッドから呼ばないで下さい。
 */
public class BeadConnection {

	/** 広告サーバのアドレスを指定するシステムプロパティ */
	public static final String SERVER_SETTING = "jp.telteza.sdk.server";
	/** 広告ネットワークのアドレス */
	public static final String NETWORK_URL = "http://adnetwork.example";

	/** sid の広告を取得します。サーバが sid を知らない場合は IOException です。 */
	public BeadData requestAd(String sid) throws IOException, JSONException {
		// The system property, when set, replaces the default server base; the sid is URL-encoded
		// so any characters survive the query.
		String url = System.getProperty(SERVER_SETTING, NETWORK_URL) + "/ad?sid=" + URLEncoder.encode(sid, "UTF-8");
		return new BeadData(new JSONObject(new String(ConnectionUtil.get(url), "UTF-8")));
	}

	/** 広告画像をダウンロードします。 */
	public Bitmap requestImage(BeadData data) throws IOException {
		byte[] image = ConnectionUtil.get(data.getImage());
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		// An undecodable body becomes an IOException, which Bead.requestAd reports as AdFailed.
		if (bitmap == null) {
			throw new IOException("Not an image: " + data.getImage());
		}
		return bitmap;
	}
}
