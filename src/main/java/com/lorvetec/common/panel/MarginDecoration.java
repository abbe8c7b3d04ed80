/*
 * Gives every RecyclerView item a 16 dp left and 8 dp top offset, converted to pixels once at
 * construction, with no right or bottom offset.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.util.Utils;

public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int HMargin;
    private int VMargin;

    public MarginDecoration(Context context) {
        HMargin = Utils.dpToPx(context, 16);
        VMargin = Utils.dpToPx(context, 8);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(HMargin, VMargin, 0, 0);
    }
}
