/*
 * Stand-in for appcompat-v7's ActionBar, which no registry serves: passes each call on to the
 * framework android.app.ActionBar, which still has list navigation.
 */
package android.support.v7.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class ActionBar {

	public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

	public interface OnNavigationListener {
		boolean onNavigationItemSelected(int itemPosition, long itemId);
	}

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private final android.app.ActionBar actionBar;

	/**
	 * appcompat's ActionBar is abstract; this one is concrete and wraps the framework bar.
	 */
	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setTitle(CharSequence title) {
		actionBar.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}

	public void setDisplayShowTitleEnabled(boolean enabled) {
		actionBar.setDisplayShowTitleEnabled(enabled);
	}

	public void setDisplayUseLogoEnabled(boolean enabled) {
		actionBar.setDisplayUseLogoEnabled(enabled);
	}

	public void setDisplayShowCustomEnabled(boolean enabled) {
		actionBar.setDisplayShowCustomEnabled(enabled);
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		actionBar.setCustomView(view, layoutParams);
	}

	public void setNavigationMode(int mode) {
		actionBar.setNavigationMode(mode);
	}

	/**
	 * appcompat's own spinner takes adapters with several view types; the framework spinner
	 * refuses them from target SDK 21, so the adapter is handed on as one with a single type.
	 */
	public void setListNavigationCallbacks(final SpinnerAdapter adapter, final OnNavigationListener listener) {
		actionBar.setListNavigationCallbacks(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return adapter.getView(position, convertView, parent);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return adapter.getDropDownView(position, convertView, parent);
			}

			@Override
			public boolean isEnabled(int position) {
				return ((ListAdapter) adapter).isEnabled(position);
			}
		}, new android.app.ActionBar.OnNavigationListener() {
			// Robolectric's spinner reports a selection at once and again at its next layout; a
			// device's spinner reports it once, as this does.
			private int reported = -1;

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Any repeat of the last reported position is dropped, not only Robolectric's
				// extra report.
				if (itemPosition == reported) {
					return true;
				}
				reported = itemPosition;
				return listener.onNavigationItemSelected(itemPosition, itemId);
			}
		});
	}

	public void setSelectedNavigationItem(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	public int getSelectedNavigationIndex() {
		return actionBar.getSelectedNavigationIndex();
	}

	public int getNavigationItemCount() {
		return actionBar.getNavigationItemCount();
	}
}
