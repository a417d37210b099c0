package sa.ixridex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon of one or more contours. contains() uses the even-odd rule over the sides of all
 * contours, so a contour lying inside another one is a hole in it.
 */
public class cPolygon {

	private final List<List<cPoint>> contours;

	private cPolygon(List<List<cPoint>> contours) {
		this.contours = contours;
	}

	/**
	 * Builder is a method name here as well as a class name.
	 */
	public static Builder Builder() {
		return new Builder();
	}

	public boolean contains(cPoint point) {
		boolean inside = false;
		for (List<cPoint> contour : contours) {
			// each contour is closed: its last vertex joins the first
			for (int i = 0, j = contour.size() - 1; i < contour.size(); j = i++) {
				cPoint a = contour.get(i);
				cPoint b = contour.get(j);
				// Tests whether the side crosses the horizontal line through the point. The strict
				// ">" counts a vertex on that line once. The division runs only when a.y and b.y
				// differ.
				if ((a.y > point.y) != (b.y > point.y)
						&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	public static class Builder {

		private final List<List<cPoint>> contours = new ArrayList<List<cPoint>>();
		private List<cPoint> contour = new ArrayList<cPoint>();

		/**
		 * Appends to the current contour. Two calls without close() join both lists into one
		 * contour.
		 */
		public Builder addVertexList(List<cPoint> vertices) {
			contour.addAll(vertices);
			return this;
		}

		/**
		 * Ends the current contour; vertices added after this start the next one.
		 */
		public Builder close() {
			if (!contour.isEmpty()) {
				contours.add(contour);
				contour = new ArrayList<cPoint>();
			}
			return this;
		}

		public cPolygon build() {
			// Closes the last contour. An empty contour is dropped, and a polygon without contours
			// contains no point.
			close();
			return new cPolygon(contours);
		}
	}
}
