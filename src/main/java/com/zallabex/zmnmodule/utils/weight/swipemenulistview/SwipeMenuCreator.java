/*
 * Callback interface that fills in the SwipeMenu passed to create.
 */
package com.zallabex.zmnmodule.utils.weight.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
