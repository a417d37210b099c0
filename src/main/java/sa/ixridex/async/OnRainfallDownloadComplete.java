/*
 * Receives the location back from RainfallDownloadTask, with or without its forecast.
 */
package sa.ixridex.async;

import sa.ixridex.model.Locatie;

public interface OnRainfallDownloadComplete {
	void onTaskCompleted(Locatie locatie);
}
