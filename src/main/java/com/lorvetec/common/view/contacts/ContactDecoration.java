/*
 * Item decoration that turns 40dp and 8dp into pixel heights and prepares a gray fill paint. It
 * keeps the item list passed to setItems. nextIsSplitItem reports whether the next item's first
 * initial character differs from the current one. Its getItemOffsets and onDrawOver overrides
 * leave their output unchanged.
 */
package com.lorvetec.common.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.dictionary.DictionaryItem;

import java.util.List;

public class ContactDecoration extends RecyclerView.ItemDecoration {

    private final int titleHeight;
    private final int splitHeight;
    private Paint splitPaint;
    private final SparseArray<Object> titleItem;
    private List<DictionaryItem> items;


    public ContactDecoration(Context context){
        // Converts dp to pixels. At density 2.0 this gives 80 and 16 px; the cast truncates any
        // fraction.
        titleHeight = (int)(40 * context.getResources().getDisplayMetrics().density);
        splitHeight = (int)(8 * context.getResources().getDisplayMetrics().density);
        titleItem = new SparseArray<Object>();
        splitPaint = new Paint();
        splitPaint.setColor(0xff999999);
        splitPaint.setStyle(Paint.Style.FILL);
        splitPaint.setAntiAlias(true);
    }

    /**
     * position + 1 must be a valid index, so this cannot be called for the last item.
     */
    private boolean nextIsSplitItem(int position){
        return items.get(position).getInitialStr().charAt(0) != items.get(position + 1).getInitialStr().charAt(0);
    }

    public void setItems(List<DictionaryItem> items){
        this.items = items;
        // Clearing titleItem drops entries gathered for the previous list.
        this.titleItem.clear();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }
}
