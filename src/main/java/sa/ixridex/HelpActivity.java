/*
 * Shows a swipeable help tutorial. The activity builds a fixed list of nine pages from string and
 * drawable resources, hands it to a TutorialPagerAdapter inside the ViewPager, and binds a
 * CirclePageIndicator to the same pager so its dots follow the current page. The action bar's
 * fast-forward item jumps straight to the last page. Leaving with back plays a custom transition.
 */
package sa.ixridex;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import sa.ixridex.adapter.TutorialPagerAdapter;
import sa.ixridex.model.TutorialPage;
import sa.ixridex.viewpager.transforms.StackTransformer;

public class HelpActivity extends ActionBarActivity {
	
	ViewPager viewPager;
	TutorialPagerAdapter adapter;
	CirclePageIndicator circleIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getSupportActionBar().setTitle(getResources().getString(R.string.help_title));
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new TutorialPagerAdapter(this, getTutorialPages());
		circleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
		viewPager.setAdapter(adapter);
		// Passing true makes the pager draw its pages in reverse order, while StackTransformer
		// animates them during swipes.
		viewPager.setPageTransformer(true, new StackTransformer());
        // The indicator reads its page count from the pager's adapter, so it is bound only after
        // setAdapter above.
        circleIndicator.setViewPager(viewPager);
        circleIndicator.setFillColor(getResources().getColor(R.color.blue));
        circleIndicator.setStrokeColor(getResources().getColor(R.color.orange));
        
	}

	/**
	 * Builds the pages in display order. Pages 7 and 8 reuse the tut1 image, and the list always
	 * holds nine entries, so the last index is 8.
	 */
	private List<TutorialPage> getTutorialPages(){
		List<TutorialPage> tutorialPages = new ArrayList<TutorialPage>();
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_1),
				getResources().getString(R.string.desciption_1), 
				R.drawable.tut1)); //1
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_2),
				getResources().getString(R.string.desciption_2), 
				R.drawable.tut2)); //2
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_3),
				getResources().getString(R.string.desciption_3), 
				R.drawable.tut3)); //3
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_4),
				getResources().getString(R.string.desciption_4), 
				R.drawable.tut4)); //4
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_5),
				getResources().getString(R.string.desciption_5), 
				R.drawable.tut5)); //5
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_6),
				getResources().getString(R.string.desciption_6), 
				R.drawable.tut6)); //6
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_7),
				getResources().getString(R.string.desciption_7), 
				R.drawable.tut1)); //7
		
		tutorialPages.add(new TutorialPage(
				getResources().getString(R.string.title_8),
				getResources().getString(R.string.desciption_8), 
				R.drawable.tut1));
		
		// This page sits at index 8, the one the fast-forward menu item jumps to.
		tutorialPages.add(new TutorialPage()); //empty page
		
		return tutorialPages;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the exit uses these animations instead of the default back
		// transition.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_fast_forward:
			// Index 8 is the appended empty page. The true flag animates the jump through the
			// stack transformer instead of snapping to it.
			viewPager.setCurrentItem(8, true);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
