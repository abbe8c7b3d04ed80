package cn.dradavo.mapzone.zq;

import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;

/**
 * Posted by the region filter popups: code 1 a region was chosen, 2 a level title was clicked.
 */
public class ZQFilterEvent {
    private final int eventCode;
    private final ADBean adBean;

    public ZQFilterEvent(int eventCode, ADBean adBean) {
        this.eventCode = eventCode;
        this.adBean = adBean;
    }

    public int getEventCode() {
        return eventCode;
    }

    public ADBean getAdBean() {
        return adBean;
    }
}
