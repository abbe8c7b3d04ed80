package cn.dradavo.mapzone.listen.event;

/**
 * Posted on the EventBus when a tool panel closes; the code tells which tool (6 and 7 measuring,
 * 8 coordinate location).
 */
public class ToolCloseEvent {
    public int eventCode;

    public ToolCloseEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
