/*
 * Receives a response split into version prefix and body, or failure text.
 */
package zenvetro;

public interface MapzoneNetListener {
	void onResponse(String version, String data);
    void onFailure(String data);
}
