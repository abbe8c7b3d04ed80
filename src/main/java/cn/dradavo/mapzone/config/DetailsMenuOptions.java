/*
 * Abstract holder for a details menu's entries: the constructor calls init, where a subclass fills
 * detailsMenusBeanList through the add methods, and doMenusOption handles a chosen entry.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.view.View;

import cn.dradavo.mapzone.bean.DetailsMenusBean;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailsMenuOptions {

    protected List<DetailsMenusBean> detailsMenusBeanList = new ArrayList<>();

    /**
     * init runs before any subclass field initializers or constructor body, so it can rely only on
     * this class's list.
     */
    public DetailsMenuOptions() {
        init();
    }

    public abstract void init();

    public abstract void doMenusOption(Context context, String menuOptionKey, View currentMenus, int checkPosition);

    public void addDetailsMenuOption(DetailsMenusBean detailsMenusBean) {
        detailsMenusBeanList.add(detailsMenusBean);
    }

    public void addDetailsMenuOption(List<DetailsMenusBean> detailsMenusBeanListIn) {
        detailsMenusBeanList.addAll(detailsMenusBeanListIn);
    }

    public void removeDetailsMenuOption(DetailsMenusBean detailsMenusBean) {
        detailsMenusBeanList.remove(detailsMenusBean);
    }

    public List<DetailsMenusBean> getDetailsMenusBeanList() {
        return detailsMenusBeanList;
    }
}
