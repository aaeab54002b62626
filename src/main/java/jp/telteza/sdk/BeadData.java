package jp.telteza.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告サーバから受け取った広告 1 件
 */
public class BeadData {

	private final String href;
	private final String icon_title;
	private final String icon_text;
	private final String position;
	private final String image;

	/** サーバの JSON から作ります。position (HEADER / FOOTER) はない場合 null です。 */
	BeadData(JSONObject json) throws JSONException {
		href = json.getString("href");
		icon_title = json.getString("icon_title");
		icon_text = json.getString("icon_text");
		position = json.optString("position", null);
		image = json.getString("image");
	}

	/** 広告の遷移先 URL */
	public String getHref() {
		return href;
	}

	public String getIcon_title() {
		return icon_title;
	}

	public String getIcon_Text() {
		return icon_text;
	}

	/** 広告自身が指定する位置 (HEADER / FOOTER)、または null */
	public String getPosition() {
		return position;
	}

	/** 広告画像の URL */
	public String getImage() {
		return image;
	}
}
