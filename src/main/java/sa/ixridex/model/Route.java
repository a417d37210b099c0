/*
 * Value object for a stored route, passed between screens as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, with the midpoint as two
 * doubles, so the two methods must change together. The five-argument constructor leaves id at 0,
 * as used for a route not yet stored; the six-argument one adds the database id.
 */
package sa.ixridex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stored route: its length in metres, travel mode, bearing from start to destination in degrees
 * and the midpoint used for the weather.
 */
public class Route implements Parcelable {

	private int id;
	private String name;
	private float distance;
	private String mode;
	private float bearing;
	private LatLng midPoint;

	public Route(int id, String name, float distance, String mode, float bearing, LatLng midPoint) {
		this(name, distance, mode, bearing, midPoint);
		this.id = id;
	}

	public Route(String name, float distance, String mode, float bearing, LatLng midPoint) {
		this.name = name;
		this.distance = distance;
		this.mode = mode;
		this.bearing = bearing;
		this.midPoint = midPoint;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getDistance() {
		return distance;
	}

	public String getMode() {
		return mode;
	}

	public float getBearing() {
		return bearing;
	}

	// The way back points the opposite way: half a turn from the bearing.
	public float getBearingReverse() {
		// With a stored bearing from 0 to 360 the result lies from -180 to 180: 90 gives -90, 270
		// gives 90, and 0 gives -180.
		return bearing >= 0 ? bearing - 180 : bearing + 180;
	}

	public LatLng getMidPoint() {
		return midPoint;
	}

	protected Route(Parcel in) {
		id = in.readInt();
		name = in.readString();
		distance = in.readFloat();
		mode = in.readString();
		bearing = in.readFloat();
		midPoint = new LatLng(in.readDouble(), in.readDouble());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeFloat(distance);
		dest.writeString(mode);
		dest.writeFloat(bearing);
		// midPoint must be set before parcelling, because its fields are read directly here.
		dest.writeDouble(midPoint.latitude);
		dest.writeDouble(midPoint.longitude);
	}

	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
		@Override
		public Route createFromParcel(Parcel in) {
			return new Route(in);
		}

		@Override
		public Route[] newArray(int size) {
			return new Route[size];
		}
	};
}
