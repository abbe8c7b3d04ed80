/*
 * Holds one notice (content, priority, time, sender, id and a committed flag) and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order. The platform calls CREATOR to rebuild instances.
 */
package com.zallabex.zmnmodule.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XhNotice implements Parcelable {
    private String msg_content; //内容
    private int msg_priority; //内部消息级别
    private String msg_time; //消息生成时间
    private String sender;
    protected int xh_is_commited;
    private Integer id;

    public static final String XH_NOTICE_CONTENT = "msg_content";
    public static final String XH_NOTICE_PRIORITY = "msg_priority";
    public static final String XH_NOTICE_TIME = "msg_time";
    public static final String XH_NOTICE_SOURCE = "sender";
    /**
     * Each constant spells the name of one field as a String. None is tied to the field itself, so
     * renaming a field leaves its constant unchanged.
     */
    public static final String ENTITY_COMMITED_FIELD = "xh_is_commited";
    public XhNotice(){

    }

    /**
     * Android looks up this public static CREATOR field to unparcel XhNotice. newArray returns an
     * array filled with nulls.
     */
    public static final Parcelable.Creator<XhNotice> CREATOR = new Creator<XhNotice>() {
        @Override
        public XhNotice createFromParcel(Parcel source) {
            return new XhNotice(source);
        }

        @Override
        public XhNotice[] newArray(int size) {
            return new XhNotice[size];
        }
    };

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public int getMsg_priority() {
        return msg_priority;
    }

    public void setMsg_priority(int msg_priority) {
        this.msg_priority = msg_priority;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getXh_is_commited() {
        return xh_is_commited;
    }

    public void setXh_is_commited(int xh_is_commited) {
        this.xh_is_commited = xh_is_commited;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * xh_is_commited is not written, so a notice rebuilt from a Parcel has it at 0. id goes
     * through writeValue, so a null id survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg_content);
        dest.writeInt(msg_priority);
        dest.writeString(msg_time);
        dest.writeString(sender);
        dest.writeValue(id);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Changing one order without
     * the other shifts every later read.
     */
    public XhNotice(Parcel parcel){
        msg_content = parcel.readString();
        msg_priority = parcel.readInt();
        msg_time = parcel.readString();
        sender = parcel.readString();
        setId((Integer) parcel.readValue(Integer.class.getClassLoader()));
    }
}
