/*
 * Node of a tree of download scopes: each node keeps a link to its parent, a list of child nodes,
 * its level, code, id, name and the JSON object it was built from. The constructor leaves
 * parentScope and subScopes null, so whoever assembles the tree must call setParentScope and
 * setSubScopes to link nodes, and nothing here keeps the two directions consistent.
 */
package com.tordedor.bean;

import java.util.List;

import org.json.JSONObject;

public class DownLoadScopeBean {
    private DownLoadScopeBean parentScope;
    private int scopelevel;
    private List<DownLoadScopeBean> subScopes;
    private String scopeCode;
    private String scopeID;
    private String scopeName;
    /**
     * An org.json object, not the fastjson type used by the activities; the reference passed in is
     * stored as is.
     */
    private JSONObject scopeJson;

    public DownLoadScopeBean(int scopelevel, String scopeCode, String scopeID, String scopeName, JSONObject scopeJson) {
        this.scopelevel = scopelevel;
        this.scopeCode = scopeCode;
        this.scopeID = scopeID;
        this.scopeName = scopeName;
        this.scopeJson = scopeJson;
    }

    public int getScopelevel() {
        return scopelevel;
    }

    public void setScopelevel(int scopelevel) {
        this.scopelevel = scopelevel;
    }

    public DownLoadScopeBean getParentScope() {
        return parentScope;
    }

    public void setParentScope(DownLoadScopeBean parentScope) {
        this.parentScope = parentScope;
    }

    public List<DownLoadScopeBean> getSubScopes() {
        return subScopes;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up in this
     * node.
     */
    public void setSubScopes(List<DownLoadScopeBean> subScopes) {
        this.subScopes = subScopes;
    }

    public String getScopeCode() {
        return scopeCode;
    }

    public void setScopeCode(String scopeCode) {
        this.scopeCode = scopeCode;
    }

    public String getScopeID() {
        return scopeID;
    }

    public void setScopeID(String scopeID) {
        this.scopeID = scopeID;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public JSONObject getScopeJson() {
        return scopeJson;
    }

    public void setScopeJson(JSONObject scopeJson) {
        this.scopeJson = scopeJson;
    }
}
