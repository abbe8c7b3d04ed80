package com.lorvetec.common.util;

import com.lorvetec.common.formview.bean.Template;

import java.util.List;

/**
 * Both lookups always return null, so callers must handle null.
 */
public class TemplateUtil {

	/**
	 * 模版列表查询未实现，始终返回null
	 * 
	 * @param group 组标识
	 */
	public static List<Template> getTemplateList(String group) {
		return null;
	}

	/**
	 * 模版查询未实现，始终返回null
	 * 
	 * @param group 组标识
	 * @param str 模版标识或模版名称
	 */
	public static Template getTemplate(String group, String str) {
		return null;
	}
}
