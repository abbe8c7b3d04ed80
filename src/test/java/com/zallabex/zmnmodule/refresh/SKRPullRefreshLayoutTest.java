/*
 * Builds an SKRPullRefreshLayout in code around an empty ListView and sets it as a bare Activity's
 * content. It then registers a listener that records each callback and sends a down, move and up
 * gesture straight to the layout. The test checks that exactly one refresh started and no
 * load-more.
 */
package com.zallabex.zmnmodule.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Pulling down the page of a list starts a refresh. */
@RunWith(RobolectricTestRunner.class)
public class SKRPullRefreshLayoutTest {

    @Test
    public void pullDownOverAnEmptyListStartsARefresh() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from code, so it has no attributes from a layout file.
        SKRPullRefreshLayout layout = new SKRPullRefreshLayout(screen);
        // a list without rows takes no height, so the pull lands on the layout itself
        layout.addView(new ListView(screen), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Setting the content view and idling gives the layout a size before the gesture is sent.
        screen.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> started = new ArrayList<>();
        // Both callbacks add to the same list, so the order and number of starts can be checked at
        // once.
        layout.setOnStartListener(new SKRPullRefresh.OnStartListener() {
            public void onStartRefresh(SKRPullRefresh refresh) {
                started.add("refresh");
            }

            public void onStartLoadmore(SKRPullRefresh refresh) {
                started.add("loadmore");
            }
        });
        // Down at y=100, a move to y=400 after 50 ms and up after 100 ms: a 300-pixel pull
        // downward.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Exactly one "refresh" and no "loadmore"; a second start or any load-more makes the lists
        // differ.
        assertEquals(Collections.singletonList("refresh"), started);
    }
}
