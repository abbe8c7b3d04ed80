/*
 * Handles taps on the map-editing toolbar and tells buttons apart only by their label text. The
 * freehand, GNSS stream, file import and screen-center buttons become the single highlighted
 * button tracked in lastView. The point and line buffer buttons only open the buffer-area screen
 * and leave the highlight alone. Sketch subcommands go to the SketchTool taken from
 * MainPageStateBiz or passed in, and clear removes the highlight.
 */
package cn.dradavo.mapzone.listen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.NewImportShapeAcvity;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

public class MapEditListen {

	/**
	 * Button texts must match these labels exactly, since the handler compares with equals; the
	 * center-point label contains a line break.
	 */
	public static final String FREEHANDPOINT = "手绘";
	public static final String GNSSSTREAMPOINT = "轨迹";
	public static final String FILE = "文件";
	public static final String SCREEN_CENTER_POINT = "中心\n落点";
	public static final String POINT_BUFFER = "点缓冲";
	public static final String LINE_BUFFER = "线缓冲";
	public static final String POLYGON_BUFFER = "面缓冲";

	private ImageTextView lastView;
	private final SketchTool sketchTool;

	private MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			// Tapping the already highlighted button does nothing, so its subcommand is not
			// started again.
			if (lastView == v) {
				return;
			}
			ImageTextView view = (ImageTextView) v;
			String text = view.getText();

			if (text.equals(FREEHANDPOINT)) {
				// The new button is highlighted before the previous one is released, and only then
				// is lastView replaced.
				view.setSelected(true);
				sketchTool.doSubCommand("CommandFreehandPoint");

				if (lastView != null) {
					 lastView.setSelected(false);
				}
				lastView = view;
			} else if (text.equals(GNSSSTREAMPOINT)) {
				// On either failed check the handler returns early and keeps the previous
				// highlight. No GNSS shows a dialog, while a failed background-location check
				// returns silently. The cast needs the button's context to be an Activity.
				boolean CanCollectGPSPoint = sketchTool.canCollectGPSPoint();
				if (!CanCollectGPSPoint) {
					AlertDialogs.getInstance().showCustomViewDialog(v.getContext(), "没有GNSS信号，请检查是否打开GNSS!");
					return;
				}

				boolean backgroundLocation = Utils.isBackgroundLocation((Activity) v.getContext());
				if (!backgroundLocation) {
					return;
				}

				view.setSelected(true);
				sketchTool.doSubCommand("CommandGPSStreamPoint");

				if (lastView != null) {
					 lastView.setSelected(false);
				}
				lastView = view;
			} else if (text.equals(FILE)) {
				view.setSelected(true);
				// The import screen is started from the main activity held by MainPageStateBiz,
				// not from the button's own context.
				BaseMainActivity activity = MainPageStateBiz.getInstance().getActivity();
				Intent importIntent = new Intent(activity, NewImportShapeAcvity.class);
				activity.startActivity(importIntent);

				if (lastView != null) {
					lastView.setSelected(false);
				}
				lastView = view;
			} else if (text.equals(POINT_BUFFER)) {
				// Passes 0 for a point buffer and 1 for a line buffer.
				MainPageStateBiz.getInstance().showCreateBufferArea(0);
			} else if (text.equals(LINE_BUFFER)) {
				MainPageStateBiz.getInstance().showCreateBufferArea(1);
			} else if (text.equals(SCREEN_CENTER_POINT)) {
				// Only moves the highlight; this branch issues no sketch subcommand.
				view.setSelected(true);
				if (lastView != null) {
					 lastView.setSelected(false);
				}
				lastView = view;
			}
		}
	};

	public MzOnClickListener getOnClickListener() {
		return onClickListener;
	}

	public MapEditListen() {
		// Takes the shared SketchTool from the MainPageStateBiz singleton.
		sketchTool = MainPageStateBiz.getInstance().getSketchTool();
	}
	
	public MapEditListen(SketchTool sketchTool) {
		this.sketchTool=sketchTool;
	}

	/**
	 * lastView is reset, so a later click on that same button is handled again.
	 */
	public void clear() {
		if (lastView != null) {
			lastView.setSelected(false);
		}
		lastView = null;
	}
}
