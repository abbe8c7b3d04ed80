/*
 * Adds a two-argument response callback that carries the server status code along with the reply
 * text.
 */
package com.zallabex.zmnmodule.utils.net;

import zenvetro.ZenveTroListener;

public interface ZenveTroExpandListener extends ZenveTroListener {

    void onActionResponse(String tokenCode, String jsonData);


}
