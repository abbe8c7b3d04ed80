/*
 * Draws the index labels in a column that splits the view height evenly, and maps each touch to
 * the label under the finger. onTouchEvent stores the picked index in choose so onDraw paints it
 * red, then tells the optional listener: start on down, changed when a move reaches a new label,
 * end on up or cancel.
 */
package com.lorvetec.common.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index at the side of the contacts list: touching a letter tells the listener.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangeListener {
        void onTouchingLetterChanged(String s);

        void onTouchingStart(String s);

        void onTouchingEnd(String s);
    }

    private List<String> navigators = new ArrayList<>();
    private OnTouchingLetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Highlighted label index, -1 while no touch is in progress; the move case compares against it
     * so repeated moves within one label report nothing.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNavigators(List<String> navigators) {
        this.navigators = navigators == null ? new ArrayList<String>() : navigators;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = navigators.size();
        if (size == 0) {
            return;
        }
        // Each label gets an equal slice with its baseline a quarter slice above the slice bottom,
        // e.g. height 260 with 26 labels gives slices of 10 and a first baseline at 7.5.
        float itemHeight = (float) getHeight() / size;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            canvas.drawText(navigators.get(i), getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = navigators.size();
        // With no labels there is nothing to pick, and a zero height gives no slices, so the event
        // goes to default handling.
        if (size == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        // Maps finger y to a slice, e.g. y 95 on height 260 with 26 labels gives 9; drags above or
        // below the view clamp to the first or last label.
        int index = (int) (event.getY() / getHeight() * size);
        if (index < 0) {
            index = 0;
        } else if (index >= size) {
            index = size - 1;
        }
        String letter = navigators.get(index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                choose = index;
                if (listener != null) {
                    listener.onTouchingStart(letter);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (listener != null) {
                    listener.onTouchingEnd(letter);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
