/*
 * Stand-in for Google Maps' LatLng (play-services is not served): a latitude/longitude pair in
 * degrees, as android-maps-utils reads it.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given; the real LatLng clamps latitude to ±90 and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
