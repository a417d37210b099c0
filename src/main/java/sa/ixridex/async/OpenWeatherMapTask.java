/*
 * Background task that fetches the OpenWeatherMap current-weather JSON for one point and copies
 * the wind speed, wind direction and temperatures into an OWM. doInBackground returns null when
 * there is no point, or when connecting, reading or parsing fails. onPostExecute calls the
 * listener only for a non-null result, so a failed download produces no callback at all.
 */
package sa.ixridex.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import sa.ixridex.model.OWM;

/**
 * Downloads the current wind and temperature at a point; reports only a complete reading. Without a
 * point nothing is requested.
 */
public class OpenWeatherMapTask extends AsyncTask<Void, Void, OWM> {

	private static final String WEATHER_URL = "http://api.openweathermap.org/data/2.5/weather";

	private Context context;
	private OnOpenWeatherMapComplete listener;
	private LatLng latLng;

	public OpenWeatherMapTask(Context context, OnOpenWeatherMapComplete listener, LatLng latLng) {
		this.context = context;
		this.listener = listener;
		this.latLng = latLng;
	}

	@Override
	protected OWM doInBackground(Void... params) {
		if (latLng == null) {
			return null;
		}
		try {
			// The coordinates go into the query as plain decimal text, for example
			// lat=52.1&lon=4.3.
			URL url = new URL(WEATHER_URL + "?lat=" + latLng.latitude + "&lon=" + latLng.longitude);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			StringBuilder body = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
			} finally {
				// The finally block closes the connection even when reading throws.
				connection.disconnect();
			}
			JSONObject json = new JSONObject(body.toString());
			// A missing object or field makes the getter throw, so an incomplete reading is
			// dropped rather than half filled.
			JSONObject wind = json.getJSONObject("wind");
			JSONObject main = json.getJSONObject("main");

			OWM owm = new OWM(context);
			owm.setSpeed(wind.getDouble("speed"));
			owm.setDegree(wind.getDouble("deg"));
			owm.setTemp(main.getDouble("temp"));
			owm.setTemp_min(main.getDouble("temp_min"));
			owm.setTemp_max(main.getDouble("temp_max"));
			return owm;
		} catch (Exception e) {
			Log.e("OpenWeatherMapTask", "weather download failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(OWM owm) {
		if (owm != null) {
			listener.onTaskCompleted(owm);
		}
	}
}
