/*
 * Settings screen that puts a PrefsFragment into the activity's content view, replacing anything
 * already there.
 */
package sa.ixridex;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Settings screen, showing the preferences of PrefsFragment.
 */
public class SetPreferenceActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
	}
}
