/*
 * Maps a numeric cell type code to the matching cell view, passing the context and, for most
 * views, the view id.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;

public class CellViewFactory {

	public static MzCellView createCellView(Context context, int type, int viewId) {
		MzCellView cellView = null;
		switch (type) {
			case 0:
				cellView = new MzEditView(context, viewId);
				break;
			case 1:
				cellView = new MzMultiLineEditView(context, viewId);
				break;
			case 2:
				cellView = new MzNumberView(context, viewId);
				break;
			// Type 3 reuses the number view of type 2 but passes its code on through
			// setNumberType.
			case 3:
				cellView = new MzNumberView(context, viewId);
				((MzNumberView) cellView).setNumberType(type);
				break;
			case 4:
				cellView = new MzSwitchView(context, viewId);
				break;
			case 5:
				cellView = new MzSingleSelectionView(context, viewId);
				break;
			case 6:
				cellView = new MzMultipleChoiceView(context, viewId);
				break;
			case 7:
				cellView = new MzGPSView(context, viewId);
				break;
			// Types 8 and 10 share a date view with no date type set, while 11 passes its code
			// through setDateType.
			case 8:
			case 10:
				cellView = new MzDateView(context, viewId);
				break;
			case 11:
				cellView = new MzDateView(context, viewId);
				((MzDateView) cellView).setDateType(type);
				break;
			// These views are built from the context alone, so viewId is not used.
			case 12:
				cellView = new MzSplitLineView(context);
				break;
			case 13:
				cellView = new MzLabelView(context);
				break;
			case 14:
				cellView = new MzPhotoView(context);
				break;
			case 15:
				cellView = new MzGroupCellView(context, viewId);
				break;
			case 18:
				cellView = new MzAdjunctCellView(context, viewId);
				break;
			case 100:
				cellView = new MzCreateFieldView(context);
				break;
			case 101:
				cellView = new SelectTemplateView(context, viewId);
				break;
			case 102:
				cellView = new DynamicSplitBar(context);
				break;
			// Any other code, such as 9, 16 or 17, leaves the result null, which callers must
			// handle.
			default:
				break;
		}
		return cellView;
	}
}
