/*
 * List adapter for a route's locations, inflating locatie_item rows or reusing convertView.
 * updateLocatieList replaces the list, the speed in km/h and the focus, then asks the list to
 * redraw; the two-argument form uses focus 0. Each row works out its arrival time and forecast
 * slot from the location's distance and that speed.
 */
package sa.ixridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sa.ixridex.IxriDexApplication;
import sa.ixridex.R;
import sa.ixridex.Utils;
import sa.ixridex.model.Locatie;

/**
 * One row per location: name, arrival time, the rain expected on arrival and the distance from the
 * start. The departure is focus 5-minute steps from now.
 */
public class LocatieAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Locatie> locaties;
	private IxriDexApplication ixriDexApplication;
	private int kmh;
	private int focus;

	public LocatieAdapter(Context context, ArrayList<Locatie> locaties, IxriDexApplication ixriDexApplication) {
		this.context = context;
		this.locaties = locaties;
		this.ixriDexApplication = ixriDexApplication;
	}

	public void updateLocatieList(ArrayList<Locatie> locaties, int kmh) {
		updateLocatieList(locaties, kmh, 0);
	}

	public void updateLocatieList(ArrayList<Locatie> locaties, int kmh, int focus) {
		this.locaties = locaties;
		this.kmh = kmh;
		this.focus = focus;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return locaties.size();
	}

	@Override
	public Object getItem(int position) {
		return locaties.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.locatie_item, parent, false);
		}
		Locatie locatie = locaties.get(position);

		// Whole metres per second and the nearest 5-minute slot, as MainActivity.updateGraph reckons.
		float distance = locatie.getDistance();
		// The speed is cut to whole metres per second: 18 km/h gives 5 m/s, and 20 km/h also gives
		// 5.
		int speed = (int) (kmh / 3.6);
		// Example: 4500 m at 5 m/s takes 900 s, slot round(900 / 300) = 3, and with focus 2 the
		// row reads slot 5. The time shown is 900 + 2 * 300 = 1500 s.
		int slot = (int) Utils.round((distance / speed) / 300, 0) + focus;

		String rain = "-";
		// Slots past 24, and locations without a downloaded forecast, show "-" instead of an
		// amount.
		if (slot <= 24 && locatie.getNeerslags() != null) {
			rain = Utils.round(locatie.getNeerslags().get(slot).getMm(), 2) + " mm";
		}

		((TextView) view.findViewById(R.id.tvLocatieName)).setText(locatie.getName());
		((TextView) view.findViewById(R.id.tvLocatieTime)).setText(
				Utils.formatSeconds(context, (int) (distance / speed) + focus * 300));
		((TextView) view.findViewById(R.id.tvLocatieRain)).setText(rain);
		((TextView) view.findViewById(R.id.tvLocatieDistance)).setText(
				Utils.formatDistance(ixriDexApplication, distance));
		return view;
	}
}
