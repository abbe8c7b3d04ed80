/*
 * Builds request URLs for an online licence service and works out the local files tied to a device
 * licence. The constructor reads the whole .uid file as the device id. It derives the licence path
 * by swapping the extension for _productId_activationCode.lic. getLicUrl and getResultUrl put
 * these fields into JSON, URL-encode it as UTF-8 and append it as the data query parameter to the
 * base address chosen by isTest. refPath moves uidPath to the first .uid file in the same folder
 * and recomputes licPath and uid.
 */
package com.welleren;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationBeanOL {
    /** Address setting of the licence service (get-license.do, validate.do are put after it). */
    public static String LIC_SERVER = "https://app.vendor.example:993/dlxkpt/license/";
    /** Address setting of the licence service in test mode; this machine unless set. */
    public static String LIC_TEST_SERVER = "https://127.0.0.1:8443/dlxkpt/license/";

    private String uidPath;
    private String licPath;
    private String activationCode;
    private String version;
    private String productId;
    private String platformType;
    private String phoneNumber;
    private String location;
    private JSONObject remark;
    private boolean isTest = false;

    private String uid;

    /**
     * context is not used. For uidPath "/sd/app/dev.uid", productId "P1" and activationCode "A9",
     * licPath becomes "/sd/app/dev_P1_A9.lic"; a uidPath with no '.' makes lastIndexOf return -1,
     * and substring then throws StringIndexOutOfBoundsException.
     */
    public AuthorizationBeanOL(Context context, String uidPath, String phoneNumber, String version, String productId, String activationCode, String location) {
        this.uidPath = uidPath;
        this.phoneNumber = phoneNumber;
        this.version = version;
        this.productId = productId;
        this.activationCode = activationCode;
        this.platformType = "1";

        licPath = uidPath.substring(0, uidPath.lastIndexOf('.'));
        licPath = String.format("%s%s%s%s%s.lic", licPath, "_", productId, "_", activationCode);

        // getUid returns "" when the file cannot be read, so uid is never null here.
        uid = getUid();
        // Starts empty so getLicUrl can call remark.toString() without a null check.
        remark = new JSONObject();
    }

    public String getUidPath() {
        return uidPath;
    }

    public void setUidPath(String uidPath) {
        this.uidPath = uidPath;
    }

    public String getLicPath() {
        return licPath;
    }

    public void setLicPath(String licPath) {
        this.licPath = licPath;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    /**
     * 软件版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 软件版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 产品ID
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 产品ID
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 平台类型
     */
    public String getPlatformType() {
        return platformType;
    }

    /**
     * 平台类型
     */
    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }


    /**
     * 用户授权时所在地点
     */
    public String getLocation() {
        return location;
    }

    /**
     * 用户授权时所在地点
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public JSONObject getRemark() {
        return remark;
    }

    public void setRemark(JSONObject remark) {
        this.remark = remark;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        this.isTest = test;
    }

    /**
     * Any JSON or encoding failure returns "" rather than a URL, so callers must check for an
     * empty result. org.json drops keys put with a null value, so a location never set is left
     * out. remark is sent as a string, so its JSON arrives escaped inside the outer object.
     */
    public String getLicUrl() {
        String baseUrl = "";
        if (isTest)
            baseUrl = LIC_TEST_SERVER + "get-license.do";
        else {
            baseUrl = LIC_SERVER + "get-license.do";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(OLConstances.post_version, version);
            jsonObject.put(OLConstances.post_deviceId, uid);
            jsonObject.put(OLConstances.post_serialNum, activationCode);
            jsonObject.put(OLConstances.post_productId, productId);
            jsonObject.put(OLConstances.post_platformType, platformType);
            jsonObject.put(OLConstances.post_phoneNo, phoneNumber);
            jsonObject.put(OLConstances.post_location, location);
            jsonObject.put(OLConstances.post_remark, remark.toString());

            // Encoding makes the JSON safe in a query string, for example {"a":1} becomes
            // %7B%22a%22%3A1%7D and spaces become '+'.
            String urlUTF = URLEncoder.encode(jsonObject.toString(), "UTF-8");

            return String.format("%s?%s=%s", baseUrl, "data", urlUTF);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the first line of /proc/cpuinfo and returns the text after the first colon and its
     * following whitespace. The split limit of 2 keeps any later colons in the value. A first line
     * with no such separator makes array[1] throw ArrayIndexOutOfBoundsException, which is not
     * caught.
     */
    private String getCpuName() {

            try {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr);
                String text = br.readLine();
                String[] array = text.split(":\\s+", 2);
                for (int i = 0; i < array.length; i++) {
                }
                return array[1];
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        return null;
    }

    /**
     * Joins all lines with their line breaks dropped, so an id stored across two lines becomes one
     * string. Any failure, including a missing file, yields "".
     */
    public String getUid() {
        try {
            File f = new File(uidPath);

            BufferedReader reader = new BufferedReader(new FileReader(f));

            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 证书校验结果的上报地址
     */
    public String getResultUrl(String vaildate, String reasons) {
        String baseUrl = "";
        if (isTest)
            baseUrl = LIC_TEST_SERVER + "get-license.do";
        else {
            baseUrl = LIC_SERVER + "validate.do";
        }

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put(OLConstances.post_deviceId, uid);
            jsonObject.put(OLConstances.post_serialNum, activationCode);
            jsonObject.put(OLConstances.post_productId, productId);
            jsonObject.put(OLConstances.post_validate, vaildate);
            jsonObject.put(OLConstances.post_reasons, reasons);

            String urlUTF = URLEncoder.encode(jsonObject.toString(), "UTF-8");

            return String.format("%s?%s=%s", baseUrl, "data", urlUTF);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void refPath() {
        File uiFile = new File(uidPath);
        // The filter keeps names whose text after the last dot is "uid"; a name with no dot is
        // compared whole, so a file named just "uid" also matches. [0] takes the first match in
        // listFiles order, and an empty result throws ArrayIndexOutOfBoundsException.
        this.uidPath = uiFile.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                String str_end = name.substring(name.lastIndexOf(".") + 1);
                if (str_end.equals("uid")) {
                    return true;
                }
                return false;
            }
        })[0].getAbsolutePath();

        // Same derivation as the constructor, so licPath and uid follow the newly chosen .uid
        // file.
        licPath = uidPath.substring(0, uidPath.lastIndexOf('.'));
        licPath = String.format("%s%s%s%s%s.lic", licPath, "_", productId, "_", activationCode);
        uid = getUid();
    }


}
