/*
 * Holds the data that is serialized to form JSON: a form header with id, name, type, photo flag,
 * version and a views value, plus nested Views, Widgets and Groups classes that describe tabs,
 * their widgets and a widget's grouped fields. DatabaseToJson.saveJson2File turns an instance into
 * JSON with Gson. With default Gson settings the field names become the JSON keys unchanged, so
 * renaming a field changes the JSON a reader receives. The nested classes are static, so each can
 * be created and filled on its own. All state sits in private fields reached through plain getters
 * and setters.
 */
package cn.dradavo.mapzone.bussiness.Databasetojson;

import java.util.ArrayList;
import java.util.List;

/**
 * 表转表单处理
 */

public class DatabaseToJsonBean {
    /**
     * Values for form_type; the two-argument constructor uses the single-page one.
     */
    public static final String FORM_TYPE_SINGLE_PAGE = "single_page";
    public static final String FORM_TYPE_MULTI_PAGE = "multi_page";

    /**
     * form_id : LY
     * form_name : 林业类型图斑
     * form_type : single_page
     * take_photo : true
     * views : [{"widgets":[{"title":"大班面积","type":0,"data_key":"DB_MJ_HM"}],"tab_id":"LY_TAB_1","tab_name":"林业类型制图斑"}]
     * version : 1
     */

    private String form_id;
    private String form_name;
    private String form_type;
    /**
     * take_photo and version are strings, so Gson writes them quoted, as "true" and "1", not as a
     * JSON boolean or number.
     */
    private String take_photo;
    private String version;
    /**
     * Declared as Object so any value can be stored. It starts as an empty ArrayList, so a bean
     * never changed through setViews is written with an empty views array.
     */
    private Object views;


    //利用构造函数生成默认参数的表单项目，
    public DatabaseToJsonBean(String form_id, String form_name) {
        // Defaults are a single page, take_photo true and version 1.
        this(form_id, form_name, DatabaseToJsonBean.FORM_TYPE_SINGLE_PAGE, "true", "1");
    }

    public DatabaseToJsonBean(String form_id, String form_name, String form_type, String take_photo, String version) {
        this.form_id = form_id;
        this.form_name = form_name;
        this.form_type = form_type;
        this.take_photo = take_photo;
        this.version = version;
        // views is non-null after construction; only setViews can make it null, after which
        // default Gson leaves the key out.
        views = new ArrayList<>();
    }

    /**
     * saveJson2File uses this value as the form id it hands to the form manager, and logs it.
     */
    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getForm_name() {
        return form_name;
    }

