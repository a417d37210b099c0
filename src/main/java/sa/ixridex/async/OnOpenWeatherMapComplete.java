/*
 * Receives a complete weather reading from OpenWeatherMapTask, on the main thread.
 */
package sa.ixridex.async;

import sa.ixridex.model.OWM;

public interface OnOpenWeatherMapComplete {
	void onTaskCompleted(OWM owm);
}
