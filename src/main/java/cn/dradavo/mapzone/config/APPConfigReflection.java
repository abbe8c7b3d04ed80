/*
 * Loads a JSON feature list from assets and copies its values into static nested classes of
 * APPConfiguration by reflection. reflectionConfig first reads the file, then collects the nested
 * class names, then parses. Each JSON object whose key matches a nested class name is walked, and
 * each key that names a field of that class is assigned the key's value. Every failure appends a
 * line to one shared StringBuilder. A non-empty result is shown in a dialog and makes
 * reflectionConfig return false. The MainMenu array is built into ConfigMenu objects directly
 * rather than by field reflection.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPConfigReflection extends APPConfigUtils {

    //TODO 在工程的src/main/assets目录下，有app_configuration.conf 为功能清单配置文件

    /**
     * assets目录下，配置功能清单的文件名
     */
    public static final String APP_CONFIG = "app_configuration.conf";

    /**
     * 功能清单中，与反射结合使用的类名
     */
    public static final String APP_CONFIG_CLASS = "cn.dradavo.mapzone.config.APPConfiguration";

    /**
     * 静态内部类 名称分隔符
     */
    public static final String CLASS_SIGN = "$";

    /**
     * Holds simple names of APPConfiguration's nested classes. It must be filled before parsing,
     * because the analysis methods use it to decide whether a key opens a nested section.
     */
    public List<String> appConfigStaticClassNameList = null;

    /**
     * Prefix put in front of every failure message shown by reflectionConfig.
     */
    private String errorMessage = "程序启动时功能清单加载失败，错误原因：\n";


    public APPConfigReflection(Context context) {
        this.context = context;
    }


    /**
     * 根据配置文件，反射 APPConfiguration.class 类
     *
     * @return : 反射成功 true，失败 false
     */
    public boolean reflectionConfig() {

        //TODO 记录日志
        MZLog.MZStabilityLog("APPConfigReflection，执行功能清单配置文件");

        //获取assets目录下，功能清单配置文件内容
        String json = getAssetsJson(APP_CONFIG);
        // A null or empty read stops startup configuration here, before any reflection runs.
        if (TextUtils.isEmpty(json)) {
            showDialog(errorMessage + "从assets中读取功能清单文件" + APP_CONFIG + "失败");
            return false;
        }


        //key 获取APPConfiguration中的所有静态内部类名称
        appConfigStaticClassNameList = getAPPConfigurationStaticClassName();
        // With no nested class names, no JSON section could be routed to a class, so this counts
        // as a failure.
        if (appConfigStaticClassNameList == null || appConfigStaticClassNameList.size() == 0) {
            showDialog(errorMessage + "功能清单静态内部类名获取失败！");
            return false;
        }

        // An empty string means every key was handled; otherwise it holds one line per failure.
        String messageStr = reflectionKeyValue(json);
        if (!TextUtils.isEmpty(messageStr)) {
            showDialog(errorMessage + messageStr);
            return false;
        }

        return true;
    }


    /**
     * 根据JSON内容，匹配类名为 APPConfiguration & 子类 中的 key，并将 value 值 赋给 key
     *
     * @param json ： 配置的类名与属性 JSON
     * @return : 解析出现问题，返回错误原因
     */
    private String reflectionKeyValue(String json) {

        // Shared by every recursion level, so errors from all sections end up in one message.
        StringBuilder errorNum = new StringBuilder();

        try {
            //配置文件信息
            JSONObject jsonObject = new JSONObject(json);

            // getString throws when "version" is missing; that exception is caught below and
            // reported. The version chooses the parser: 1002 adds MainMenu handling on top of the
            // 1001 rules.
            String version = jsonObject.getString("version");

            switch (version) {
                case "1001":
                    analysis1001(errorNum, jsonObject, APP_CONFIG_CLASS);
                    break;

                case "1002":
                    analysis1002(errorNum, jsonObject, APP_CONFIG_CLASS);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any lines already collected are kept, and the version message is appended after
            // them.
            return errorNum.append("解析功能清单JSON版本号失败\n").toString();
        }

        return errorNum.toString();
    }


    /**
     * 1002版js匹配
     *
     * @param errorNum    : 记录错误
     * @param jsonObject  : 功能清单js内容
     * @param superKeyStr : 父级key
     * @return : 返回错误信息
     */
    private String analysis1002(StringBuilder errorNum, JSONObject jsonObject, Object superKeyStr) {
        // 获取 jsonObject 的内容
        Iterator its = jsonObject.keys();
        //临时记录key名称
        Object keyNameItem = null;

        //遍历key名称
        while (its.hasNext()) {
            String itsKey = its.next().toString();
            // 如果key中，包含//无法进行反射操作为注释操作，直接过滤掉
            if (itsKey.contains("//")) {
                continue;
            }
            // 如果key为version，为版本号，直接过滤掉
            if (itsKey.equals("version")) {
                continue;
            }


            // 如果key为MainMenu，为模块清单，以模块清单整体作为一个内部类，JSON解析
            if (itsKey.equalsIgnoreCase("MainMenu")) {
                // The array is parsed into menus and assigned to APPConfiguration.MainMenu.list.
                // It is never passed to setValue.
                parseMainMenu(jsonObject);
                continue;
            }


            // 如果key中，包含APPConfiguration中子类名称，按照1001版js匹配处理
            if (null != appConfigStaticClassNameList && appConfigStaticClassNameList.contains(itsKey)) {
                JSONObject childJson = null;
                try {
                    // getJSONObject throws when the value is not an object; that key is then
                    // skipped with nothing appended.
                    childJson = jsonObject.getJSONObject(itsKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                //TODO  将key作为类名传入
                analysis1001(errorNum, childJson, itsKey);
                continue;
            }


            // Any other key is offered to setValue, and its returned value is carried in
            // keyNameItem into the next call.
            keyNameItem = setValue(errorNum, jsonObject, superKeyStr, itsKey, keyNameItem);
        }

        return errorNum.toString();
    }

    /**
     * A failure partway through the array keeps the menus parsed so far. The list is assigned even
     * when empty, so a missing array clears the menu list.
     */
    private List<ConfigMenu> parseMainMenu(JSONObject jsonObject) {
        List<ConfigMenu> list = new ArrayList<ConfigMenu>();
        try {
            JSONArray array = jsonObject.getJSONArray("MainMenu");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = array.getJSONObject(i);
                ConfigMenu menu = parseMenu(json);
                // parseMenu returns null only for a null element.
                if (null == menu) {
                    continue;
                }
                list.add(menu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APPConfiguration.MainMenu.list = list;
        return list;
    }

    private ConfigMenu parseMenu(JSONObject json) {
        ConfigMenu menu = null;
        if (null == json) {
            return null;
        }

        String action = getString(json, "action");
        String title = getString(json, "title");
        // Worked example: {"action":"map"} gives title "map" and isShow false.
        if (TextUtils.isEmpty(title)) {
            title = action;
        }

        boolean isShow = getBoolean(json, "isShow");
        menu = new ConfigMenu(action, title, isShow);

        return menu;
    }

    /**
     * Returns false when the key is missing or getBoolean throws.
     */
    private boolean getBoolean(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns "" when the key is missing or getString throws.
     */
    private String getString(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 1001版本js匹配
     *
     * @param errorNum    : 记录错误
     * @param jsonObject  : 功能清单js内容
     * @param superKeyStr : 父级key
     * @return : 返回错误信息
     */
    private String analysis1001(StringBuilder errorNum, JSONObject jsonObject, String superKeyStr) {

        // 获取 jsonObject 的内容
        Iterator its = jsonObject.keys();
        //临时记录key名称
        Object keyNameItem = null;

        //遍历key名称
        while (its.hasNext()) {
            // Recursion only works one level deep under APPConfiguration. The name list holds only
            // direct nested classes, and setValue builds the class name as APPConfiguration$name.
            String itsKey = its.next().toString();
            // 如果key中，包含//无法进行反射操作为注释操作，直接过滤掉
            if (itsKey.contains("//")) {
                continue;
            }
            // 如果key为version，为版本号，直接过滤掉
            if (itsKey.equals("version")) {
                continue;
            }

            // 如果key中，包含APPConfiguration中子类名称，按照1001版js匹配处理
            if (null != appConfigStaticClassNameList && appConfigStaticClassNameList.contains(itsKey)) {
                JSONObject childJson = null;
                try {
                    childJson = jsonObject.getJSONObject(itsKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As in the 1002 path, a value that is not an object is skipped here.
                    continue;
                }
                //TODO  将key作为类名传入
                analysis1001(errorNum, childJson, itsKey);
                continue;
            }


            //TODO jsonObject 为该key所在的json综合，itsKey为键名，keyNameItem为键值
            keyNameItem = setValue(errorNum, jsonObject, superKeyStr, itsKey, keyNameItem);

        }

        // This is the full shared builder, including errors from other sections; callers here do
        // not use the return value.
        return errorNum.toString();
    }

    /**
     * 设置功能清单属性值
     *
     * @param errorNum      错误信息
     * @param jsonObject    功能清单配置
     * @param superKeyStr   父级key
     * @param itsKey        key
     * @param keyNameSource value
     * @return value
     */
    private Object setValue(StringBuilder errorNum, JSONObject jsonObject, Object superKeyStr, Object itsKey, Object keyNameSource) {
        // A key that is not a declared field of the class named superKeyStr is skipped silently,
        // with no error line.
        boolean isContains = isContainsKey(itsKey, superKeyStr);
        //TODO true，包含在APPConfiguration中
        if (isContains) {
            try {
                //TODO 获取 itsKey 属性的值
                keyNameSource = jsonObject.get((String) itsKey);
            } catch (JSONException e) {
                e.printStackTrace();
                errorNum.append("功能清单，类名 " + superKeyStr
                        + "，" + itsKey + "获取值出错\n");
            }
            //如果属性值，是数组类型，转换数组
            if (keyNameSource instanceof JSONArray) {
                List list = new ArrayList<>();
                JSONArray jsonArray = (JSONArray) keyNameSource;
                boolean hasError = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        list.add(jsonArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasError = true;
                    }
                }
                if (hasError) {
                    errorNum.append("功能清单，类名 " + superKeyStr
                            + "，" + itsKey + "  获取值出错\n");
                }
                keyNameSource = list;
            }
            try {

                //TODO 获取静态内部类的属性
                Field field = Class.forName(APP_CONFIG_CLASS + CLASS_SIGN + superKeyStr)
                        .getDeclaredField((String) itsKey);
                if (null != field) {
                    //TODO 反射赋值
                    // 设置属性为 true 开启反射赋值功能
                    field.setAccessible(true);
                    // Field.set throws IllegalArgumentException when the value does not fit the
                    // field. For example, the Integer from a JSON number cannot go into a String
                    // field, and a List cannot go into an array field. That error is reported
                    // below.
                    field.set(itsKey, keyNameSource);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                errorNum.append("功能清单，类名" + superKeyStr
                        + "，" + itsKey + " 根据类名反射查找静态内部类名失败\n");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                errorNum.append("功能清单，类名 " + superKeyStr
                        + "，" + itsKey + "属性赋值失败\n");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                errorNum.append("功能清单，类名 " + superKeyStr
                        + "，" + itsKey + "属性赋值失败\n");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                errorNum.append("功能清单，类名 " + superKeyStr
                        + "，" + itsKey + "从静态内部类获取属性失败\n");
            }

        }
        return keyNameSource;
    }


    /**
     * 获取 APPConfiguration 中所有静态内部类 名称
     *
     * @return 返回 APPConfiguration 中所有子类组成的list
     */
    private List<String> getAPPConfigurationStaticClassName() {
        // getSimpleName drops the outer class prefix, so APPConfiguration$Sub is listed as "Sub".
        List<String> className = new ArrayList<>();
        try {
            // If the class is not found, an empty list is returned, and reflectionConfig then
            // fails.
            Class<?>[] classes = Class.forName(APP_CONFIG_CLASS).getDeclaredClasses();
            if (classes == null || classes.length == 0) {
                return className;
            }
            for (Class<?> className2 : classes) {
                if (null == className2) {
                    continue;
                }
                className.add(className2.getSimpleName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return className;
    }


    /**
     * 遍历 APPConfiguration 及其子类中属性，是否包含 key
     *
     * @param keyObj : key
     * @return : true，包含在APPConfiguration中，false，不包含
     */
    private boolean isContainsKey(Object keyObj, Object superKey) {
        // 通过类名获取类对象
        try {
            // Reflection runs again for every key. The result is true only when the nested class
            // whose simple name equals superKey declares a field named keyObj.
            Class<?>[] classes = Class.forName(APP_CONFIG_CLASS).getDeclaredClasses();
            if (classes == null || classes.length == 0) {
                return false;
            }
            for (Class<?> classInfo : classes) {
                if (null == classInfo) {
                    continue;
                }
                String childClassNameStr = classInfo.getSimpleName();
                //取出相同类名对象
                if (childClassNameStr.equals(superKey)) {
                    // getDeclaredFields covers only fields declared on that class, not inherited
                    // ones.
                    Field[] fields = classInfo.getDeclaredFields();
                    for (Field field : fields) {
                        String fieldsName = field.getName();
                        if (fieldsName.equals(keyObj)) {
                            return true;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
