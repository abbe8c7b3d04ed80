package cn.dradavo.mapzone.gpsstatus;

/**
 * State of the location source, posted on the EventBus by the track service and read by the GNSS
 * status bars. Codes: 1 GNSS off, 21 searching, 22 GNSS fix, 23 network fix, 31 network fix not
 * recorded, 32 fix too coarse for the track, 34 GNSS fix recorded in the track.
 */
public class GpsMessageEvent {
    public int eventCode;

    public GpsMessageEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
