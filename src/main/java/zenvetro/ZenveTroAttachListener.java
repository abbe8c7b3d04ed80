/*
 * Receives the action and projectData from a successful reply.
 */
package zenvetro;

import java.io.IOException;

public interface ZenveTroAttachListener {
    void onNetAttachListener(String action, String projectData) throws IOException;
}
