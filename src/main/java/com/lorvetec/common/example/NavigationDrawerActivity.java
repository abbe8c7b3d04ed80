/*
 * Shows a layout with a navigation drawer; doClick opens the drawer, and back closes an open
 * drawer before leaving the screen.
 */
package com.lorvetec.common.example;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

public class NavigationDrawerActivity extends MzTitleBarActivity {

    private DrawerLayout drawer;
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    // 左侧菜单打开时，返回键先关闭菜单
    @Override
    public void onBackPressed() {
        // Back first closes an open start-side drawer; the default back handling runs only when
        // the drawer is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Has a click-handler signature with a View parameter; it opens the left drawer through the
     * view stored in onCreate_try.
     */
    public void doClick(View view){
        drawer.openDrawer(Gravity.LEFT);
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
