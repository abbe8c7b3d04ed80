/*
 * Builds a screen on MzTitleBarActivity and checks what the base does with it. The screen sets a
 * layout, a title and two menu buttons that record their labels when pressed. The test checks the
 * title text and that the layout sits alone inside the base's content container. It also checks
 * that the menu bar lists the buttons in reverse order of adding, that clicking one runs only its
 * own listener, and that the back button finishes the screen.
 */
package com.calvira.dradavo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.activity.UtilApplcation;
import com.calvira.dradavo.listen.MzOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen built on the title-bar base: its title, its content under the bar, its menu buttons
 * and the back button that closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class MzTitleBarActivityTest {

    /**
     * Public and static so Robolectric can create it through its no-argument constructor; an inner
     * class would not have one.
     */
    public static class LayerSettingScreen extends MzTitleBarActivity {
        /**
         * Labels of pressed menus, in press order.
         */
        final List<String> pressed = new ArrayList<>();

        @Override
        protected void onCreate_try(Bundle savedInstanceState) {
            super.onCreate_try(savedInstanceState);
            // view_top_toast is used only as some layout to place; the test finds
            // view_toast_content inside the content container, which shows the layout goes under
            // the bar rather than replacing it.
            setContentView(R.layout.view_top_toast);
            setTitle("图层设置");
            // The listeners override onClick_try, the method MzOnClickListener calls on a click.
            addMenuButton("保存", new MzOnClickListener() {
                @Override
                public void onClick_try(View view) {
                    pressed.add("保存");
                }
            });
            addMenuButton("重置", new MzOnClickListener() {
                @Override
                public void onClick_try(View view) {
                    pressed.add("重置");
                }
            });
        }
    }

    @Test
    public void titleBarScreenShowsTitleContentAndMenusAndClosesOnBack() {
        // setup() runs the screen through create, start and resume, so its views exist.
        LayerSettingScreen screen = Robolectric.buildActivity(LayerSettingScreen.class).setup().get();

        assertEquals("图层设置", ((TextView) screen.findViewById(R.id.tv_title_base_activity)).getText().toString());
        ViewGroup content = screen.findViewById(R.id.content_view_activity_base);
        // The layout set by setContentView is the only child the container gets.
        assertEquals(1, content.getChildCount());
        assertTrue(content.findViewById(R.id.view_toast_content) != null);

        // Menus are laid out last-added first.
        ViewGroup menuBar = screen.findViewById(R.id.menu_bar_activity_base);
        // Two calls to addMenuButton give two children; 重置, added second, is at index 0.
        assertEquals(2, menuBar.getChildCount());
        assertEquals("重置", ((TextView) menuBar.getChildAt(0)).getText().toString());
        assertEquals("保存", ((TextView) menuBar.getChildAt(1)).getText().toString());
        // getMenuView finds a button by its label; the list then holds only 保存, so 重置's listener
        // did not run.
        screen.getMenuView("保存").performClick();
        assertEquals("[保存]", screen.pressed.toString());

        // tool_bar_back is the base's back button.
        screen.findViewById(R.id.tool_bar_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
