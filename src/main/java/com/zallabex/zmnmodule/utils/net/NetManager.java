/*
 * Holds one shared set of request helpers plus a Handler for delivering results. getInstance
 * builds the instance once, using double-checked locking on a volatile field. NetRequest posts all
 * of its listener callbacks through the Handler.
 */
package com.zallabex.zmnmodule.utils.net;

import android.os.Handler;

public class NetManager {

    private static volatile NetManager netManager;
    private Handler requestHandler;
    private UserForRequest userForRequest;
    public ZmnBusinessForRequest businessForRequest;
    private TrackForRequest trackForRequest;

    public static NetManager getInstance() {
        if (netManager == null) {
            synchronized (NetManager.class) {
                if (netManager == null) {
                    netManager = new NetManager();
                }
            }
        }
        return netManager;
    }

    private NetManager() {
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread must have a Looper or construction throws.
        requestHandler = new Handler();
        userForRequest = new UserForRequest();
        businessForRequest = new ZmnBusinessForRequest();

        trackForRequest= new TrackForRequest();
    }

    public Handler getRequestHandler() {
        return requestHandler;
    }

    public UserForRequest getUserForRequest() {
        return userForRequest;
    }

    public ZmnBusinessForRequest getBusinessForRequest() {
        return businessForRequest;
    }

    public TrackForRequest getTrackForRequest() {
        return trackForRequest;
    }
}
