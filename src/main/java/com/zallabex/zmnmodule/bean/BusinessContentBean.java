/*
 * Record of one business entry: identifiers, a JSON payload, upload status, GPS coordinates and
 * dates, passed between Android components as a Parcelable. Three derived views are built lazily
 * and cached: getbRowAndData parses bnusinessJson, getBusinessStatus wraps the upload status, and
 * getPictures reads the "adjunct" array out of the parsed JSON. The setters do not reset these
 * caches, so calling setBnusinessJson or setUploadLoadStatus after the first read leaves the old
 * derived values in place. Only the nine stored fields go through the parcel, and the derived
 * views are rebuilt on demand after unparcelling.
 */
package com.zallabex.zmnmodule.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zallabex.zmnmodule.helper.business_status.BusinessStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessContentBean implements Parcelable {

    /**
     * Each constant holds its own field's name as a string.
     */
    public static final String bnusinessUid_ = "bnusinessUid";
    public static final String bnusinessJson_ = "bnusinessJson";
    public static final String bnusinessKey_ = "bnusinessKey";
    public static final String uploadLoadStatus_ = "uploadLoadStatus";
    public static final String gpsX_ = "gpsX";
    public static final String gpsY_ = "gpsY";
    public static final String uploadDate_ = "uploadDate";
    public static final String insertDate_ = "insertDate";
    private Integer id;
    private String bnusinessUid;
    private String bnusinessJson = "";
    private String bnusinessKey;
    private String uploadLoadStatus;
    private double gpsX;
    private double gpsY;
    private String uploadDate;
    private String insertDate;
    private BusinessStatus businessStatus;
    private JSONObject bRowAndData;
    private List<XhEventPicture> pictures;
    public BusinessContentBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A leading byte of 0 means
     * id was null, and any other value means an int follows. Changing one side without the other
     * shifts every later field.
     */
    protected BusinessContentBean(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        bnusinessUid = in.readString();
        bnusinessJson = in.readString();
        bnusinessKey = in.readString();
        uploadLoadStatus = in.readString();
        gpsX = in.readDouble();
        gpsY = in.readDouble();
        uploadDate = in.readString();
        insertDate = in.readString();
    }
    /**
     * Built on first call from the upload status at that moment and then reused.
     */
    public BusinessStatus getBusinessStatus() {
        if (businessStatus == null)
            businessStatus = new BusinessStatus(getUploadLoadStatus());
        return businessStatus;
    }
    /**
     * If the JSON does not parse, the exception is printed and null is returned. The cache stays
     * null in that case, so the next call tries to parse again.
     */
    public JSONObject getbRowAndData(){
        if(bRowAndData == null){
            try {
                bRowAndData = new JSONObject(bnusinessJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  bRowAndData;
    }
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBnusinessUid() {
        return bnusinessUid;
    }

    public void setBnusinessUid(String bnusinessUid) {
        this.bnusinessUid = bnusinessUid;
    }

    public String getBnusinessJson() {
        return bnusinessJson;
    }

    public void setBnusinessJson(String bnusinessJson) {
        this.bnusinessJson = bnusinessJson;
    }

    public String getBnusinessKey() {
        return bnusinessKey;
    }

    public void setBnusinessKey(String bnusinessKey) {
        this.bnusinessKey = bnusinessKey;
    }

    public String getUploadLoadStatus() {
        return uploadLoadStatus;
    }

    public void setUploadLoadStatus(String uploadLoadStatus) {
        this.uploadLoadStatus = uploadLoadStatus;
    }

    public double getGpsX() {
        return gpsX;
    }

    public void setGpsX(double gpsX) {
        this.gpsX = gpsX;
    }

    public double getGpsY() {
        return gpsY;
    }

    public void setGpsY(double gpsY) {
        this.gpsY = gpsY;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    /**
     * The list is cached even when it is empty: a null JSON or a missing "adjunct" returns the
     * stored empty list, and later calls don't retry. Entries with an empty sourcePath are
     * skipped, and fileType falls back to 0 when it is absent. For example, an adjunct with two
     * entries, one without a sourcePath, yields one picture tagged with this bean's uid. A
     * JSONException partway through keeps the pictures added before it.
     */
    public List<XhEventPicture> getPictures() {
        if(pictures==null){
            pictures = new ArrayList<>();
            JSONObject bnusinessJsons=getbRowAndData();
            if(bnusinessJsons==null){
                return pictures;
            }
            String adjunct= bnusinessJsons.optString("adjunct");
            if(TextUtils.isEmpty(adjunct)){
                return pictures;
            }
            try {
                // "adjunct" is a string field holding array text, so it is parsed a second time
                // here.
                JSONArray fileArr = new JSONArray(adjunct);
                for (int i = 0; i < fileArr.length(); i++) {
                    JSONObject fileDesObj = fileArr.getJSONObject(i);
                    int fileType = fileDesObj.optInt("fileType");
                    String sourcePath = fileDesObj.optString("sourcePath");
                    if(TextUtils.isEmpty(sourcePath)){
                        continue;
                    }
                    XhEventPicture saveEntity = new XhEventPicture();
                    saveEntity.setXh_event_num(bnusinessUid);
                    saveEntity.setXh_event_picture_type(fileType);
                    saveEntity.setXh_event_picture_name(sourcePath);
                    pictures.add(saveEntity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return pictures;
    }

    /**
     * Replaces the cache; passing null makes the next getPictures rebuild the list from the JSON.
     */
    public void setPictures(List<XhEventPicture> pictures) {
        this.pictures = pictures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The byte before id marks null as 0 and present as 1; it must stay in step with the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(bnusinessUid);
        dest.writeString(bnusinessJson);
        dest.writeString(bnusinessKey);
        dest.writeString(uploadLoadStatus);
        dest.writeDouble(gpsX);
        dest.writeDouble(gpsY);
        dest.writeString(uploadDate);
        dest.writeString(insertDate);
    }

    /**
     * Required by the Parcelable contract to rebuild beans and arrays from a parcel.
     */
    public static final Creator<BusinessContentBean> CREATOR = new Creator<BusinessContentBean>() {
        @Override
        public BusinessContentBean createFromParcel(Parcel in) {
            return new BusinessContentBean(in);
        }

        @Override
        public BusinessContentBean[] newArray(int size) {
            return new BusinessContentBean[size];
        }
    };
}
