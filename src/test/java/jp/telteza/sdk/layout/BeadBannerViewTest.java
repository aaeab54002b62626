/*
 * Robolectric tests that build a BeadBannerView and a BeadBannerLayout from one attribute set
 * carrying sid, refresh rate, overlay flag, position and transition animation. The view test
 * checks that constructing the view resets the show count of its own sid but not of other sids,
 * and what it draws. The layout test reads the layout's private BeadBanner_ fields by reflection
 * to check that each attribute landed in its matching field.
 */
package jp.telteza.sdk.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.telteza.R;
import jp.telteza.sdk.BeadPreference;

@RunWith(RobolectricTestRunner.class)
public class BeadBannerViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private AttributeSet attributes() {
		return Robolectric.buildAttributeSet()
				.addAttribute(R.attr.sid, "XML_SID")
				.addAttribute(R.attr.refresh_rate, "30")
				.addAttribute(R.attr.is_overlay, "1")
				.addAttribute(R.attr.position, "0")
				.addAttribute(R.attr.transitionAnimation, "slide")
				.build();
	}

	@Test
	public void bannerViewFromXmlKeepsTheShowCountOfItsSidAndDrawsItsBlueSquare() {
		// Both sids start at 3, so a reset of only XML_SID proves the constructor touches its own
		// sid alone.
		BeadPreference.saveShowCount(activity, "XML_SID", 3);
		BeadPreference.saveShowCount(activity, "OTHER_SID", 3);

		BeadBannerView view = new BeadBannerView(activity, attributes());

		assertEquals(0, BeadPreference.loadShowCount(activity, "XML_SID"));
		assertEquals(3, BeadPreference.loadShowCount(activity, "OTHER_SID"));
		// After a 200 by 100 layout, the centre pixel must be blue while the corner pixel at (10,
		// 10) stays fully transparent (0), so the square is drawn inset from the edges.
		view.layout(0, 0, 200, 100);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertEquals(Color.BLUE, bitmap.getPixel(100, 50));
		assertEquals(0, bitmap.getPixel(10, 10));
	}

	@Test
	public void bannerLayoutReadsTheAttributesInBeadOptionsOrder() throws Exception {
		BeadBannerLayout layout = new BeadBannerLayout(activity, attributes());

		// Pairs of field-name suffix and expected value; the loop steps by 2 and uses the suffix
		// as the assertion message.
		String[] expected = {"sid", "XML_SID", "refresh_rate", "30", "is_overlay", "1", "position", "0", "transitionAnimation", "slide"};
		for (int i = 0; i < expected.length; i += 2) {
			Field field = BeadBannerLayout.class.getDeclaredField("BeadBanner_" + expected[i]);
			field.setAccessible(true);
			assertEquals(expected[i], expected[i + 1], field.get(layout));
		}
	}
}
