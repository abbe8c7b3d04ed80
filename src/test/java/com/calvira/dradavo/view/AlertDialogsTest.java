/*
 * Exercises AlertDialogs.showDialog through its layout ids. showConfirm opens a confirm dialog
 * whose listener adds the id of each tapped button to clicks. The tests tap buttons and check
 * which ids arrive and whether the dialog is still open. As the text assertions show, the fourth
 * argument labels the cancel button and the fifth labels the confirm button.
 */
package com.calvira.dradavo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.activity.UtilApplcation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Confirm dialogs built through AlertDialogs: the buttons reach the caller's listener, cancel closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class AlertDialogsTest {

    /**
     * Filled in tap order, so each index tells which tap produced an id; every test instance
     * starts with it empty.
     */
    private final List<Integer> clicks = new ArrayList<>();

    private AlertDialog showConfirm(Activity activity) {
        return AlertDialogs.showDialog(activity, "删除图层", "确定删除图层“样地”吗？", "不删", "删除",
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View btn, Dialog dialog) {
                        clicks.add(btn.getId());
                    }
                });
    }

    @Test
    public void confirmDialogShowsItsTextsAndPassesButtonsToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = showConfirm(activity);

        assertTrue(dialog.isShowing());
        assertEquals("删除图层", ((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString());
        assertEquals("确定删除图层“样地”吗？", ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        TextView sure = dialog.findViewById(R.id.dialog_sure);
        TextView cancel = dialog.findViewById(R.id.dialog_cancel);
        assertEquals("删除", sure.getText().toString());
        assertEquals("不删", cancel.getText().toString());

        // The confirm button is handed to the listener and leaves closing to it.
        sure.performClick();
        assertEquals(1, clicks.size());
        assertEquals(R.id.dialog_sure, (int) clicks.get(0));
        assertTrue(dialog.isShowing());

        // Cancel is also reported, then the dialog closes.
        cancel.performClick();
        assertEquals(2, clicks.size());
        assertEquals(R.id.dialog_cancel, (int) clicks.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondTapOnTheSameButtonWithinHalfASecondIsDropped() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = showConfirm(activity);
        TextView sure = dialog.findViewById(R.id.dialog_sure);

        sure.performClick();
        // 100 ms on the system clock is inside the half second, so this tap must not reach the
        // listener.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        sure.performClick();
        assertEquals(1, clicks.size());

        // Both the Robolectric clock and the real clock move past half a second, so the third tap
        // counts whichever clock the dialog's tap guard reads.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        Thread.sleep(600);
        sure.performClick();
        assertEquals(2, clicks.size());
    }
}
