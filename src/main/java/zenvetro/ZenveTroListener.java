/*
 * Receives successful action data or a failure message text.
 */
package zenvetro;

import java.io.IOException;

public interface ZenveTroListener {
    void onActionResponse(String data) throws IOException;
    void onFailure(String data);
}
