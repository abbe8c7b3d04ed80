package main.com.mapzone_utils_camera.photo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.photo.biz.IAdjunctBusiness;

/**
 * Where adjuncts are stored (the adjunct root folder), which adjunct business serves a table
 * (the default one for tables without their own), and the record the next photo belongs to.
 */
public class AdjunctBusinessManager {
    private static AdjunctBusinessManager instance;
    private final Map<String, IAdjunctBusiness> businessMap = new HashMap<>();
    private IAdjunctBusiness defaultAdjunctBusiness;
    private String adjunctPath = "";
    private IRecord takePhotoRecord;

    public static synchronized AdjunctBusinessManager getInstance() {
        if (instance == null) {
            instance = new AdjunctBusinessManager();
        }
        return instance;
    }

    public void registerAdjunctBusiness(String tableId, IAdjunctBusiness business) {
        businessMap.put(tableId, business);
    }

    /**
     * The business of the table, else the default business (null when none is set).
     */
    public IAdjunctBusiness getAdjunctBusiness(String tableId) {
        IAdjunctBusiness business = tableId == null ? null : businessMap.get(tableId);
        return business != null ? business : defaultAdjunctBusiness;
    }

    public void setDefaultAdjunctBusiness(IAdjunctBusiness defaultAdjunctBusiness) {
        this.defaultAdjunctBusiness = defaultAdjunctBusiness;
    }

    public String getAdjunctPath() {
        return adjunctPath;
    }

    public void setAdjunctPath(String adjunctPath) {
        this.adjunctPath = adjunctPath == null ? "" : adjunctPath;
    }

    /**
     * Folder of a record's pictures relative to the adjunct root: /tableId/dataId/.
     */
    public String getDefaultPicturePath(IRecord record) {
        return File.separator + record.getTableId() + File.separator + record.getDataId() + File.separator;
    }

    /**
     * Name of a record's next picture: dataId and the time; jpg for type 0, else webp.
     */
    public String getDefaultPictureName(IRecord record, int picType) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
        return record.getDataId() + "_" + time + (picType == 0 ? ".jpg" : ".webp");
    }

    public IRecord getTakePhotoRecord() {
        return takePhotoRecord;
    }

    public void setTakePhotoRecord(IRecord takePhotoRecord) {
        this.takePhotoRecord = takePhotoRecord;
    }
}
