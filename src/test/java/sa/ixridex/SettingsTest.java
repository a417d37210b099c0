/*
 * Changes settings through SetPreferenceActivity's list and checks their effect on a freshly built
 * MainActivity. Rows 0, 1 and 2 are country, language and speed unit. The country is picked in a
 * dialog fragment and the speed unit in a preference dialog, while the language row is checked
 * only for the intent it starts. A TestServer answering null to everything runs throughout and is
 * stopped in finally.
 */
package sa.ixridex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import sa.ixridex.preference.PreferenceFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void countryAndSpeedUnitReachMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestServer server = new TestServer((m, u, b) -> null);
		try {
			SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
			PreferenceFragment prefs = (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
			ListView list = (ListView) settings.findViewById(android.R.id.list);
			list.performItemClick(null, 0, 0); // country
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
			ListView countries = ((AlertDialog) picker.getDialog()).getListView();
			// Scans the country adapter for the entry whose code is BE; a missing code would run
			// past the end and throw.
			int be = 0;
			while (!"BE".equals(((Map<?, ?>) countries.getAdapter().getItem(be)).get("code"))) be++;
			countries.performItemClick(null, be, be);
			shadowOf(Looper.getMainLooper()).idle();

			String key = app.getString(R.string.settings_key_country);
			String stored = ((IxriDexApplication) app).getSharedpreferences().getString(key, null);
			assertEquals("Belgium [BE]", stored);
			// The stored value also becomes the preference's summary.
			assertEquals(stored, prefs.findPreference(key).getSummary());

			// a device without the LanguageSettings component opens the locale settings action
			shadowOf(app).checkActivities(true);
			Intent locale = new Intent(Settings.ACTION_LOCALE_SETTINGS);
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(locale, new ResolveInfo());
			list.performItemClick(null, 1, 1); // language
			assertEquals(locale.getAction(), shadowOf(settings).getNextStartedActivity().getAction());
			// Turning the check off again restores normal starts.
			shadowOf(app).checkActivities(false);

			list.performItemClick(null, 2, 2); // speed unit
			shadowOf(Looper.getMainLooper()).idle();
			DialogPreference speed = (DialogPreference) prefs.findPreference(app.getString(R.string.settings_key_speed));
			((AlertDialog) speed.getDialog()).getListView().performItemClick(null, 1, 1); // mph
			shadowOf(Looper.getMainLooper()).idle();

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The main screen's distance unit label follows as mi.
			assertEquals(app.getString(R.string.mi), ((TextView) main.findViewById(R.id.tvDistance)).getText().toString());
			ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
			String[] titles = Utils.getCountrySpecificWeatherMapTitles(stored);
			assertEquals(titles.length, tabs.getChildCount());
			// Titles are compared in upper case, so only the letters must match.
			for (int i = 0; i < titles.length; i++)
				assertEquals(titles[i].toUpperCase(), ((TextView) tabs.getChildAt(i)).getText().toString().toUpperCase());
		} finally {
			server.stop();
		}
	}
}
