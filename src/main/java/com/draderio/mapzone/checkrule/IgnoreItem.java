/*
 * Pairs a check rule id with a string of ignored record ids, and converts the pair to and from a
 * JSON object keyed by the two FIELD_ constants.
 */
package com.draderio.mapzone.checkrule;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnoreItem {
    private int checkRuleId;
    private String ignoreDataIds;
    public static final String FIELD_CHECKRULE_ID = "checkRuleId";
    public static final String FIELD_IGNOREDATA_IDS = "ignoreDataIds";
    public IgnoreItem(String checkRuleId,String ignoreDataIds){
        // Integer.parseInt throws NumberFormatException for a null or non-numeric id, and this
        // constructor does not catch it.
        this.checkRuleId=Integer.parseInt(checkRuleId);
        this.ignoreDataIds=ignoreDataIds;
    }
    public IgnoreItem(int checkRuleId,String ignoreDataIds){
        this.checkRuleId=checkRuleId;
        this.ignoreDataIds=ignoreDataIds;
    }
    public IgnoreItem(JSONObject object){
        try {
            this.checkRuleId = object.getInt(FIELD_CHECKRULE_ID);
            this.ignoreDataIds = object.getString(FIELD_IGNOREDATA_IDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCheckRuleId() {
        return checkRuleId;
    }

    public void setCheckRuleId(int checkRuleId) {
        this.checkRuleId = checkRuleId;
    }

    public String getIgnoreDataIds() {
        return ignoreDataIds;
    }

    public void setIgnoreDataIds(String ignoreDataIds) {
        this.ignoreDataIds = ignoreDataIds;
    }
    public JSONObject toJSON(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put(FIELD_CHECKRULE_ID, this.checkRuleId);
            jsonObject.put(FIELD_IGNOREDATA_IDS, this.ignoreDataIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonObject;
    }

}
