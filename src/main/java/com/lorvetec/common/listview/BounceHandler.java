/*
 * Decides whether a child view can be pulled or dragged.
 */
package com.lorvetec.common.listview;

import android.view.View;

public interface BounceHandler {
    boolean canChildPull(View view);

    boolean canChildDrag(View view);
}
