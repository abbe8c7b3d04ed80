/*
 * One attachment: an id, and a thumbnail request sized by a Point whose Bitmap arrives through a
 * callback instead of a return value.
 */
package com.lorvetec.common.formview.bean;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.calvira.dradavo.listen.UniCallBack;

public interface IAdjunct {

    String getAdjunctId();

    void getThumbnail(Point size, UniCallBack<Bitmap> back);
}
