package sa.ixridex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * The location list: the adapter's rows laid out in full, inside the screen's scroll view.
 */
public class LocatieListLayout extends LinearLayout {

	/**
	 * Inflated from XML, so this is the constructor the layout uses.
	 */
	public LocatieListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends one view per adapter row without clearing; call clearList first or rows repeat.
	 */
	public void setList(Adapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	public void clearList() {
		removeAllViews();
	}
}
