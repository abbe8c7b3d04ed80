/*
 * Decides which sidebar form fragments get created. One eagerly built instance holds an optional
 * UIBusiness. Each create method asks that factory first and falls back to the fragment's own
 * createInstance when the factory is unset or returns null. isDynamicForm uses a global flag and
 * the table name to decide whether dynamic forms apply.
 */
package cn.dradavo.mapzone.bussiness;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.DeailsSidebarFormFragment;
import cn.dradavo.mapzone.fragment.SidebarFormFragment;

public class UIManager {
    private static UIManager instance = new UIManager();
    private UIBusiness uiBusiness;

    public static UIManager getInstance() {
        return instance;
    }

    public UIBusiness getUiBusiness() {
        return uiBusiness;
    }

    public void setUiBusiness(UIBusiness uiBusiness) {
        this.uiBusiness = uiBusiness;
    }


    /**
     * The custom factory gets every argument, and the fallback uses the same extraPath and
     * fragment_id.
     */
    public SidebarFormFragment createSidebarFormFragment(String mzBusType, String tableName, String extraPath, int fragment_id) {
        SidebarFormFragment result = null;
        if (uiBusiness != null) {
            result = uiBusiness.createSidebarFormFragment(mzBusType, tableName, extraPath, fragment_id);
        }
        if (result == null) {
            result = SidebarFormFragment.createInstance(mzBusType, tableName, extraPath, fragment_id);
        }
        return result;
    }

    /**
     * The fallback targets R.id.fl_layout_sidebar_form regardless of fragment_id.
     */
    public SidebarFormFragment createSidebarFormFragment(String mzBusType, String tableName, int fragment_id) {
        SidebarFormFragment result = null;
        if (uiBusiness != null) {
            result = uiBusiness.createSidebarFormFragment(mzBusType, tableName, fragment_id);
        }
        if (result == null) {
            result = SidebarFormFragment.createInstance(mzBusType, tableName, R.id.fl_layout_sidebar_form);
        }
        return result;
    }

    /**
     * False whenever Constances.IS_USE_DYNAMIC_FORMS is off; otherwise true only for the point,
     * polyline and polygon tables compared case-insensitively, so "surveycloud_point_t" qualifies.
     * tableName must be non-null once the flag is on.
     */
    public static boolean isDynamicForm (String tableName) {
        if (!Constances.IS_USE_DYNAMIC_FORMS) {
            return false;
        }

        boolean result = false;
        // 点、线、面表启用动态表单
        String upperCase = tableName.toUpperCase();
        result = "SURVEYCLOUD_POINT_T".equals(upperCase);
        if (result) {
            return true;
        }
        result = "SURVEYCLOUD_POLYLINE_T".equals(upperCase);
        if (result) {
            return true;
        }
        result = "SURVEYCLOUD_POLYGON_T".equals(upperCase);
        if (result) {
            return true;
        }

        return result;
    }

    public DeailsSidebarFormFragment createDetailsSidebarFormFragment(String mzBusType, String tableName, String extraPath, int fragment_id) {
        DeailsSidebarFormFragment result = null;
        if (uiBusiness != null) {
            result = uiBusiness.createDetailsSidebarFormFragment(mzBusType, tableName, extraPath, fragment_id);
        }
        if (result == null) {
            result = DeailsSidebarFormFragment.createInstance(mzBusType, tableName, extraPath, fragment_id);
        }
        return result;
    }
    /**
     * As with the three-argument sidebar method, the default details fragment targets
     * R.id.fl_layout_sidebar_form regardless of fragment_id.
     */
    public DeailsSidebarFormFragment createDetailsSidebarFormFragment(String mzBusType, String tableName, int fragment_id) {
        DeailsSidebarFormFragment result = null;
        if (uiBusiness != null) {
            result = uiBusiness.createDetailsSidebarFormFragment(mzBusType, tableName, fragment_id);
        }
        if (result == null) {
            result = DeailsSidebarFormFragment.createInstance(mzBusType, tableName, R.id.fl_layout_sidebar_form);
        }
        return result;
    }
}
