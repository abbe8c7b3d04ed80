/*
 * Android Handler that calls refreshAll on the stored MapControl and logs it when a message with
 * what == 1 arrives; other message codes are ignored.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.os.Handler;
import android.os.Message;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;

public class InvalidateMapControlHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			GISLog.sysLog("", "Refresh Track InvalidateMapControlHandler-handleMessage.");
			mapControl.refreshAll();
		}
	}

	private final MapControl mapControl;
	
	public InvalidateMapControlHandler(MapControl mapControl)
	{
		super();
		this.mapControl = mapControl;
	}

}
