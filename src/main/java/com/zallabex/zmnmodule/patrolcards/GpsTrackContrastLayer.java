package com.zallabex.zmnmodule.patrolcards;

/**
 * The map layer that sets the card's track beside the phone's GPS track (the main screen only
 * keeps a field of it).
 */
public class GpsTrackContrastLayer {
}
