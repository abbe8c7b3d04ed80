/*
 * Turns '#'-separated rule lines into ValueRule objects and back. parseRuleStr reads one line of
 * the form [table-]field#type#content#handling#message, and getLines reads such lines from a UTF-8
 * file. parseDefaultConfig registers the parsed rules in the ValueRuleManager. The JSON helpers
 * store rules as their toString lines and parse them again under a given table.
 */
package com.draderio.mapzone.mzform.valuerule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 值验证规则工具类
 * 产生值验证规则实例的工厂类
 */
public class ValueRuleUtil {
	public static final String splitChar = "#";
	public static final String VALUE_RULE_CONFIG_NAME = "字段检查规则.";
	public static final String RuleTypeUnique = "UV";
	public static final String RuleTypeRegEx = "RE";
	public static final String RuleTypeMinMax = "MM";
	public static final String RuleTypeExpression = "EX";
	public static final String RuleTypeEnum = "EN";
	
	/**
	 * 解析规则字符串，并生成一个值验证规则对象
	 * @param ruleStr 规则字符串
	 * @return 返回一个值验证规则对象
	 */
	public static ValueRule parseRuleStr(String ruleStr)
	{
		ValueRule vr = null;
		//65# 正则# [\u4e00-\u9fa5]{1,5}# 是#
		//65# 唯一# #否
		//65# 枚举# 100，200# 是#
		//52# 值域# [1, 50| ( 100, 200]#
		//53# 唯一#
		String[] words = ruleStr.split(splitChar);
		// split drops trailing empty pieces. For example, Name#唯一# has two pieces and gives null,
		// while Name#唯一# # keeps a blank content.
		if(words.length < 3) return null;
		String tableName = "";
		String fieldName = "";
		String tmpFieldName = words[0].trim();
		// roads-Name gives table roads and field Name. Name- splits into one piece and is kept
		// whole as the field name. Without a dash the table stays empty.
		if(tmpFieldName.contains("-"))
		{
			String[] words2 = tmpFieldName.split("-");
			if(words2.length > 1)
			{
				tableName = words2[0];
				fieldName = words2[1];
			}
			else
			{
				fieldName = tmpFieldName;
			}
		}
		else
		{
			fieldName = tmpFieldName;
		}
		int ruleType = -1;
		// Accepts either the two-letter code, upper-cased first so mm works, or the type name that
		// getTypeName writes. Anything else leaves -1, and the method returns null.
		String rully = words[1].trim().toUpperCase();
		switch (rully)
		{
		case RuleTypeMinMax:
		case "值域":
			ruleType = 0;
			break;
		case RuleTypeEnum:
		case "枚举":
			ruleType = 2;
			break;
		case RuleTypeRegEx:
		case "正则":
			ruleType = 6;
			break;
		case RuleTypeUnique:
		case "唯一":
			ruleType = 8;
			break;
		case RuleTypeExpression:
		case "表达式":
			ruleType = 4;
			break;
		default:
			break;
		}
		String ruleContent = words[2].trim();
		// Without a fourth piece, failures are MANDATORY_SAVING; a blank or unrecognised fourth
		// piece becomes DO_NOT_SAVE.
		int handleType = ValueRule.MANDATORY_SAVING;
		if(words.length > 3)
		{
			String hetStr = words[3].trim();
			handleType = getErrorType(hetStr);
		}
		String errorMessage = words.length > 4 ? words[4].trim() : "";
		
		// The constructors parse the content now, so an interval without a comma or an invalid
		// regex throws out of this method.
		switch (ruleType)
		{
			case 0:
			case 1:
				vr = new RuleMinMax(tableName, fieldName, ruleContent, errorMessage, handleType);
				break;
			case 2:
			case 3:
				vr = new RuleEnum(tableName, fieldName, ruleContent, errorMessage, handleType);
				break;
			case 4:
			case 5:
				vr = new RuleExpression(tableName, fieldName, ruleContent, errorMessage, handleType);
				break;
			case 6:
			case 7:
				vr = new RuleRegEx(tableName, fieldName, ruleContent, errorMessage, handleType);
				break;
			case 8:
			case 9:
				vr = new UniqueValueRule(tableName, fieldName, ruleContent, errorMessage, handleType);
				break;
		}
		return vr;
	}
	
	/**
	 * 根据存储的编码范畴，获取相应的常量
	 * @param hetStr 规则定义的错误处理方式
	 * @return 由ValueRule的常量组成的相应值
	 * @see ValueRule#MANDATORY_SAVING
	 * @see ValueRule#DO_NOT_SAVE
	 * @see ValueRule#ORDINARY_SAVE
	 */
	private static int getErrorType(String hetStr) {
		int handleErrorType;
		switch (hetStr)
		{
		case "是":
		case "强制保存":
		case "MS":
			handleErrorType = ValueRule.MANDATORY_SAVING;
			break;
		case "否":
		case "不可保存":
		case "DNS":
			handleErrorType = ValueRule.DO_NOT_SAVE;
			break;
		case "正常保存":
		case "OS":
			handleErrorType = ValueRule.ORDINARY_SAVE;
			break;
		default:
			handleErrorType = ValueRule.DO_NOT_SAVE;
			break;
		}
		return handleErrorType;
	}

	public static void parseDefaultConfig(String fileName)
	{
		ValueRuleManager manager = ValueRuleManager.getInstance();
		ArrayList<String> lines = getLines(fileName);

		for (String line : lines) {
			ValueRule vr = parseRuleStr(line);
			if (vr != null) {
				// The false that addValueRule returns for rules without a table name is ignored,
				// so such lines are dropped.
				manager.addValueRule(vr);
			}
		}
	}

	/**
	 * 加载配置文件，并存储此配置文件的字符串（仅保存代码）
	 * <p>忽略无效的配置。无效的配置包括："/"开始的行  "*"开始的行  空白行
	 * @param fileName 需要被加载的文件名
	 * @return 返回一个存有相应的代码行的集合
	 */
	public static ArrayList<String> getLines(String fileName) {
		ArrayList<String> lines = new ArrayList<String>();
		InputStreamReader isr = null;
		// Errors are only logged, and the lines read before the error are returned, so a missing
		// file yields an empty list.
		try {
			isr = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if(!line.isEmpty() && !line.startsWith("/") && !line.startsWith("*"))
				{
					lines.add(line);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/**
	 * 将规则集合转换为JSONArray对象
	 * @param vrs 规则集合
	 * @return 返回一个JSONArray对象，包含规则的定义字符串
	 * @see ValueRule#toString()
	 */
	public static JSONArray rulesToJSONArray(List<ValueRule> vrs) {
		JSONArray records = new JSONArray();
		for (ValueRule vr : vrs) {
			records.put(vr.toString());
		}
		return records;
	}

	/**
	 * 根据JSONArray转换为ValueRule的集合
	 * 
	 * @param jsonArray 规则定义字符串数组
	 * @param tableName 规则所属的表名
	 * @return 返回ValueRule集合
	 */
	public static List<ValueRule> jsonArray2Rules(JSONArray jsonArray, String tableName) {
		List<ValueRule> rules = new ArrayList<ValueRule>();
		try {
			ValueRule rule = null;
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				// Unparsable entries, such as a ValueRuleGroup line with its empty type name, are
				// skipped. A JSONException ends the loop and returns the rules read so far.
				rule = ValueRuleUtil.parseRuleStr(jsonArray.getString(i));
				//跳过无法解析的规则
				if (rule == null)
					continue;
				// The given table replaces any table prefix in the stored line.
				rule.setTableName(tableName);
				rules.add(rule);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rules;
	}

}
