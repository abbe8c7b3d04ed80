/*
 * Callback contract for the bottom toolbar: one method handles a tagged button click, and the
 * others report sketch-tool and custom-tool states from the current map selection.
 */
package cn.dradavo.mapzone.fragment.biz;

import android.view.View;

import cn.dradavo.mapzone.fragment.SelectToolFragment;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;

public interface IButtonToolListen {

    /**
     * 处理底部图标按钮点击
     */
    boolean onClick(View view, String menuTag);

    /**
     * 获取绘制工具按钮状态
     */
    boolean getSketchToolState(List<MapSelectedObject> selectedObjects, boolean[] mSelectToolbarStateArray);

    boolean getCustomToolState(List<MapSelectedObject> selectedObjects, String toolTag, SelectToolFragment.MenuBean bean);

}
