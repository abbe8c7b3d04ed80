/*
 * Routes gestures to a PlotMap: single taps and scrolls are forwarded as they are, and pinch zoom
 * sets the map scale relative to the scale captured when the pinch began. The other gesture
 * callbacks do nothing.
 */
package com.draderio.mapzone.sampletree;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MapGestureListener implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
    private PlotMap plotMap;
    private double startScale;


    public MapGestureListener(PlotMap plotMap)
    {
        this.plotMap = plotMap;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        plotMap.onSingleTapUp(e);
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Only the latest event and the distance moved since the previous scroll callback are
        // passed on; the first event of the gesture is dropped.
        plotMap.onScroll(e2, distanceX, distanceY);
        return false;
    }


    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e)
    {

    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e)
    {
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleFactor = detector.getScaleFactor();
        // Because onScale returns false, the detector keeps measuring against the span at pinch
        // start, so scaleFactor is cumulative for the gesture; with startScale 2 and fingers
        // spread to 1.5 times, the map scale becomes 3.
        plotMap.setMapScale(startScale * scaleFactor);
        return false;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning true lets the pinch proceed, and the captured scale is the base for every
        // onScale of this gesture.
        startScale = plotMap.getMapScale();
        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
}
