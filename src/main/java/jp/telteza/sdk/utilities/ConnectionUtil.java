/*
 * Performs blocking HTTP GETs and returns the whole body in memory, sending the User-Agent stored
 * by setUserAgent with every call once it is set.
 */
package jp.telteza.sdk.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 広告サーバとの通信 (HTTP GET)
 */
public class ConnectionUtil {

	/**
	 * It is static, so the latest value applies to every later GET on any thread.
	 */
	private static String sUserAgent = null;

	/** 以後の GET が送る User-Agent を設定します。 */
	public static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	/**
	 * GET して本文を返します。UI スレッドから呼ばないで下さい。
	 *
	 * @throws IOException 通信できないとき、または 200 以外の応答のとき
	 */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (sUserAgent != null) {
				connection.setRequestProperty("User-Agent", sUserAgent);
			}
			// Any code but 200, even another 2xx, fails with the code in the message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// This runs on both the return and the exception path, releasing the connection either
			// way.
			connection.disconnect();
		}
	}
}
