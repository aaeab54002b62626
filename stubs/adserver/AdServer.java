/*
 * Stand-in for the ad network's ad server (an ad service, not rebuilt here). It listens on
 * 127.0.0.1 and serves, for each sid it knows, the ad's data as JSON at /ad?sid=SID and the ad's
 * placeholder image (one solid colour) at /image/NAME.png; anything else gets 404.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class AdServer {
	/** sid, title, text, link, own position (null: the caller's), image */
	private static final String[][] ADS = {
		{"YOUR_BEAD_SID", "Bead Sample", "The sample's exit and optional ad", "https://example.com/sample", null, "sample.png"},
		{"ICON_SID", "Icon App", "An icon ad", "https://example.com/icon", null, "icon.png"},
		{"ICON2_SID", "Icon2 App", "A rectangle icon ad", "https://example.com/icon2", null, "icon2.png"},
		{"BANNER_SID", "Banner App", "A banner ad", "https://example.com/banner", null, "banner.png"},
		{"FOOTER_BANNER_SID", "Footer App", "A banner ad that asks for the bottom", "https://example.com/footer", "FOOTER", "footer.png"},
	};

	private final HttpServer server;

	private AdServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on a free port of 127.0.0.1. */
	public static AdServer start() throws IOException {
		final AdServer adServer = new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		adServer.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				adServer.handle(exchange);
			}
		});
		adServer.server.start();
		return adServer;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		for (String[] ad : ADS) {
			if (path.equals("/ad") && ("sid=" + ad[0]).equals(exchange.getRequestURI().getQuery())) {
				body = ("{\"href\":\"" + ad[3] + "\",\"icon_title\":\"" + ad[1] + "\",\"icon_text\":\"" + ad[2]
						+ (ad[4] == null ? "" : "\",\"position\":\"" + ad[4])
						+ "\",\"image\":\"" + url() + "/image/" + ad[5] + "\"}").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			} else if (path.equals("/image/" + ad[5])) {
				DataInputStream image = new DataInputStream(AdServer.class.getResourceAsStream(ad[5]));
				body = new byte[image.available()];
				image.readFully(body);
				image.close();
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}
