package sa.ixridex.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A location on a route, its distance from the route start in metres and its downloaded rain
 * forecast (null until the download succeeded).
 */
public class Locatie {

	/**
	 * Built either as a stored route point or as a point carrying a rain list.
	 */
	private int id;
	private int positionOnRoute;
	private String name;
	private LatLng latLng;
	/**
	 * Whole metres from the route start.
	 */
	private int distance;
	private ArrayList<Rainfall> neerslags;

	public Locatie(int id, int positionOnRoute, String name, LatLng latLng, int distance) {
		this.id = id;
		this.positionOnRoute = positionOnRoute;
		this.name = name;
		this.latLng = latLng;
		this.distance = distance;
	}

	/**
	 * Locations built this way have no LatLng and position 0.
	 */
	public Locatie(int id, String name, ArrayList<Rainfall> neerslags, int distance) {
		this.id = id;
		this.name = name;
		this.neerslags = neerslags;
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public int getPositionOnRoute() {
		return positionOnRoute;
	}

	public String getName() {
		return name;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public int getDistance() {
		return distance;
	}

	public ArrayList<Rainfall> getNeerslags() {
		return neerslags;
	}

	public void setNeerslags(ArrayList<Rainfall> neerslags) {
		this.neerslags = neerslags;
	}
}
