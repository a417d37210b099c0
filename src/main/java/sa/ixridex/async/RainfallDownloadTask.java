/*
 * Background task that fetches the rain forecast for one location from the app's API and stores it
 * on that same Locatie before handing it to the listener. Each non-blank line is split at the pipe
 * into an amount and a time, so "0.25|14:35" becomes Rainfall(0.25, "14:35"). The list is set only
 * after the whole body parsed; on any failure the error is logged and the location keeps its
 * earlier list.
 */
package sa.ixridex.async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import sa.ixridex.Utils;
import sa.ixridex.model.Locatie;
import sa.ixridex.model.Rainfall;

/**
 * Downloads the rain forecast of one location: lines "VVV|HH:mm", one per 5 minutes from now. The
 * location is always reported back; after a failure it has no rain list.
 */
public class RainfallDownloadTask extends AsyncTask<Void, Void, Locatie> {

	private OnRainfallDownloadComplete listener;
	private Locatie locatie;

	public RainfallDownloadTask(OnRainfallDownloadComplete listener, Locatie locatie) {
		this.listener = listener;
		this.locatie = locatie;
	}

	@Override
	protected Locatie doInBackground(Void... params) {
		try {
			URL url = new URL(Utils.API_URL + "rain?lat=" + locatie.getLatLng().latitude
					+ "&lon=" + locatie.getLatLng().longitude);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				ArrayList<Rainfall> neerslags = new ArrayList<Rainfall>();
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						// split takes a regular expression, so the pipe must be escaped to be
						// matched literally.
						String[] parts = line.split("\\|");
						neerslags.add(new Rainfall(Float.parseFloat(parts[0].trim()), parts[1].trim()));
					}
				}
				locatie.setNeerslags(neerslags);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("RainfallDownloadTask", "forecast of " + locatie.getName() + " failed", e);
		}
		return locatie;
	}

	@Override
	protected void onPostExecute(Locatie result) {
		listener.onTaskCompleted(result);
	}
}
