package main.cn.dradavo.mapzone.map_controls.mapbox.exceptions;

/**
 * Thrown when there is a problem with the offline database.
 */
public class OfflineDatabaseException extends Exception {

	/**
	 * The message is kept as the exception's detail text.
	 */
	public OfflineDatabaseException(String message) {
		super(message);
	}

}
