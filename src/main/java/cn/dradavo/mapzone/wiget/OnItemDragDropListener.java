package cn.dradavo.mapzone.wiget;

import android.view.View;
import android.widget.ListView;

/**
 * Callbacks for dragging and dropping ListView rows. getDragHandler returns the view id of the
 * row's drag handle.
 */
public interface OnItemDragDropListener {

	/**
	 * Use to indicate the drag handler view of a row view.<br>
	 * directed by the id.<br>
	 */
	int  getDragHandler();
	
	// do the drag behavior of list view item.
	void onItemDrag(ListView listView, View itemView, int position, long id);

	// do the drop behavior of list view item.
	void onItemDrop(ListView listView, View itemView, int position, int dropPosition, long id);
	
}
