package sa.ixridex.viewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StackTransformer implements ViewPager.PageTransformer {

	/**
	 * At position 1 a page shifts one full width left, under the current page.
	 */
	@Override
	public void transformPage(View view, float position) {
		// Pages to the right stay in place beneath the current page, which slides off over them.
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
	}
}
