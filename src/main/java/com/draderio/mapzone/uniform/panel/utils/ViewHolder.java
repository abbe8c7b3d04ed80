/*
 * Finds child views by id and caches them in a SparseArray kept as the parent's tag, so repeated
 * requests for an id that was found skip findViewById; the parent's tag must be unset or this
 * cache.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    @SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
	
}
