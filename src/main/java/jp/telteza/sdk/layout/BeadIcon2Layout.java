/*
 * Rectangular icon variant of BeadLayout. createAdView takes the base layout, adds an empty
 * FrameLayout with side margins, then adds the icon content through addIcon2View at a fixed size
 * the base class derives from 200 and 400. It finishes with a black background. Banner requests
 * get null. The image height scale is 0.9 in portrait and 1.5 in landscape.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 矩形アイコン広告のレイアウトクラス
 */
public class BeadIcon2Layout extends BeadLayout {

	@Override
	protected float getImageScaleHeight(Context context) {
		final float scale;
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE;
		} else {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT;
		}
		return scale;
	}
	@Override
	View createAdView(Context context, Bitmap img, String linkUrl, String description, String text,
			boolean hasDownloadButton, String downloadButtonText) {
		// BaseLayout
		LinearLayout baseLayout = createBaseLayout(context);

		// The base class computes the fixed content rectangle from the values 200 and 400.
		Rect adContentsSizeFixSize = getAdContentsSizeFixSize(context,200, 400);

		// Added empty, before the icon content, so it comes first in baseLayout's child order.
		FrameLayout adContentsLayout = new FrameLayout(context);
		LinearLayout.LayoutParams adContentsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		final int margin = getMargin(context);
		// Margins go on the left and right only; top and bottom are 0.
		adContentsLayoutParams.setMargins(margin, 0, margin, 0);
		baseLayout.addView(adContentsLayout, adContentsLayoutParams);
		addIcon2View(baseLayout,
				context,
				img,
				linkUrl,
				description,
				text,
				adContentsSizeFixSize);
		baseLayout.setBackgroundColor(LAYOUT_BACKGROUND_COLOR);

		return baseLayout;
	}
	@Override
	View createBannerAdView(Context context, Bitmap img, String linkUrl, String description, String text,
			boolean hasDownloadButton, String downloadButtonText,int bannerID) {
		return null;
	}
	@Override
	protected Drawable getDownloadButtonDrawable(Context context) {
		return getButtonLayout().createGreenButtonDrawable(context);
	}
	/**
	 * Close-button sizing values kept for this layout.
	 */
	private static final int CLOSE_BUTTON_MIN_SIZE = 50;
	private static final int CLOSE_BUTTON_DIV = 10;

	private static final float ADIMAGE_SCALE_HEIGHT_EXIT = 0.9f;
	private static final float ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE = 1.5f;

	protected static final int  LAYOUT_BACKGROUND_COLOR = Color.BLACK;
	private static final int BUTTON_HEIGHT = 45;
	private static final int BUTTON_HEIGHT_LANDSCAPE = 45;
	protected static final int BUTTON_TEXT_COLOR = Color.BLACK;
	protected static final int DOWNLOAD_BUTTON_TEXT_COLOR = Color.WHITE;

}
