/*
 * Renders the recorded-track history list and drives two modes chosen by the inherited state
 * field: when state is 0 each row's checkbox toggles whether that track is drawn on the map,
 * otherwise taps build a multi-selection for export. Map visibility lives in isShow, keyed by list
 * position and seeded from the activity's map of shown overlays, which is keyed by track creation
 * time. Toggles and export requests go out as TrackRecordEvent posts on the default EventBus
 * rather than as direct calls. exportSelect first checks for GPX files already written for the
 * selected tracks and asks before overwriting.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.TrackRecordActivity;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.event.TrackRecordEvent;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Map visibility flag per list position; a position never put reads as false.
 */
public class HistoryTrackAdapter extends MListAdapter<TrackBean> {

	// 标识哪些轨迹展示在地图上
	public SparseBooleanArray isShow;

	private final String TAG = "HistoryTrackAdapter";

	public HistoryTrackAdapter(Context context, List<TrackBean> data) {
		super(context, data);

		initSelected();

		hasMore = false;
		customItemListenStatusSelect = true;
	}

	/**
	 * A row is marked shown when any key of the shown-overlay map equals its track creation time.
	 * With no map, every position stays false.
	 */
	private void initSelected() {
		isShow = new SparseBooleanArray();

		HashMap<String, HistoryTrackOverlayLayer> m = TrackRecordActivity.getShowHistoryTrackList();

		if (m == null) {
			return;
		}

		for (int i = 0; i < data.size(); i++) {
			TrackBean trackBean = data.get(i);

			boolean haveShow = false;
			for (String key : m.keySet()) {
				if (key.equals(trackBean.getTrackCreateTime())) {
					haveShow = true;
					break;
				}
			}

			isShow.put(i, haveShow);
		}

	}

	class ViewHolder {
		// 轨迹名称
		TextView track_name_tv;

		CheckBox cbShow;
	}

	@Override
	protected View getMyView(int checkedPosition, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_track, parent, false);

			viewHolder.track_name_tv = (TextView) convertView.findViewById(R.id.track_name_tv);
			viewHolder.cbShow = (CheckBox) convertView.findViewById(R.id.mlist_item_cbshow);
			viewHolder.cbShow.setVisibility(View.VISIBLE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TrackBean TrackBean = data.get(checkedPosition);

		// Three lines per row: formatted start time, formatted end time and mileage text from
		// TrackManager.
		String strName = "  开始 " + tranDateFormat(TrackBean.getStartTime()) + //
				"\n  结束 " + tranDateFormat(TrackBean.getEndTime()) + //
				"\n  里程 " + TrackManager.getInstance().getTrackDistanceStr(TrackBean.getTrackDistance());

		viewHolder.track_name_tv.setText(strName);

		// In any state other than 0 the checkbox is hidden, so the recycled row carries no stale
		// tick.
		if (state == 0) {
			viewHolder.cbShow.setVisibility(View.VISIBLE);
			viewHolder.cbShow.setChecked(isShow.get(checkedPosition));
		} else {
			viewHolder.cbShow.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	protected void onMClick(View view, int checkedPosition) {

	}

	@Override
	protected void onMContainerClick(View view, int checkedPosition) {
		// Flips the flag and posts event type 1 with the position and new flag, so the listener
		// can add or remove that track's overlay.
		if (state == 0) {
			boolean bo = !isShow.get(checkedPosition);
			isShow.put(checkedPosition, bo);

			TrackRecordEvent event = new TrackRecordEvent(1);
			event.checkedPosition = checkedPosition;
			event.isShow = bo;
			EventBus.getDefault().post(event);

		} else {
			// 选中时,如果选中的任务是正在记录的任务,不能执行删除,因为正在写入
			TrackBean TrackBean = data.get(checkedPosition);

			String currenTrackName = TrackManager.getInstance().getCurrentTrackName();

			// The track being recorded, matched by creation time against the current track name,
			// cannot be selected; the message says it can be neither exported nor deleted.
			if (TrackBean != null && currenTrackName != null && TrackBean.getTrackCreateTime().equals(currenTrackName)) {
				AlertDialogs.getInstance().showCustomViewDialog(context, "正在记录的轨迹无法导出或者删除。");
				return;
			}

			// Tapping a selected row removes its key entirely instead of storing false, so
			// selectIndex.size() counts only selected rows.
			if (!selectIndex.get(checkedPosition)) {
				selectIndex.put(checkedPosition, true);
			} else {
				selectIndex.delete(checkedPosition);
			}

			notifyDataSetChanged();
		}
	}

	// * 导出状态标记 1，文件已存在，等待确认是否覆盖；0，取消覆盖；-1，检查状态；
	private int feasibleCheck = -1;

	private void checkExportExists() {
		feasibleCheck = -1;
		if (selectIndex.size() == 0) {
			AlertDialogs.getInstance().showCustomViewDialog(context, "请先选择要导出的文件。");
			return;
		}

		MZLog.MZStabilityLog(TAG + "，执行导出历史轨迹");

		// 验证用户是否选择了已经存在了轨迹数据
		for (int i = 0; i < selectIndex.size(); i++) {

			TrackBean TrackBean = data.get(selectIndex.keyAt(i));
			String currenTrackName = TrackBean.getTrackCreateTime();

			// The file name is the track creation time plus ".gpx", in the GPX folder under the
			// app's folder on external storage.
			String gpxPath = Environment.getExternalStorageDirectory() + "/" + Constances.app_name + "/" + "GPX/";
			File gpxFile = new File(gpxPath);

			if (gpxFile.exists()) {
				String filePathAndName = gpxPath + currenTrackName + ".gpx";
				gpxFile = new File(filePathAndName);
				if (gpxFile.exists()) {
					// 文件存在，询问是否覆盖
					feasibleCheck = 1;
					AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "已经导出过是否导出覆盖", false,
							new AlertDialogs.DialogOnClickListener() {
								@Override
								public void onClickListener_try(View view, Dialog dialog) {
									dialog.dismiss();
									if (view.getId() == R.id.dialog_cancel) {// 取消
										feasibleCheck = 0;
									} else {// 确定
										// Event type 0 asks the listener to run the export, and
										// the selection is cleared afterwards.
										TrackRecordEvent event = new TrackRecordEvent(0);
										EventBus.getDefault().post(event);

										clearSelect();
										notifyDataSetChanged();
									}
								}
							});
					break;
				}
			}
		}
		// The dialog answers later, so this runs right after it is shown. A value of 1 here leaves
		// the export to the dialog's confirm button; only when no file existed is the export
		// posted at once.
		if (feasibleCheck == -1) {
			TrackRecordEvent event = new TrackRecordEvent(0);
			EventBus.getDefault().post(event);
		}
	}

	public void exportSelect() {
		checkExportExists();
	}

	// 格式化时间的方法，无法解析时显示当前时间
	private String tranDateFormat(String startTime) {
		long timeLong = 0;

		if (TextUtils.isEmpty(startTime) || startTime.equals("0")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
			Date date = new Date();
			return sdf.format(date);
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		if (startTime.contains("-")) {
			// 修改时间格式,兼容以前创建的轨迹
			formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		}
		try {
			timeLong = formatter.parse(startTime).getTime();
			// The same formatter is switched to the display pattern, so parse and output share one
			// object.
			formatter.applyPattern("yyyy年MM月dd日HH:mm:ss");
			return formatter.format(timeLong);
		} catch (ParseException e) {
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date date = new Date();
		return sdf.format(date);
	}

}
