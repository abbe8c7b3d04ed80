package cn.dradavo.mapzone.listen.event;

/**
 * Posted by the history track list: code 1 shows or hides the track at checkedPosition, code 0
 * exports the chosen tracks.
 */
public class TrackRecordEvent {
    public int eventCode;
    public int checkedPosition;
    public boolean isShow;

    public TrackRecordEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
