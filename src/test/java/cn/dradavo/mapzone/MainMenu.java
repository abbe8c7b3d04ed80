package cn.dradavo.mapzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.dradavo.mapzone.activity.MoreSettingsActivity;

/**
 * The main map screen's menu (菜单) as a user works it: an item of its pop-up list, and 我的 with
 * its tool box. The screen below a started one is paused and stopped, as on a device.
 */
public final class MainMenu {
    private MainMenu() {
    }

    /** Presses 菜单 and the pop-up's item; returns the screen that the item starts (or null). */
    public static Intent pick(Activity main, String item) {
        main.findViewById(R.id.fl_menu_main_activity).performClick();
        idle();
        click(popupList(), item);
        return next(main);
    }

    /** 菜单 → 我的; the main screen goes to the back. */
    public static ActivityController<MoreSettingsActivity> my(ActivityController<? extends Activity> main) {
        Intent intent = pick(main.get(), "我的");
        main.pause().stop();
        return Robolectric.buildActivity(MoreSettingsActivity.class, intent).setup();
    }

    /** 菜单 → 我的 → a tool that closes 我的 and works on the map screen, which comes back to the front. */
    public static void myMapTool(ActivityController<? extends Activity> main, String name) {
        ActivityController<MoreSettingsActivity> my = my(main);
        if (tool(my.get(), name) != null || !my.get().isFinishing()) {
            throw new AssertionError(name + " did not go back to the map");
        }
        my.pause().stop().destroy();
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Presses the tool of 我的's tool box that shows the name; returns the screen it starts (or null). */
    public static Intent tool(MoreSettingsActivity my, String name) {
        click(my.findViewById(R.id.gv_tool_box_more_activity), name);
        return next(my);
    }

    /** The latest screen that the activity started (the system's permission requests aside). */
    public static Intent next(Activity activity) {
        Intent next = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                next = i;
            }
        }
        return next;
    }

    /** The list of the pop-up menu shown. */
    public static ListView popupList() {
        return shown(R.id.lv_listadapter_popup);
    }

    /** The view with the id that a window (the screen, a pop-up, a dialog) shows. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        throw new AssertionError("nothing shown with id " + id);
    }

    /** Presses the row of the list that shows the text. */
    public static void click(AbsListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (ViewTree.texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
