package com.lorvetec.common.listview;

import android.view.View;

/**
 * A child may be pulled down when it is scrolled to its top, dragged up when scrolled to its end.
 */
public class NormalBounceHandler implements BounceHandler {
    @Override
    public boolean canChildPull(View view) {
        return view != null && !view.canScrollVertically(-1);
    }

    @Override
    public boolean canChildDrag(View view) {
        return view != null && !view.canScrollVertically(1);
    }
}