    public void setForm_name(String form_name) {
        this.form_name = form_name;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public String getTake_photo() {
        return take_photo;
    }

    public void setTake_photo(String take_photo) {
        this.take_photo = take_photo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the Object as stored, so callers must cast it to whatever type was set.
     */
    public Object getViews() {
        return views;
    }

    /**
     * Accepts any object, for example a List of Views; Gson serializes it by its runtime type.
     */
    public void setViews(Object views) {
        this.views = views;
    }

    /**
     * One tab of the form: its widgets plus the tab id and name.
     */
    public static class Views {
        /**
         * widgets : [{"title":"大班面积","type":0,"data_key":"DB_MJ_HM"}]
         * tab_id : LY_TAB_1
         * tab_name : 林业类制图斑
         */

        private List<Widgets> widgets;
        /**
         * tab_id and tab_name are written beside widgets in each view object.
         */
        private String tab_id;
        private String tab_name;

        /**
         * Returns the stored list itself. It stays null until setWidgets is called, and while
         * null, default Gson leaves widgets out.
         */
        public List<Widgets> getWidgets() {
            return widgets;
        }

        public void setWidgets(List<Widgets> widgets) {
            this.widgets = widgets;
        }

        public String getTab_id() {
            return tab_id;
        }

        public void setTab_id(String tab_id) {
            this.tab_id = tab_id;
        }

        public String getTab_name() {
            return tab_name;
        }

        public void setTab_name(String tab_name) {
            this.tab_name = tab_name;
        }

        /**
         * One widget of a tab. The sample above uses only a few fields; the rest stay null unless
         * set, and default Gson leaves null fields out.
         */
        public static class Widgets {

            /**
             * title : 大班面积
             * type : 0
             * data_key : DB_MJ_HM
             */

            private String title;
            /**
             * type is a string here, so it is written quoted even though the sample shows a
             * number.
             */
            private String type;
            private String data_key;
            private String data_key2;
            private String data_key3;
            /**
             * The grouped sub-fields of this widget, serialized under the key group, not groups.
             */
            private List<Groups> group;
            private String style;
            private String srid;
            private String state;
            private String init_state;
            private String on_value;
            private String off_value;
            private String save_format;
            private String show_format;
            /**
             * max_len, decimal_digits and count are ints, so unlike the string fields they are
             * always written, as 0 when never set.
             */
            private int max_len;
            private int decimal_digits;
            private String hint;
            private String build_suggestion;
            private String height;
            private String show_title;
            private String range;
            private String unit;
            private String dictionary_key;
            private int count;
            private String content;

            //bg_color : 模块背景色，text_color：文字颜色，text_size：文字大小，content：模块内容
            private String bg_color;
            private String text_color;
            private String text_size;

            public String getBuild_suggestion() {
                return build_suggestion;
            }

            public void setBuild_suggestion(String build_suggestion) {
                this.build_suggestion = build_suggestion;
            }

            public String getHint() {
                return hint;
            }

            public void setHint(String hint) {
                this.hint = hint;
            }

            public String getStyle() {
                return style;
            }

            public void setStyle(String style) {
                this.style = style;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Null until set, because no constructor fills the group list.
             */
            public List<Groups> getGroup() {
                return group;
            }

            public void setGroup(List<Groups> group) {
                this.group = group;
            }

            public String getData_key() {
                return data_key;
            }

            public void setData_key(String data_key) {
                this.data_key = data_key;
            }

            public String getData_key2() {
                return data_key2;
            }

            public void setData_key2(String data_key2) {
                this.data_key2 = data_key2;
            }

            public String getSrid() {
                return srid;
            }

            public void setSrid(String srid) {
                this.srid = srid;
            }

            public String getData_key3() {
               return data_key3;
            }

            public void setData_key3(String data_key3) {
                this.data_key3 = data_key3;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getSave_format() {
                return save_format;
            }

            public void setSave_format(String save_format) {
                this.save_format = save_format;
            }

            public String getShow_format() {
                return show_format;
            }

            public void setShow_format(String show_format) {
                this.show_format = show_format;
            }

            /**
             * Returns 0 both when the value was never set and when zero was set, so the two cases
             * cannot be told apart.
             */
            public int getMax_len() {
                return max_len;
            }

            public void setMax_len(int max_len) {
                this.max_len = max_len;
            }

            public int getDecimal_digits() {
                return decimal_digits;
            }

            public void setDecimal_digits(int decimal_digits) {
                this.decimal_digits = decimal_digits;
            }

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public String getShow_title() {
                return show_title;
            }

            public void setShow_title(String show_title) {
                this.show_title = show_title;
            }

            public String getRange() {
                return range;
            }

            public void setRange(String range) {
                this.range = range;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public String getInit_state() {
                return init_state;
            }

            public void setInit_state(String init_state) {
                this.init_state = init_state;
            }

            public String getOn_value() {
                return on_value;
            }

            public void setOn_value(String on_value) {
                this.on_value = on_value;
            }

            public String getOff_value() {
                return off_value;
            }

            public void setOff_value(String off_value) {
                this.off_value = off_value;
            }

            public String getDictionary_key() {
                return dictionary_key;
            }

            public void setDictionary_key(String dictionary_key) {
                this.dictionary_key = dictionary_key;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getBg_color() {
                return bg_color;
            }

            public void setBg_color(String bg_color) {
                this.bg_color = bg_color;
            }

            public String getText_color() {
                return text_color;
            }

            public void setText_color(String text_color) {
                this.text_color = text_color;
            }

            public String getText_size() {
                return text_size;
            }

            public void setText_size(String text_size) {
                this.text_size = text_size;
            }


            /**
             * One entry of a widget's group list, holding a data key, a dictionary key and a
             * title, as in the sample in its comment.
             */
            public static class Groups {
                /**
                 * data_key : DBDL
                 * dictionary_key : DICT_DB_DL
                 * title : 地类
                 */

                private String data_key;
                private String dictionary_key;
                private String title;

                public String getData_key() {
                    return data_key;
                }

                public void setData_key(String data_key) {
                    this.data_key = data_key;
                }

                public String getDictionary_key() {
                    return dictionary_key;
                }

                public void setDictionary_key(String dictionary_key) {
                    this.dictionary_key = dictionary_key;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }
        }
    }


}
