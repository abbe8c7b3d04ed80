/*
 * Process-wide registry mapping ids to form business objects: FormBusiness by struct id and
 * IDynamicFormBusiness by form id, plus a default of each, a default fill-rules actuator and one
 * DictionaryBusiness. Ids are upper-cased both when registering and when looking up, so matching
 * ignores case, and a lookup that finds no entry, or finds null, returns the matching default. The
 * deprecated overloads taking IFormBusiness wrap it in CompaFormBusiness, so both kinds are stored
 * as FormBusiness.
 */
package com.lorvetec.common.formview.business;

import com.lorvetec.common.bean.IFillRulesActuator;

import java.util.HashMap;

/**
 * 表单业务管理类.
 *
 * <pre>
 *     若表单根据不同的数据文件做了较个性化的业务处理（如属性填充规则），
 *     那么在使用同一份属性表结构、不同的业务数据文件场景中，只需要将业务类进行注册即可。
 * </pre>
 */
public class FormBusinessManager {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static FormBusinessManager instance = new FormBusinessManager();
    /**
     * Keys are upper-cased struct ids; a null id is kept as a null key, which HashMap allows.
     */
    private HashMap<String, FormBusiness> businessMap = new HashMap<>();
    // 默认表单业务类
    private FormBusiness defaultFormBusiness;

    // 属性填充规则执行器（默认规则，设置为null表示不使用）
    private IFillRulesActuator defaultFillRulesActuator;


    private HashMap<String, IDynamicFormBusiness> dynamicFormBusinessMap = new HashMap<>();
    // 默认动态表单业务类
    private IDynamicFormBusiness defaultDynamicFormBusiness;

    // 字典界面业务数据类
    private DictionaryBusiness dictionaryBusiness;

    private FormBusinessManager() {
    }

    public static FormBusinessManager getInstance() {
        return instance;
    }

    public IDynamicFormBusiness getDefaultDynamicFormBusiness() {
        return defaultDynamicFormBusiness;
    }

    /**
     * 根据数据结构ID，获取表属性管理业务类
     *
     * @param structId
     *         数据结构ID
     * @return 查找到对应业务类返回结果，否则返回默认
     */
    public FormBusiness getFormBusinessById(String structId) {
        // Example: registering "abc" stores "ABC", so looking up "Abc" finds it; an unregistered
        // id returns defaultFormBusiness, which may itself be null.
        if (structId != null) {
            structId = structId.toUpperCase();
        }

        FormBusiness business = businessMap.get(structId);
        if (business != null) {
            return business;
        }

        return defaultFormBusiness;
    }

    /**
     * 注册表属性管理类
     *
     * @deprecated 请使用{@link #registerFormBusiness(String, FormBusiness)}}
     */
    @Deprecated
    public void registerFormBusiness(String structId, IFormBusiness business) {
        if (structId != null) {
            structId = structId.toUpperCase();
        }

        // A null business is ignored here and any earlier entry for the id stays, whereas the
        // FormBusiness overload stores null, which then makes lookups fall back to the default.
        if (business != null) {
            businessMap.put(structId, new CompaFormBusiness(business));
        }
    }

    /**
     * 注册表属性管理类
     *
     * @param structId
     *         数据结构ID
     * @param business
     *         表属性管理类
     */
    public void registerFormBusiness(String structId, FormBusiness business) {
        if (structId != null) {
            structId = structId.toUpperCase();
        }

        businessMap.put(structId, business);
    }

    /**
     * 设置默认属性填充规则执行器
     *
     * @param defaultFillRulesActuator
     *         规则执行器
     */
    public void setDefaultFillRulesActuator(IFillRulesActuator defaultFillRulesActuator) {
        this.defaultFillRulesActuator = defaultFillRulesActuator;
    }

    public IFillRulesActuator getDefaultFillRulesActuator() {
        return defaultFillRulesActuator;
    }

    /**
     * 设置默认的表属性管理类
     *
     * @param defaultFormBusiness
     *         表属性管理类
     *
     * @deprecated 请使用{@link #setDefaultFormBusiness(FormBusiness)}}
     */
    @Deprecated
    public void setDefaultFormBusiness(IFormBusiness defaultFormBusiness) {
        // null is ignored and the previous default kept, whereas the FormBusiness overload below
        // clears the default when given null.
        if (defaultFormBusiness != null) {
            this.defaultFormBusiness = new CompaFormBusiness(defaultFormBusiness);
        }
    }

    public void setDefaultFormBusiness(FormBusiness defaultFormBusiness) {
        this.defaultFormBusiness = defaultFormBusiness;
    }

    public void setDefaultDynamicFormBusiness(IDynamicFormBusiness defaultDynamicFormBusiness) {
        this.defaultDynamicFormBusiness = defaultDynamicFormBusiness;
    }


    /**
     * 根据formId注册对应的动态表单类
     *
     * @param formId
     *         表id
     * @param business
     *         动态表单类
     */
    public void registerDynamicFormBusiness(String formId, IDynamicFormBusiness business) {
        if (formId != null) {
            formId = formId.toUpperCase();
        }
        // A later registration for the same id, in any case, replaces the earlier one.
        dynamicFormBusinessMap.put(formId, business);
    }

    /**
     * 根据formId获取对应的动态表单类
     *
     * @param formId
     *         表id
     * @return 返回对应表注册的动态表单类
     */
    public IDynamicFormBusiness getDynamicFormBusinessById(String formId) {
        if (formId != null) {
            formId = formId.toUpperCase();
        }
        // Falls back to defaultDynamicFormBusiness when no entry exists or the stored entry is
        // null.
        IDynamicFormBusiness business = dynamicFormBusinessMap.get(formId);
        if (business != null) {
            return business;
        } else {
            return defaultDynamicFormBusiness;
        }
    }


    /**
     * 设置字典界面业务类
     */
    public void setDictionaryBusiness(DictionaryBusiness dictionaryBusiness) {
        this.dictionaryBusiness = dictionaryBusiness;
    }

    /**
     * 获取字典界面业务类
     */
    public DictionaryBusiness getDictionaryBusiness() {
        return dictionaryBusiness;
    }


}
