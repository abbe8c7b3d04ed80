package main.cn.dradavo.mapzone.map_controls.mapbox.exceptions;

/**
 * When a required attribute is missing / invalid.
 */
public class MissingAttributeException extends Exception {

	/**
	 * The message is kept as the exception's detail text.
	 */
	public MissingAttributeException(String message) {
		super(message);
	}

}
