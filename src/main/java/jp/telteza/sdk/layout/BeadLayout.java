/*
 * Base for the ad views: the public createAdView stores the dialog's two click listeners, then
 * calls the subclass's createAdView with the ad's fields. The subclass assembles its view from the
 * protected helpers here. These helpers size the content to the screen, build the image and text
 * rows and the banner's WebView and logo, and make buttons that read the stored listeners when
 * they are created. A new instance per dialog, as Bead makes, keeps each dialog's listeners apart.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.telteza.R;
import jp.telteza.sdk.BeadData;
import jp.telteza.sdk.utilities.MathUtil;

/**
 * 広告レイアウトの基底クラス
 */
public abstract class BeadLayout {

	public static final String CANCEL_BUTTON_TEXT = "閉じる";
	public static final String DOWNLOAD_BUTTON_TEXT = "ダウンロード";
	/**
	 * The margin is in dp; getMargin turns it into pixels, for example 16 px at density 2.
	 */
	private static final int MARGIN = 8;
	private static final int GREEN_BUTTON_COLOR = Color.rgb(0x2E, 0x7D, 0x32);
	private static final int TEXT_COLOR = Color.WHITE;

	private View.OnClickListener mCancelListener = null;
	private View.OnClickListener mLinkListener = null;

	public BeadLayout() {
	}

	public BeadLayout(Context context, AttributeSet attrs) {
	}

	abstract View createAdView(Context context, Bitmap img, String linkUrl,
			String description, String text, boolean hasDownloadButton, String downloadButtonText);

	abstract View createBannerAdView(Context context, Bitmap img, String linkUrl,
			String description, String text, boolean hasDownloadButton, String downloadButtonText, int bannerID);

	protected abstract Drawable getDownloadButtonDrawable(Context context);

	protected abstract float getImageScaleHeight(Context context);

	/**
	 * ダイアログ広告のビューを作ります。
	 *
	 * @param cancelListener キャンセルボタンが押されたとき
	 * @param linkListener ダウンロードボタンか広告画像が押されたとき
	 */
	public View createAdView(Context context, Bitmap img, BeadData data,
			View.OnClickListener cancelListener, View.OnClickListener linkListener) {
		// The listeners are stored first because the buttons and the ad image pick them up when
		// the subclass builds them inside the call below.
		mCancelListener = cancelListener;
		mLinkListener = linkListener;
		// icon_text is passed as description and icon_title as text, so the 18 sp line shows the
		// title; the download button is always requested here.
		return createAdView(context, img, data.getHref(), data.getIcon_Text(), data.getIcon_title(), true, DOWNLOAD_BUTTON_TEXT);
	}

	protected LinearLayout createBaseLayout(Context context) {
		LinearLayout baseLayout = new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		return baseLayout;
	}

