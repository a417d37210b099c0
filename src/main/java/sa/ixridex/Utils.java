/*
 * Static helpers shared across the app. They cover a coverage test that places a coordinate
 * against a world polygon with a hole, and distance, speed and time formatting that reads the unit
 * choice from the application's shared preferences. They also cover number rounding, a device
 * identifier built from telephony and Android ids, a network check, and per-country lists of
 * weather-map titles and image addresses. The title and address lists are chosen by the same
 * country test and are index-aligned, so entry i of one labels entry i of the other.
 */
package sa.ixridex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import sa.ixridex.model.cPoint;
import sa.ixridex.model.cPolygon;

public class Utils{
	public static String RESPONSE_EMPTY = "EMPTY";
	public static String RESPONSE_OK = "OK";
	public static String RESPONSE_NOT_FOUND = "NOT_FOUND";
	public static String RESPONSE_ZERO_RESULTS = "ZERO_RESULTS";
	public static String RESPONSE_MAX_WAYPOINTS_EXCEEDED = "MAX_WAYPOINTS_EXCEEDED";
	public static String RESPONSE_INVALID_REQUEST = "INVALID_REQUEST";
	public static String RESPONSE_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
	public static String RESPONSE_REQUEST_DENIED = "REQUEST_DENIED";
	public static String RESPONSE_UNKNOWN_ERROR = "UNKNOWN_ERROR";
	
	public static final String API_URL = "http://forecast-service.example/v1/";
	public static final String API_ADDME = "addme";
	public static final String FIRST_LAUNCH = "first_launch";
	public static final String HAS_ADS = "ads";
	public static final String DOWNLOADER = "downloader";
	
	/**
	 * Outer ring of the coverage polygon, a loop around nearly the whole globe.
	 */
	public static List<LatLng> THE_WORLD = Arrays.asList(
			new LatLng(90.,-180.),
			new LatLng(-89.9000015258789,-179.89999389648438),
			new LatLng(-89.9000015258789,0.0),
			new LatLng(-89.9000015258789,179.89999389648438),
			new LatLng(0.0,179.89999389648438),
			new LatLng(89.9000015258789,179.89999389648438),
			new LatLng(89.9000015258789,0.0),
			new LatLng(89.9000015258789,-179.89999389648438),
			new LatLng(0.0,-179.89999389648438)
			);
	
	/**
	 * Four corners of a latitude/longitude box that becomes the polygon's hole.
	 */
	public static List<LatLng> THE_NETHERLANDS = Arrays.asList(
			new LatLng(50.,2.6),
			new LatLng(53.65,2.6),
			new LatLng(53.65,7.6),
			new LatLng(50.,7.6)
			);
	
	public static boolean isOutsideCoverage(LatLng llP){
		// Both polygons are rebuilt on each call. Coordinates are narrowed to float because cPoint
		// takes float values.
		List<cPoint> cPointWorld = new ArrayList<cPoint>();
		for(LatLng ll : THE_WORLD){
			cPoint p = new cPoint((float)ll.latitude, (float)ll.longitude);
			cPointWorld.add(p);
		}	
		
		List<cPoint> cPointNetherlands = new ArrayList<cPoint>();
		for(LatLng ll : THE_NETHERLANDS){
			cPoint p = new cPoint((float)ll.latitude, (float)ll.longitude);
			cPointNetherlands.add(p);
		}	
		
		// world polygon with the Netherlands as a hole, so contains() is true outside coverage
		cPolygon p = cPolygon.Builder().addVertexList(cPointWorld).close().addVertexList(cPointNetherlands).build();
		return p.contains(new cPoint((float)llP.latitude, (float)llP.longitude));
	}
	
	/**
	 * The length is the sum of great-circle segment lengths in metres from SphericalUtil. It is
	 * then formatted by formatDistance, so the context must again be the application object.
	 */
	public static String calculateDistance(Context context, ArrayList<LatLng> points) {
		return formatDistance(context, (float) SphericalUtil.computeLength(points));
	}
	
	public static String formatDistance(Context context, float distance) {
		String displayValueDistance = "";
		// The context must be the IxriDexApplication instance, or this cast throws.
		IxriDexApplication ixriDexApplication = (IxriDexApplication)context;
		String speed = ixriDexApplication.getSharedpreferences().getString(context.getResources().getString(R.string.settings_key_speed), "1");
		
		// A stored unit value containing 1 gives metric: 850 m shows as 850.0 m, and 2345 m
		// becomes 2.3 km.
		if (speed.contains("1")) {
			if (distance < 1000) {
				displayValueDistance = round(distance, 0) + " m";
			} else {
				displayValueDistance = round(distance/1000, 1) + " km";
			}
		}

		// A value containing 2 gives miles at 1610 m per mile: 800 m gives 0.497 mi and 5000 m
		// gives 3.1 mi. This check runs after the metric one, so a value containing both digits
		// ends in miles. A value containing neither returns an empty string.
		if (speed.contains("2")) {
			if (distance < 1610) {
				displayValueDistance = round(distance/1610, 3) + " mi";
			} else {
				displayValueDistance = round(distance/1610, 1) + " mi";
			}

		}
		
		return displayValueDistance;
	}
	
