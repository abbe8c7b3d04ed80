/*
 * Callback that reports a clicked item of type T with its position.
 */
package com.zallabex.zmnmodule.adapter;

public interface OnRecyclerItemClicklistener<T> {
    void onItemClick(T t, int position);
}