	/** 幅 width dp、高さ height dp の広告を、画面に収まるよう縮小した大きさ (px) */
	protected Rect getAdContentsSize(Context context, int width, int height) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Rect size = getAdContentsSizeFixSize(context, width, height);
		// Worked example: 300 x 250 dp at density 2 is 600 x 500 px; on a 540 x 960 screen with a
		// height share of 0.8 the scale is min(1, 0.9, 1.536) = 0.9, giving 540 x 450. The outer
		// min with 1 means content is never enlarged.
		float scale = Math.min(1f, Math.min((float) metrics.widthPixels / size.width(),
				metrics.heightPixels * getImageScaleHeight(context) / size.height()));
		return new Rect(0, 0, Math.round(size.width() * scale), Math.round(size.height() * scale));
	}

	/** 幅 width dp、高さ height dp の大きさ (px) */
	protected Rect getAdContentsSizeFixSize(Context context, int width, int height) {
		return new Rect(0, 0, MathUtil.convertDpToPixel(context, width), MathUtil.convertDpToPixel(context, height));
	}

	/** [ 広告画像 ] [ タイトル / 説明 ] の行を追加します。 */
	protected void addIconView(LinearLayout baseLayout, Context context, Bitmap img, String linkUrl,
			String description, String text, Rect adContentsSize) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The image is a square of half the content height, for example 225 px for 450; the text
		// column takes the remaining width, here 540 - 225 = 315 px.
		int iconSize = adContentsSize.height() / 2;
		row.addView(createAdImageView(context, img), new LinearLayout.LayoutParams(iconSize, iconSize));
		LinearLayout texts = createTextLayout(context, description, text);
		// Left padding only, which separates the text from the image without shifting the row.
		texts.setPadding(getMargin(context), 0, 0, 0);
		row.addView(texts, new LinearLayout.LayoutParams(adContentsSize.width() - iconSize, LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setPadding(getMargin(context), getMargin(context), getMargin(context), 0);
		baseLayout.addView(row);
	}

	/** 広告画像の下にタイトルと説明を追加します。 */
	protected void addIcon2View(LinearLayout baseLayout, Context context, Bitmap img, String linkUrl,
			String description, String text, Rect adContentsSize) {
		baseLayout.addView(createAdImageView(context, img),
				new LinearLayout.LayoutParams(adContentsSize.width(), adContentsSize.height() / 2));
		LinearLayout texts = createTextLayout(context, description, text);
		texts.setPadding(getMargin(context), getMargin(context), getMargin(context), getMargin(context));
		baseLayout.addView(texts, new LinearLayout.LayoutParams(adContentsSize.width(), LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	protected RelativeLayout createBannerBaseLayout(Context context) {
		return new RelativeLayout(context);
	}

	/**
	 * バナーのビューを追加します: 広告を表示する WebView (ID bannerID + 6) と、右端のネットワークのロゴ
	 * (ID bannerID + 9)。
	 */
	protected void addBannerView(RelativeLayout baseLayout, Context context, Bitmap img, String linkUrl,
			String description, String text, RectF size, int bannerID) {
		WebView webView = new WebView(context);
		// Bead.applyBanner finds this WebView by BANNER_ID + 6 to read the banner height, so this
		// offset must match there.
		webView.setId(bannerID + 6);
		webView.loadUrl(linkUrl);
		baseLayout.addView(webView, new RelativeLayout.LayoutParams(Math.round(size.width()), Math.round(size.height())));
		ImageView logo = new ImageView(context);
		logo.setId(bannerID + 9);
		logo.setImageResource(R.drawable.bead_logo);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both rules pin the logo to the WebView's bottom-right corner, over the ad.
		logoParams.addRule(RelativeLayout.ALIGN_RIGHT, bannerID + 6);
		logoParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerID + 6);
		baseLayout.addView(logo, logoParams);
	}

	protected int getMargin(Context context) {
		return MathUtil.convertDpToPixel(context, MARGIN);
	}

	/** キャンセルボタン。hasBackground のとき明るい背景を付けます。 */
	protected Button createCancelButton(Context context, boolean hasBackground) {
		Button button = new Button(context);
		button.setText(CANCEL_BUTTON_TEXT);
		if (hasBackground) {
			button.setBackgroundColor(Color.LTGRAY);
		}
		// The button reads mCancelListener now, so the listener must already be set; a later
		// change does not reach this button.
		button.setOnClickListener(mCancelListener);
		return button;
	}

	/** ダウンロードボタン。hasBackground のとき getDownloadButtonDrawable を背景にします。 */
	protected Button createDownloadButton(Context context, boolean hasBackground,
			boolean hasDownloadButton, String downloadButtonText) {
		Button button = new Button(context);
		button.setText(downloadButtonText);
		if (hasBackground) {
			button.setBackgroundDrawable(getDownloadButtonDrawable(context));
		}
		// With hasDownloadButton false the button is still built and wired but GONE, so it takes
		// no space.
		button.setVisibility(hasDownloadButton ? View.VISIBLE : View.GONE);
		button.setOnClickListener(mLinkListener);
		return button;
	}

	protected ButtonLayout getButtonLayout() {
		return new ButtonLayout();
	}

	/**
	 * ボタンの背景
	 */
	public static class ButtonLayout {
		public Drawable createGreenButtonDrawable(Context context) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(GREEN_BUTTON_COLOR);
			drawable.setCornerRadius(MathUtil.convertDpToPixel(context, 4));
			return drawable;
		}
	}

	private ImageView createAdImageView(Context context, Bitmap img) {
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(img);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Tapping the image does the same as the download button.
		imageView.setOnClickListener(mLinkListener);
		return imageView;
	}

	/**
	 * The title (the text argument) sits above the description, both in white.
	 */
	private LinearLayout createTextLayout(Context context, String description, String text) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setText(text);
		title.setTextColor(TEXT_COLOR);
		title.setTextSize(18);
		layout.addView(title);
		TextView descriptionView = new TextView(context);
		descriptionView.setText(description);
		descriptionView.setTextColor(TEXT_COLOR);
		layout.addView(descriptionView);
		return layout;
	}
}
