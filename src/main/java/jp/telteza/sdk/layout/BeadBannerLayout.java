/*
 * Banner variant of BeadLayout. It can read the five BeadOptions strings from XML attributes, and
 * it builds a banner view whose image rectangle comes from the bitmap's size taken as dp. It also
 * gives the shared layout code a green download-button drawable and an image height scale of 1.0.
 * createAdView returns null, so only createBannerAdView yields a view here.
 */
package jp.telteza.sdk.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import jp.telteza.R;
import jp.telteza.sdk.Bead;

/**
 * バナー広告のレイアウトクラス
 */
public class BeadBannerLayout extends BeadLayout {

	public BeadBannerLayout() {
		super();
	}

	public BeadBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 0 to 4 follow the BeadOptions order sid, refresh_rate, is_overlay, position,
		// transitionAnimation. Each value is null when that attribute is not set.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeadOptions, 0, 0);
		try {
			BeadBanner_sid = typedArray.getString(0);
			BeadBanner_refresh_rate = typedArray.getString(1);
            BeadBanner_is_overlay = typedArray.getString(2);
            BeadBanner_position = typedArray.getString(3);
            BeadBanner_transitionAnimation = typedArray.getString(4);

		} finally {
			// Recycled in finally, so the TypedArray is released even if a read throws.
			typedArray.recycle();
		}
	}

	public BeadBannerLayout(Context context) {
		this(context, null);
	}

	private String BeadBanner_sid;
	private String BeadBanner_refresh_rate;
	private String BeadBanner_is_overlay;
	private String BeadBanner_position;
	private String BeadBanner_transitionAnimation;

	private Bead mBeadBanner = null;

	@Override
	View createAdView(Context context, Bitmap img, String linkUrl,
			String description, String text, boolean hasDownloadButton, String downloadButtonText)  {
		return null;
	}

	@Override
	View createBannerAdView(Context context, Bitmap img, String linkUrl,
			String description, String text, boolean hasDownloadButton, String downloadButtonText,int bannerID)  {
		RelativeLayout baseLayout = createBannerBaseLayout(context);
		Resources r = context.getResources();
		// Each bitmap dimension is treated as dp and converted to pixels. For example, a 320x50
		// image at density 2.0 gives a RectF of 0,0,640,100.
		float scaleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, img.getWidth(), r.getDisplayMetrics());
		float scaleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, img.getHeight(), r.getDisplayMetrics());
		addBannerView(baseLayout, context, img, linkUrl, description, text,new RectF(0,0,scaleWidth,scaleHeight),bannerID);
		baseLayout.setBackgroundColor(LAYOUT_BACKGROUND_COLOR);

		return baseLayout;
	}

	@Override
	protected Drawable getDownloadButtonDrawable(Context context) {
		return getButtonLayout().createGreenButtonDrawable(context);
	}

	@Override
	protected float getImageScaleHeight(Context context) {
		final float scale;
		// Both branches give 1.0, because the landscape constant is defined as the portrait one.
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE;
		} else {
			scale = ADIMAGE_SCALE_HEIGHT_EXIT;
		}
		return scale;
	}

	private static final int BUTTON_HEIGHT = 45;
	private static final int BUTTON_HEIGHT_LANDSCAPE = 45;

	private static final float ADIMAGE_SCALE_HEIGHT_EXIT = 1.0f;
	private static final float ADIMAGE_SCALE_HEIGHT_EXIT_LANDSCAPE = ADIMAGE_SCALE_HEIGHT_EXIT;

	protected static final int  LAYOUT_BACKGROUND_COLOR = Color.BLACK;
	protected static final int BUTTON_TEXT_COLOR = Color.BLACK;
	protected static final int DOWNLOAD_BUTTON_TEXT_COLOR = Color.WHITE;

}
