/*
 * Dialog fragment that lists every ISO country code with its name in the default language, sorted
 * by that name, and reports the tapped row to the listener. newInstance keeps the title in the
 * arguments. setListener must be called before a row is tapped, since onClick calls the listener
 * directly.
 */
package sa.ixridex.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.SimpleAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dialog listing all countries by display name and two-letter code.
 */
public class CountryPicker extends DialogFragment {
	private CountryPickerListener listener;

	public static CountryPicker newInstance(String dialogTitle) {
		CountryPicker picker = new CountryPicker();
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", dialogTitle);
		picker.setArguments(bundle);
		return picker;
	}

	public void setListener(CountryPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<Map<String, String>> countries = new ArrayList<Map<String, String>>();
		// A Locale with an empty language lets getDisplayCountry name the country in the device's
		// default language.
		for (String code : Locale.getISOCountries()) {
			Map<String, String> country = new HashMap<String, String>();
			country.put("name", new Locale("", code).getDisplayCountry());
			country.put("code", code);
			countries.add(country);
		}
		// The Collator sorts by the default locale's alphabet rules, so accented names sit beside
		// their base letters instead of after Z.
		final Collator collator = Collator.getInstance();
		Collections.sort(countries, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
				return collator.compare(lhs.get("name"), rhs.get("name"));
			}
		});
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), countries, android.R.layout.simple_list_item_2,
				new String[] { "name", "code" }, new int[] { android.R.id.text1, android.R.id.text2 });

		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("dialogTitle"))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row's position in the sorted list, so it indexes countries
						// directly.
						Map<String, String> country = countries.get(which);
						listener.onSelectCountry(country.get("name"), country.get("code"));
					}
				}).create();
	}
}