	public static String formatSeconds(Context mContext, int seconds) {
		String strDate = mContext.getResources().getString(R.string.now);
		// Up to 60 seconds shows the now text. Longer spans show the clock time that far ahead;
		// for example, 90 seconds at 14:00:00 gives 14:01.
		if (seconds > 60) {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");            
            strDate = sdf.format(currentTime + (seconds * 1000));
		}
		return strDate;
    }

	public boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// must come first.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	public static float round(float value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();
		// BigDecimal cannot represent NaN or infinity and throws for them, so such values return 0
		// instead.
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return 0f;
		}
		// BigDecimal(float) keeps the float's exact binary value, and HALF_UP is applied to that
		// value; for example, 2.345 rounds to 2.3 at one place.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.floatValue();
	}
	
	public static String getUuid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with an empty string turns a null id into the text null, so hashCode below
		// never receives null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android id hash. The low 64 bits put the device id hash
		// in the upper 32 bits and OR in the serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = "n-" + deviceUuid.toString();
		if(deviceId.equals("n-")){
			deviceId = "no id";
		}
		return deviceId;
    }
	
	public static String getDisplayValueMenuSeekbar(Context context, int kmh){
		String displayValueSeekbar = "";
	
	    IxriDexApplication ixriDexApplication = (IxriDexApplication)context;
	    String speed = ixriDexApplication.getSharedpreferences().getString(context.getResources().getString(R.string.settings_key_speed), "1");
	    
        if (speed.contains("1")) {
            displayValueSeekbar = kmh + " kmh";
        }

        if (speed.contains("2")) {
            // Converts with a factor of 0.62 and truncates, so 50 km/h shows as 31 mph.
            displayValueSeekbar = (int) (kmh * 0.62) + " mph";
        }

        return displayValueSeekbar;
	}
	
	public static String[] getCountrySpecificWeatherMapTitles(String country){
		String[] TITLES;
		// Matches the bracketed code in a stored country such as "name [DE]". Anything else,
		// including an unset placeholder text, falls through to the last list. A null country
		// throws, because contains is called on it.
		if(country.contains("[DE]")){
			String[] TITLES_DE = { "Weather (dwd.de)",
					"Niederslag (niederslagsradar)",
					"Temperatur (niederslagsradar)", 
					"Wind (niederslagsradar)" };
			TITLES = TITLES_DE;
		} else if(country.contains("[BE]")){
			String[] TITLES_BE = { "Weer 15:00 (weeronline)",
					"Weer 21:00 (weeronline)",
					"Neerslag (buienradar)", 
					"Wind 15:00 (weeronline)",
					"Wind 21:00 (weeronline)"};
			TITLES = TITLES_BE;
		} else {
			String[] TITLES_NL = { "Weer (KNMI)",
					"Neerslag (KNMI)",
					"Neerslag (buienradar)",
	                "Wind (buienrader)" };
			TITLES = TITLES_NL;
		}
	    return TITLES;
	}
	
	public static String[] getCountrySpecificWeatherMapUrls(String country){
		String[] URLS;
		// Uses the same branch tests as the titles, so the two arrays keep matching lengths: four,
		// five and four entries.
		if(country.contains("[DE]")){
			String[] URLS_DE = {
					"http://www.dwd.de/wundk/wetter/de/Deutschland.jpg",
					"http://www.niederschlagsradar.de/images.aspx?srt=loopvorhersage",
					"http://www.niederschlagsradar.de/data/weerkaarten/ani-temperatuur.gif",
					"http://www.niederschlagsradar.de/data/weerkaarten/ani-wind.gif" };
			URLS = URLS_DE;
		} else if(country.contains("[BE]")){
			String[] URLS_BE = {
					"http://webservice-nl-nl.weeronline.nl/digits_map/Belgi%C3%AB/131/" + dateInUrl("yyyy_MM_dd") + "_m/weather_map/",
					"http://webservice-nl-nl.weeronline.nl/digits_map/Belgi%C3%AB/131/" + dateInUrl("yyyy_MM_dd") + "_a/weather_map/",
					"http://www.buienradar.be/image?type=forecast&fn=buienradarbe-1x1-ani550x512.gif",
					"http://webservice-nl-nl.weeronline.nl/digits_map/Belgi%C3%AB/131/" + dateInUrl("yyyy_MM_dd") + "_m/wind_map/",
					"http://webservice-nl-nl.weeronline.nl/digits_map/Belgi%C3%AB/131/" + dateInUrl("yyyy_MM_dd") + "_a/wind_map/" };
			URLS = URLS_BE;
		} else {
			String[] URLS_NL = { 
					"http://www.knmi.nl/waarschuwingen_en_verwachtingen/images/short_term_vandaag_dag.png",
					"http://www.knmi.nl/neerslagradar/images/meest_recente_radarloop451.gif",
					"http://api.buienradar.nl/image/1.0/RadarMapNL?w=512&h=512",
					"http://www.buienradar.nl/image/?type=weathermap-large&fn=wind.000001.png&extension=png"
	                 };
			URLS = URLS_NL;
		}
		return URLS;
	}
	
	/**
	 * Formats the current date with the given pattern in the default time zone; yyyy_MM_dd gives
	 * year, month and day with zero-padded fields joined by underscores.
	 */
	private static String dateInUrl(String format){	
		DateFormat df = new SimpleDateFormat(format);
		String date = df.format(Calendar.getInstance().getTime());
		
		return date;
	}
}
