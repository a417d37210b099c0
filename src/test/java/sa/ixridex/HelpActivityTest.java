/*
 * Opens the help screen under Robolectric and checks that its pager holds nine pages and starts on
 * the first, which shows the first title. Pressing the fast-forward menu item then jumps to the
 * last page, index 8.
 */
package sa.ixridex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void opensNinePagesAndFastForwardsToLast() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// getChildAt(0) is the first page view the pager has laid out, and its title is read from
		// it.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(9, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(activity.getString(R.string.title_1),
				((TextView) pager.getChildAt(0).findViewById(R.id.tvTutorialTitle)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_fast_forward);
		assertEquals(8, pager.getCurrentItem());
	}
}
