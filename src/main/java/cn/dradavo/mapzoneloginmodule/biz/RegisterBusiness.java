package cn.dradavo.mapzoneloginmodule.biz;

import cn.dradavo.mapzoneloginmodule.RegisterActivity;
import cn.dradavo.mapzoneloginmodule.util.Builder;

/**
 * A program's hooks into the register screen: its own layout, its views, a check before the
 * request and extra request fields.
 */
public interface RegisterBusiness {
    int getRegisterLayoutId();

    void onInitView(RegisterActivity activity);

    boolean beforeRegister(RegisterActivity activity);

    void onAddRegisterParams(Builder builder);
}
