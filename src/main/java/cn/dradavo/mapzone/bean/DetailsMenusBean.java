/*
 * Describes one auxiliary menu entry of a details view by id, name and image resource id. The
 * constructors store a null name as an empty string, and both shorter constructors use id 1.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

/**
 * 详情的辅助菜单
 */
public class DetailsMenusBean {

    private int id;
    private String menuName;
    private int menuImgResourceId;

    public DetailsMenusBean() {
        this(1, "", 0);
    }

    public DetailsMenusBean(String menuName, int imgResourceId) {
        this(1, menuName, imgResourceId);
    }


    public DetailsMenusBean(int id, String menuName, int imgResourceId) {
        this.id = id;
        this.menuName = menuName == null ? "" : menuName;
        menuImgResourceId = imgResourceId;
    }


    public int getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuImgResourceId() {
        return menuImgResourceId;
    }

    public void setMenuImgResourceId(int menuImgResourceId) {
        this.menuImgResourceId = menuImgResourceId;
    }


    public boolean isEmpty() {
        // An entry is empty only when it has no name and no positive image id. For example, name
        // "" with image 0 is empty, but name "" with image 5 is not. TextUtils.isEmpty also treats
        // a null name, which setMenuName allows, as empty.
        return TextUtils.isEmpty(menuName) && menuImgResourceId <= 0;
    }

}
