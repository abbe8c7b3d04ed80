/*
 * Callback through which an android Location update is handed to a listener.
 */
package com.zallabex.zmnmodule.helper.map_status;

import android.location.Location;

public interface OnLocationChangedListener {
    void onLocationChangedListener(Location location);
}
