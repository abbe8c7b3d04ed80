package cn.dradavo.mapzone.fragment.biz;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Per-table side-form hooks. BusinessManager keeps one per upper-cased table name and falls back
 * to a default instance for tables without their own, so implementations may receive any table
 * name.
 */
public interface ISideFormListen {

    /**
     * 关闭事件
     * @param context
     * @param tableName
     */
    void afterClose(Activity context,  String tableName);

    /**
     * 关闭前触发
     * @param tableName
     * @return
     */
    boolean beforeClose(FragmentActivity context, String tableName);

    /**
     * 是否显示全屏按钮
     * @param tableName
     * @return
     */
    boolean isShowFullScreenBtn(String tableName);

    /**
     * 初始化菜单
     */
    void beforeInitMenu(String tableName, List<String> defaultMenuNameList, final View[][] menuViews);

    /**
     * 桥接的点击菜单事件
     * @param menuName
     * @return
     */
    boolean onMenuListen(Context context, String tableName, String menuName);

    /**
     * 桥接表单中控件的点击事件
     * @param view
     * @return
     */
    boolean onClickListen(String tableName, View view);
}
