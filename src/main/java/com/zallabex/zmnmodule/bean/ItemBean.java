/*
 * One department node of an organisation tree, with checked, expanded and index flags for a list
 * view. It is built from a fastjson object or from explicit values. Its level is computed once at
 * construction from the department code compared with the current user's organisation code.
 */
package com.zallabex.zmnmodule.bean;

import com.alibaba.fastjson.JSONObject;
import com.zallabex.zmnmodule.helper.user_status.UserManager;

public class ItemBean {
    private String department_bh;
    private String department_name;
    private int level;
    private String id;
    private String pid;
    private int chilCount;  //子节点数目
    private boolean isIndex = false;
    private boolean isChecked = false;
    private boolean isExpand = false;
    private boolean is_end_level = false; //是否是末级

    /**
     * A null object leaves every field at its default: null strings, level 0 and is_end_level
     * false.
     */
    public ItemBean(JSONObject user_org) {
        if (user_org != null) {
            this.id = user_org.getString("department_id");
            this.pid = user_org.getString("department_pid");
            this.department_bh = user_org.getString("department_bh");
            this.department_name = user_org.getString("department_name");
            this.is_end_level = user_org.getBoolean("is_end_level");
            // Uses whichever user is current at construction; a later change of user does not
            // update the stored level.
            this.level = getLevel(this.department_bh);
        }
    }

    public ItemBean(String id, String pid, String department_bh, String department_name) {
        this.id = id;
        this.pid = pid;
        this.department_bh = department_bh;
        this.department_name = department_name;
        this.level = getLevel(this.department_bh);
    }

    public boolean isIs_end_level() {
        return is_end_level;
    }

    public void setIs_end_level(boolean is_end_level) {
        this.is_end_level = is_end_level;
    }

    //组织编号层级
    public int getLevel(String department_bh) {
        XhUser currUser = UserManager.getInstance().getXhUser();
        String currOrg_bh = (currUser == null ? "" : currUser.getOrg_bh());
        if (department_bh.equalsIgnoreCase(currOrg_bh)) {
            return 0;
        } else if (department_bh.contains(currOrg_bh)) {
            // Simplifies to (department_bh.length() - currOrg_bh.length()) / 4.
            return ((department_bh.length() - (currOrg_bh.length() - 1)) - 1) / 4;
        } else {
            return 0;
        }

    }

    /**
     * is_end_level is not included in this text.
     */
    @Override
    public String toString() {
        return "ItemBean{" +
                "department_bh='" + department_bh + '\'' +
                ", department_name='" + department_name + '\'' +
                ", level=" + level +
                ", id='" + id + '\'' +
                ", pid='" + pid + '\'' +
                ", chilCount=" + chilCount +
                ", isIndex=" + isIndex +
                ", isChecked=" + isChecked +
                ", isExpand=" + isExpand +
                '}';
    }

    public void setDepartment_bh(String department_bh) {
        this.department_bh = department_bh;
    }

    public String getDepartment_bh() {
        return department_bh;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public boolean isIndex() {
        return isIndex;
    }

    public void setIndex(boolean index) {
        isIndex = index;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public int getChilCount() {
        return chilCount;
    }

    public void setChilCount(int chilCount) {
        this.chilCount = chilCount;
    }

}
