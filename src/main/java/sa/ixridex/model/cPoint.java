package sa.ixridex.model;

/**
 * Point of a cPolygon; Utils puts the latitude in x and the longitude in y.
 */
public class cPoint {

	/**
	 * Final fields, so a point never changes once it is built.
	 */
	public final float x;
	public final float y;

	public cPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
