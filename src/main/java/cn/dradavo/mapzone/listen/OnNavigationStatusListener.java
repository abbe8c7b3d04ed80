/*
 * Listener whose one method receives whether navigation is now active.
 */
package cn.dradavo.mapzone.listen;

/**
 * 当导航状态变化时执行
 */
public interface OnNavigationStatusListener {
    void onStatus(boolean isNavigation);
}
