/*
 * Callback that receives the clicked view, its position and the item's data.
 */
package com.calvira.dradavo.bean;

import android.view.View;

public interface UniItemClickListener<T> {

    void onItemClick(View view, int position, T data);
}
