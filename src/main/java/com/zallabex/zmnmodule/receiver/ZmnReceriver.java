/*
 * Passes each received broadcast on to its registered listeners without reading the intent, so
 * every action it is registered for counts as a connection change.
 */
package com.zallabex.zmnmodule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallabex.zmnmodule.helper.server_status.ConnectionChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the network change broadcasts it is registered for and tells each listener added.
 */
public class ZmnReceriver extends BroadcastReceiver {
    private final List<ConnectionChangedListener> listeners = new ArrayList<>();

    public void addConnectionChangedListener(ConnectionChangedListener listener) {
        // Null listeners and ones already added (by equals) are ignored, so each listener is
        // called once per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Iterates over a copy, so a listener that adds another one during the call does not cause
        // a ConcurrentModificationException.
        for (ConnectionChangedListener listener : new ArrayList<>(listeners)) {
            listener.onConnectionChanged(context);
        }
    }
}
