/*
 * Abstract holder for extra toolbox entries: the constructor calls init so a subclass can fill
 * extraOptions with ToolBoxBean items, and doOption handles the entry chosen by its key id.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.view.View;

import cn.dradavo.mapzone.wiget.ToolBoxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 额外工具
 */
public abstract class ExtraOptions {

    protected List<ToolBoxBean> extraOptions = new ArrayList<>();

    public ExtraOptions() {
        init();
    }

    public abstract void init();

    public abstract void doOption(Context context, String keyId, View view);

    public void addExtraOption(ToolBoxBean toolBoxBean) {
        extraOptions.add(toolBoxBean);
    }

    public void addExtraOptions(List<ToolBoxBean> toolBoxBeanList) {
        extraOptions.addAll(toolBoxBeanList);
    }

    /**
     * Removes only the first entry equal to the argument.
     */
    public void removeExtraOption(ToolBoxBean toolBoxBean) {
        extraOptions.remove(toolBoxBean);
    }

    public List<ToolBoxBean> getExtraOptions() {
        return extraOptions;
    }
}
