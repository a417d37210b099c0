/*
 * Settings screen that loads its preferences from an XML resource into a named shared-preferences
 * file and handles clicks on two entries itself. The language entry opens the system locale
 * settings. The country entry opens a CountryPicker dialog; its listener saves the choice as "name
 * [code]" in the application's shared preferences and shows it as the summary.
 */
package sa.ixridex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import java.util.Locale;

import sa.ixridex.countrypicker.CountryPicker;
import sa.ixridex.countrypicker.CountryPickerListener;
import sa.ixridex.preference.PreferenceFragment;

public class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{
	FragmentActivity activity;
	IxriDexApplication ixriDexApplication;
	
	Preference countryPref;
	Preference languagePref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ixriDexApplication = (IxriDexApplication)getActivity().getApplicationContext();
		// The file name is set before addPreferencesFromResource so the inflated preferences bind
		// to that named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(getResources().getString(R.string.preference_name));
		addPreferencesFromResource(R.xml.preferences);
		
		countryPref = findPreference(getResources().getString(R.string.settings_key_country));
		countryPref.setOnPreferenceClickListener(this);
		// Until a country has been chosen, the summary falls back to the select_country_empty
		// text.
		countryPref.setSummary(ixriDexApplication.getSharedpreferences().getString(getResources().getString(R.string.settings_key_country), getResources().getString(R.string.select_country_empty)));
		
		languagePref = findPreference(getResources().getString(R.string.settings_key_language));
		languagePref.setOnPreferenceClickListener(this);
		// Shows the current default locale's display name, such as English (United States), not a
		// stored value.
		languagePref.setSummary(Locale.getDefault().getDisplayName());

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = true;
		String key = preference.getKey();
		// Keys are matched with contains rather than equals, so any key that includes the language
		// key string lands in this branch.
		if (key.contains(getResources().getString(R.string.settings_key_language))) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// This opens the system language settings by explicit component name; a device without
			// that component gets the standard locale settings action instead.
			intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
			}
			
		} else if (key.contains(getResources().getString(R.string.settings_key_country))) {
			
			final CountryPicker picker = CountryPicker.newInstance(getResources().getString(R.string.select_country_title));
			picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");

			picker.setListener(new CountryPickerListener() {
				@Override
				public void onSelectCountry(String name, String code) {
					
					// commit() writes synchronously. The stored "name [code]" text, for example
					// "Germany [DE]", is the form matched by the "[DE]" and "[BE]" tests in the
					// weather-map methods of Utils.
					ixriDexApplication.getSharedpreferences().edit().putString(getResources().getString(R.string.settings_key_country), name + " [" + code + "]").commit();
					countryPref.setSummary(name + " [" + code + "]");
					picker.dismiss();
				}
			});
		} else {
			// Returning false leaves any other click to the default preference handling.
			handled = false;
		}
		return handled;
	}

}
