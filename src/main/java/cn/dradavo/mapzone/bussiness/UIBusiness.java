/*
 * Factory hooks a host can give UIManager for building sidebar and details-sidebar form fragments;
 * returning null lets UIManager use the default fragment classes instead.
 */
package cn.dradavo.mapzone.bussiness;

import cn.dradavo.mapzone.fragment.DeailsSidebarFormFragment;
import cn.dradavo.mapzone.fragment.SidebarFormFragment;

public interface UIBusiness {

    SidebarFormFragment createSidebarFormFragment(String businessObjType, String formName, String extraPath, int idLayout);

    SidebarFormFragment createSidebarFormFragment(String businessObjType, String formName, int idLayout);

    DeailsSidebarFormFragment createDetailsSidebarFormFragment(String businessObjType, String formName, String extraPath, int idLayout);
    DeailsSidebarFormFragment createDetailsSidebarFormFragment(String businessObjType, String formName, int idLayout);
}
