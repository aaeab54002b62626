/*
 * Converts density-independent pixels to rounded device pixels; for example, 8 dp is 12 px at
 * density 1.5.
 */
package jp.telteza.sdk.utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * 数値の変換
 */
public class MathUtil {

	/** dp をこの画面のピクセル数に変換します。 */
	public static int convertDpToPixel(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
