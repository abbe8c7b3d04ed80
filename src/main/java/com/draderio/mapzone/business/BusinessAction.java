/*
 * Pairs an action name and its display text with the business object that carries it out. doAction
 * hands the name and the row to that object's doAction, which picks the handler.
 */
package com.draderio.mapzone.business;

import com.draderio.mapzone.data.core.DataRow;

public class BusinessAction {
    public static String Action_DetailView;
    public static String Action_Delete;
    public static String Action_LocateOnMap;
    public String name;
    public String text;
    public BusinessObject businessObject;
    public BusinessAction(String name,String text ,BusinessObject businessObject){
        this.name=name;
        this.text=text;
        this.businessObject=businessObject;
    }
    public String getActionName(){
        return name;
    }
    public boolean doAction(DataRow row){
        return businessObject.doAction(name,row);
    }
    public String getActionText(){
        return  text;
    }
    public boolean isDelete(){
        // Matches only the exact, case-sensitive name Action_Delete.
        return name.equals("Action_Delete");
    }
}
