/*
 * Custom View placeable in XML that reads the five BeadOptions attributes and draws only an 80x80
 * blue square centred in its bounds. Its constructor calls Connecting, which is empty, then
 * Showing, and then repeats Showing's steps inline. Each pass loads the stored show count for the
 * sid, increments and saves it, raises mInterval to at least 1, and finally saves 0. The count
 * stored for the sid is therefore 0 once construction ends.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.telteza.R;
import jp.telteza.sdk.Bead;
import jp.telteza.sdk.BeadConnection;
import jp.telteza.sdk.BeadPreference;
import jp.telteza.sdk.utilities.ConnectionUtil;

/**
 * <h2>BeadBanner</h2>
 * xml に配置できる View です。<BR>
 * xml の BeadOptions 属性 (sid, refresh_rate, is_overlay, position, transitionAnimation) を読み込みます。<BR>
 */
public class BeadBannerView extends View {

	private Bead mBeadBanner;
	/**
	 * Set once by doFirstSettingForRequestAd; later calls return early.
	 */
	private boolean mDoneFirstSetting = false;
	private BeadConnection mConnection = null;

	/** contents page orientation */
	private Bead.ContentsOrientation mOrientation = Bead.ContentsOrientation.Auto;

	// request show count
	private int mRequestShowCounter = 0;
	/**
	 * Lower bound for mInterval: any value of 0 or below is replaced by 1.
	 */
	static final int INTERVAL_DEFAULT = 1;
	private int mInterval = INTERVAL_DEFAULT;

	private String BeadBanner_sid;
	private String BeadBanner_refresh_rate;
	private String BeadBanner_is_overlay;
	private String BeadBanner_position;
	private String BeadBanner_transitionAnimation;

	private static final float ADIMAGE_SCALE_HEIGHT_EXIT = 0.8f;
	private static final float ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE = ADIMAGE_SCALE_HEIGHT_EXIT;

	protected static final int  LAYOUT_BACKGROUND_COLOR = Color.BLACK;
	private static final int BUTTON_HEIGHT = 45;
	private static final int BUTTON_HEIGHT_LANDSCAPE = 45;
	protected static final int BUTTON_TEXT_COLOR = Color.BLACK;
	protected static final int DOWNLOAD_BUTTON_TEXT_COLOR = Color.WHITE;

	@Override
	public void onDraw(Canvas canvas) {

		// Worked example: a 300x100 view gives a centre of (150,50), so the square runs from
		// (110,10) to (190,90). A new Paint is made on every draw.
		int width = getWidth();
		int height = getHeight();

		int centerX = width / 2;
		int centerY = height / 2;


		Paint paint = new Paint();
		// 色を設定
		paint.setColor(Color.BLUE);
		// 中心にサイズ80x80の青い四角を描画
		canvas.drawRect(new Rect(centerX - 40, centerY - 40, centerX + 40,
				centerY + 40), paint);


	}
	public BeadBannerView(Context context) {
		this(context, null);
	}
	public BeadBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		{
		// bead属性のみをR.styleable.BeadOptionsに追加して利用する
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BeadOptions, 0, 0);

		try{
			// The sid may be null if the attribute is absent, and it is the key passed to
			// BeadPreference below.
			BeadBanner_sid = styledAttributes.getString(0);
			BeadBanner_refresh_rate = styledAttributes.getString(1);
			BeadBanner_is_overlay = styledAttributes.getString(2);
			BeadBanner_position = styledAttributes.getString(3);
			BeadBanner_transitionAnimation = styledAttributes.getString(4);


		}finally{
			styledAttributes.recycle();


		}
		}

		Connecting();
		Showing(context);

		// Trace: with 3 stored, this loads 3, saves 4, and then the reset below saves 0.
		mRequestShowCounter = BeadPreference.loadShowCount(context.getApplicationContext(), BeadBanner_sid);
		mRequestShowCounter++;
		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid, mRequestShowCounter);
		// INTERVAL_DEFAULT - 1 is 0, so this matches any mInterval of 0 or less.
		if (mInterval <= INTERVAL_DEFAULT - 1) {
			// set default
			mInterval = INTERVAL_DEFAULT;
		}
		// reset
		mRequestShowCounter = 0;
		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid,
				mRequestShowCounter);

	}
	/**
	 * Vertical LinearLayout that wraps its content on a dark gray background.
	 */
	protected LinearLayout createBaseLayout(Context context) {
		// BaseLayout
		LinearLayout baseLayout = new LinearLayout(context);
		baseLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setBackgroundColor(Color.DKGRAY);
		return baseLayout;
	}
	void Connecting() {
	}
	void Showing(Context context) {
		// request show count
		mRequestShowCounter = BeadPreference.loadShowCount(context.getApplicationContext(), BeadBanner_sid);
		mRequestShowCounter++;
		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid, mRequestShowCounter);

		// set show interval
		if (mInterval <= INTERVAL_DEFAULT - 1) {
			// set default
			mInterval = INTERVAL_DEFAULT;
		}

		// reset
		mRequestShowCounter = 0;
		BeadPreference.saveShowCount(context.getApplicationContext(), BeadBanner_sid,
				mRequestShowCounter);
	}

	private void doFirstSettingForRequestAd(Context context) {
		if (mDoneFirstSetting) return;

		mDoneFirstSetting = true;
	}
	private String putUserAgent(Context context) {
		// A WebView is built only to read its default user-agent string. The string is handed to
		// ConnectionUtil and also returned.
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		ConnectionUtil.setUserAgent(userAgent);
		return userAgent;
	}
}
