/*
 * Groups the result of a route lookup: the path points, a second list of marker positions, a list
 * of snippet strings and a status string. It only stores and hands back what it is given. The
 * lists are kept by reference, so changes made through a getter or through the caller's original
 * list show up here too.
 */
package sa.ixridex.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RouteDocument {

String status;
ArrayList<LatLng> latLng;
ArrayList<LatLng> newMarkerlatLng;
ArrayList<String> newMarkerSnippet;

    public ArrayList<String> getNewMarkerSnippet() {
        return newMarkerSnippet;
    }

    public void setNewMarkerSnippet(ArrayList<String> newMarkerSnippet) {
        this.newMarkerSnippet = newMarkerSnippet;
    }

    /**
     * The argument order differs from the field order, with status passed last.
     */
    public RouteDocument(ArrayList<LatLng> latLng, ArrayList<LatLng> newMarkerlatLng,ArrayList<String> newMarkerSnippet, String status) {
        this.latLng = latLng;
        this.newMarkerlatLng = newMarkerlatLng;
        this.newMarkerSnippet = newMarkerSnippet;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public ArrayList<LatLng> getLatLng() {
        return latLng;
    }

    public void setLatLng(ArrayList<LatLng> latLng) {
        this.latLng = latLng;
    }

    public ArrayList<LatLng> getNewMarkerlatLng() {
        return newMarkerlatLng;
    }

    public void setNewMarkerlatLng(ArrayList<LatLng> newMarkerlatLng) {
        this.newMarkerlatLng = newMarkerlatLng;
    }
}
