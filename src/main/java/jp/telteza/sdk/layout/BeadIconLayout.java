/*
 * Icon ad variant of BeadLayout. createAdView puts the icon section, a picture beside text sized
 * by the base class from 300 and 250, into the base layout. It then adds a horizontal row holding
 * a cancel button and a download button, all on a black background. Both buttons are 45 dp high in
 * either orientation, and the image height scale is 0.8 in both. Banner requests get null.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.telteza.sdk.utilities.MathUtil;

/**
 * アイコン広告のレイアウトクラス
 */
public class BeadIconLayout extends BeadLayout {

	@Override
	View createAdView(Context context, Bitmap img, String linkUrl,
			String description, String text, boolean hasDownloadButton, String downloadButtonText) {
		// BaseLayout
		LinearLayout baseLayout = createBaseLayout(context);

		Rect adContentsSize = getAdContentsSize(context,300, 250);

		// [ PICTURE ICON ] [ TEXTVIEW | CONTEXTVIEW ]
		// [ CANCEL ] [ DOWNLOAD ]
		// ------------------------------------------------------------------------------

		addIconView(
				baseLayout,
				context,
				img,
				linkUrl,
				description,
				text,
				adContentsSize);

		// Added after the icon section, so the button row follows it in the base layout.
		LinearLayout layout = createLowerSectionButtonLayout(context, hasDownloadButton, downloadButtonText);
		baseLayout.addView(layout);
		baseLayout.setBackgroundColor(LAYOUT_BACKGROUND_COLOR);

		return baseLayout;
	}
	@Override
	View createBannerAdView(Context context, Bitmap img, String linkUrl,
			String description, String text, boolean hasDownloadButton, String downloadButtonText, int bannerID) {
			return null;
	}
	@Override
	protected float getImageScaleHeight(Context context) {
		final float scale;
		if (Configuration.ORIENTATION_LANDSCAPE
				== context.getResources().getConfiguration().orientation) {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE;
		} else {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT;
		}
		return scale;
	}
	private LinearLayout createLowerSectionButtonLayout(Context context, boolean hasDownloadButton, String downloadButtonString) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		final int margin = getMargin(context);

		final int shadowWidth = MathUtil.convertDpToPixel(context, 2);

		// cancel button
		Button cancelButton = createCancelButton(context, true);
		cancelButton.setTextColor(BUTTON_TEXT_COLOR);
		// Both buttons wrap their content and have weight 1, so they split the row's leftover
		// width equally. Cancel text is black and download text is white.
		LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getButtonHeight(context), 1);
		// The same margin goes on all four sides of each button.
		cancelButtonParams.setMargins(margin, margin, margin, margin);
		layout.addView(cancelButton, cancelButtonParams);

		// hasDownloadButton and the text go to the base class, which decides how the download
		// button appears.
		Button downloadButton = createDownloadButton(context, true, hasDownloadButton, downloadButtonString);
		downloadButton.setTextColor(DOWNLOAD_BUTTON_TEXT_COLOR);
		LinearLayout.LayoutParams downloadButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getButtonHeight(context), 1);
		downloadButtonParams.setMargins(margin, margin, margin, margin);
		layout.addView(downloadButton, downloadButtonParams);
		return layout;
	}
	@Override
	protected Drawable getDownloadButtonDrawable(Context context) {
		return getButtonLayout().createGreenButtonDrawable(context);
	}
	/**
	 * Both constants are 45, so the converted height is the same in portrait and landscape.
	 */
	private int getButtonHeight(Context context)
	{
		final int buttonHeight;
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
			buttonHeight = MathUtil.convertDpToPixel(context, BUTTON_HEIGHT_LANDSCAPE);
		} else {
			buttonHeight = MathUtil.convertDpToPixel(context, BUTTON_HEIGHT);
		}
		return buttonHeight;
	}

	private static final float ADIMAGE_SCALE_HEIGHT_EXIT = 0.8f;
	private static final float ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE = ADIMAGE_SCALE_HEIGHT_EXIT;

	protected static final int  LAYOUT_BACKGROUND_COLOR = Color.BLACK;
	private static final int BUTTON_HEIGHT = 45;
	private static final int BUTTON_HEIGHT_LANDSCAPE = 45;
	protected static final int BUTTON_TEXT_COLOR = Color.BLACK;
	protected static final int DOWNLOAD_BUTTON_TEXT_COLOR = Color.WHITE;

}
