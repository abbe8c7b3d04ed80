/*
 * Keeps one process-wide registry of callback hooks: side-form listeners keyed by table name, plus
 * one photo-wall listener and one button-tool listener. Callers register hooks through the
 * setters, and other code reads them back through the getters; a getter returns null while no hook
 * has been set.
 */
package cn.dradavo.mapzone.fragment.biz;

import android.text.TextUtils;

import java.util.HashMap;

public class BusinessManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BusinessManager instance = new BusinessManager();
    private HashMap<String, ISideFormListen> sideListenMap = new HashMap<>();
    private IPhotoWallListen photoWallListen;
    private IButtonToolListen buttonToolListen;
    private ISideFormListen defaultSideFormListen;

    private BusinessManager(){

    }

    public static BusinessManager getInstance(){
        return instance;
    }

    /**
     * Table names are upper-cased, so "dk" and "DK" share one entry; an empty name or an
     * unregistered table falls back to the default listener, which may itself be null.
     */
    public ISideFormListen getSideFormListen(String tableName){
        if(TextUtils.isEmpty(tableName)){
            return defaultSideFormListen;
        }
        tableName = tableName.toUpperCase();
        if(sideListenMap.containsKey(tableName)){
            return sideListenMap.get(tableName);
        }
        return defaultSideFormListen;
    }

    public void setSideFormListen(String tableName, ISideFormListen listen){
        if(TextUtils.isEmpty(tableName)){
            return;
        }
        tableName = tableName.toUpperCase();
        // The first listener registered for a table is kept; to replace it, call
        // removeSideFormListen first.
        if(!sideListenMap.containsKey(tableName)){
            sideListenMap.put(tableName, listen);
        }
    }

    public void removeSideFormListen(String tableName){
        if(TextUtils.isEmpty(tableName)){
            return;
        }
        tableName = tableName.toUpperCase();
        if(sideListenMap.containsKey(tableName)){
            sideListenMap.remove(tableName);
        }
    }

    public void setDefaultSideFormListen(ISideFormListen listen){
        defaultSideFormListen = listen;
    }

    public IPhotoWallListen getPhotoWallListen() {
        return photoWallListen;
    }

    public void setPhotoWallListen(IPhotoWallListen listen) {
        this.photoWallListen = listen;
    }

    public IButtonToolListen getButtonToolListen() {
        return buttonToolListen;
    }

    public void setButtonToolListen(IButtonToolListen listen) {
        this.buttonToolListen = listen;
    }
}
