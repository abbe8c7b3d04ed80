/*
 * Represents one dictionary entry with id, code, display name and parent id; the constructors fill
 * empty fields from the others, so code and getId are non-empty whenever any of id, code or name
 * is given. The lowercased initial string is built lazily and cached, and it drives the natural
 * ordering that Dictionary.sortByInitial uses. Equality and hashing go by the resolved id.
 */
package com.lorvetec.common.dictionary;

import android.text.TextUtils;

import com.lorvetec.common.util.ChineseCharacterHelper;

/**
 * <字典项>
 */

public class DictionaryItem implements Comparable<DictionaryItem> {

    private String id;

    private String code;

    /**
     * 父 Id
     */
    private String parentId;

    /**
     * 标注缓存字符串
     */
    private String initialStr;
    private String name;
    private Object tag;

    public DictionaryItem(String id, String name) {
        this(id, id, name, "");
    }

    /**
     * code 和 id 保持一致
     *
     * @param id   不为空则 id 是 id只值，如果 id 为空值，代表 id 也是 code 值
     * @param name 名称
     * @param pid  父 id
     */
    public DictionaryItem(String id, String name, String pid) {
        this(id, id, name, pid);
    }

    public DictionaryItem(String id, String code, String name, String pid) {
        // The order of the fallbacks matters: id and name first copy code, then an empty code
        // takes name, and a non-empty id overrides that. E.g. ("", "", "Beijing", null) gives code
        // "Beijing" while id stays empty, so getId falls back to code.
        this.id = TextUtils.isEmpty(id) ? code : id;
        this.code = code;
        this.name = TextUtils.isEmpty(name) ? code : name;
        this.parentId = pid;
        if (TextUtils.isEmpty(this.code)) {
            // code 为空时，用名称或 id 代替
            if (!TextUtils.isEmpty(this.name)) {
                this.code = this.name;
            }
            if (!TextUtils.isEmpty(this.id)) {
                this.code = this.id;
            }
        }
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return toString();
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(this.name) ? this.code : this.name;
    }

    /**
     * 获取 首字母全字符标注
     *
     * @return 名称的拼音首字母小写字符串，便于排序
     */
    public String getInitialStr() {
        if (null == this.initialStr) {
            // Computed once on first use; name has no setter, so the cached value stays valid.
            initialStr = ChineseCharacterHelper.getAllFirstLetter(this.name).toLowerCase();
        }
        return this.initialStr;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public int compareTo(DictionaryItem other) {
        // 挑选第一个字首字母顺序
        String o1 = getInitialStr();
        String o2 = other.getInitialStr();
        // If either initial string is empty, the two whole strings are compared instead.
        if (TextUtils.isEmpty(o1) || TextUtils.isEmpty(o2)) {
            return o1.compareTo(o2);
        }
        // Otherwise only the first letters decide, e.g. "bj" against "sh" gives 'b' - 's' = -17.
        // On a tie the names are compared with the other item's name first, which orders equal
        // initials by descending name.
        int value = (int) o1.charAt(0) - o2.charAt(0);
        if (value == 0) {
            value = other.name.compareTo(this.name);
        }
        return value;
    }

    /**
     * <获取 id>
     */
    public String getId() {
        if (TextUtils.isEmpty(id))
            return code;
        return id;
    }

    /**
     * 父id
     */
    public String getParentId() {
        return parentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DictionaryItem that = (DictionaryItem) o;
        // Items are equal when their resolved ids match, even if code or name differ; hashCode
        // uses the same id, so the two stay consistent.
        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {

        return getId().hashCode();
    }
}
