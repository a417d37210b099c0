/*
 * onCreate builds the manager, so addPreferencesFromResource must be called after super.onCreate
 * and before onCreateView. onCreateView binds the inflated screen to a new ListView with the list
 * id. findPreference and onCreateView both need a screen to have been inflated first.
 */
package sa.ixridex.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Support library fragment showing a preference hierarchy as a list, like the framework
 * PreferenceFragment. The PreferenceManager constructor and inflateFromResource are hidden in
 * the SDK, so they are reached through reflection.
 */
public class PreferenceFragment extends Fragment {
	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			preferenceManager = constructor.newInstance(getActivity(), 100);
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked, so a missing hidden member stops the
			// fragment in onCreate.
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setId(android.R.id.list);
		preferenceScreen.bind(list);
		return list;
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public void addPreferencesFromResource(int preferencesResId) {
		try {
			Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
			inflate.setAccessible(true);
			// The current screen is passed as the root, so later resources add to the same screen;
			// the first call passes null and gets a new screen.
			preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(), preferencesResId, preferenceScreen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Preference findPreference(CharSequence key) {
		return preferenceScreen.findPreference(key);
	}
}
