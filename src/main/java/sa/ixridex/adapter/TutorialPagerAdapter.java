/*
 * ViewPager adapter that inflates one tutorial_page view per TutorialPage, fills in its title,
 * description and image, and adds it to the container. The inflated view itself is the page key,
 * which is why isViewFromObject compares by identity and destroyItem removes the object as a View.
 * Views are not cached, so a page that scrolls back into range is inflated again.
 */
package sa.ixridex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sa.ixridex.R;
import sa.ixridex.model.TutorialPage;

public class TutorialPagerAdapter extends PagerAdapter {

	private Context context;
	private List<TutorialPage> tutorialPages;

	public TutorialPagerAdapter(Context context, List<TutorialPage> tutorialPages) {
		this.context = context;
		this.tutorialPages = tutorialPages;
	}

	@Override
	public int getCount() {
		return tutorialPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TutorialPage page = tutorialPages.get(position);
		// attachToRoot is false because the view is added to the container explicitly below.
		View view = LayoutInflater.from(context).inflate(R.layout.tutorial_page, container, false);
		((TextView) view.findViewById(R.id.tvTutorialTitle)).setText(page.getTitle());
		((TextView) view.findViewById(R.id.tvTutorialDescription)).setText(page.getDescription());
		// An empty page has no image (0), which leaves the ImageView blank.
		((ImageView) view.findViewById(R.id.ivTutorial)).setImageResource(page.getImageRes());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
