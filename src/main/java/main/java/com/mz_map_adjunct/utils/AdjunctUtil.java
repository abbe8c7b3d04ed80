/*
 * Turns camera bytes or existing image files into saved photos. Each saved photo can get a drawn
 * text watermark, a byte block from EncryptedMessage appended after the compressed image, GPS EXIF
 * tags and an attachment record added through AdjunctManager. Save methods decode a Bitmap and
 * pick a watermark source: the WMSaveCallBack map first, else table or WaterMark settings, else
 * config defaults. They then compress according to savePictureType and call setExif and
 * saveRecordToAdjunctDB. The lazily created singleton shares its Context, background colour and
 * stringList line buffer among callers. Drawing needs setContext with an Activity first, and
 * bitmapWidth lets dp2px scale sizes to the image's long side.
 */
package main.java.com.mz_map_adjunct.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.adobe.xmp.XMPException;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.data.IDataBean;
import com.calvira.dradavo.base.data.SystemParams;
import com.calvira.dradavo.bean.MzJson;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Constances;
import main.java.com.mz_map_adjunct.bean.WaterMark;
import main.java.com.mz_map_adjunct.util.XMPUtilt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller of getInstance shares these instance fields. Drawing methods write bitmapWidth,
 * stringList and wmBackgroundColor as they go, so one drawing call's settings can carry into the
 * next.
 */
public class AdjunctUtil {
    private static final double ASPECT_TOLERANCE = 0.1;
    /**
     * Accepted values of savePictureType. With any other value the save methods open no output
     * stream, so no image bytes are written, though the EXIF and record steps still run in the
     * methods that have them.
     */
    public static final int SAVE_PICTURE_TYPE_JPEG = 0;
    public static final int SAVE_PICTURE_TYPE_WEBP = 1;
    /**
     * Compression quality from 0 to 100, passed to Bitmap.compress for JPEG as well as WebP saves;
     * the default 100 asks for the highest quality.
     */
    public static int SAVE_WEBP_QUALITY = 100;
    /**
     * Static, so one setting governs every save in the process; the default 0 selects JPEG.
     */
    public static int savePictureType;
    private static AdjunctUtil instance;

    /**
     * Produces 14 digits, year through second, with no separators; used for the capture time
     * stored with attachment records.
     */
    public static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Naming pattern handed to attachment records. getAdjunctNameFormat overwrites this static
     * with a table's expression, so a later call without a usable table returns the last table's
     * pattern rather than this default.
     */
    private static String adjunctNameFormat = "[mzguid]_[timestamp]";
    /**
     * Optional hook. When setWMContent returns a non-empty map, that map replaces the table- or
     * WaterMark-driven watermark. onSaveFinish runs after a photo record has been added.
     */
    public WMSaveCallBack wmSaveCallBack = null;
    /**
     * Names allowed in [#name#] placeholders of a table watermark template; filled by
     * initSpecialField when getInstance first creates the singleton.
     */
    public static ArrayList<String> specialFields;
    /**
     * Pattern with no required integer digit and up to seven fraction digits, used for LON and LAT
     * values; for example 116.39123456 becomes 116.3912346 after rounding, and 0.5 becomes .5.
     */
    public DecimalFormat decimalFormat = new DecimalFormat(".#######");
    /**
     * Full date and time, used for the TIME watermark value.
     */
    public SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * ARGB hex colour of the box drawn behind watermark text; the default alpha byte 99 makes it
     * translucent white. getBitmap with a value map may replace it, and the new colour then stays
     * for later calls, including getBitmap_02.
     */
    public String wmBackgroundColor = "#99FFFFFF";
    /**
     * Longer side, in pixels, of the bitmap currently being watermarked. dp2px reads it to scale
     * sizes to the image; while it is 0, sizes are plain screen dp conversions.
     */
    private float bitmapWidth;
    /**
     * Must be an Activity: dp2px casts it to read the window's display size, and the drawing paths
     * call dp2px.
     */
    private Context context;
    /**
     * Date only, with Chinese year, month and day markers; used for watermark dates and for the
     * Time entry of custom info, which saveRecordToAdjunctDB parses back with this same pattern.
     */
    public SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Same 14-digit pattern as DATE_FORMATER; converts a parsed Time entry into the record's time
     * string.
     */
    public SimpleDateFormat format3 = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Output buffer of getContontList, which appends wrapped lines here. Callers clear it before
     * each call and copy it out immediately, since the next wrap reuses it.
     */
    public List<String> stringList = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance.
     */
    private AdjunctUtil() {
    }

    /**
     * Creates the singleton on first use without any locking and fills specialFields at the same
     * moment; later calls return the same object.
     */
    public static AdjunctUtil getInstance() {
        if (instance == null) {
            instance = new AdjunctUtil();
            initSpecialField();
        }
        return instance;
    }

    /**
     * Needed before any drawing method, because dp2px resolves the display through this Activity.
     */
    public void setContext(Context cx) {
        context = cx;
    }

    /**
     * The callback stays set for every later save until resetWMSaveCallBack clears it.
     */
    public void setWMSaveCallBack(WMSaveCallBack back) {
        wmSaveCallBack = back;
    }

    public void resetWMSaveCallBack() {
        wmSaveCallBack = null;
    }

    /**
     * Resizes the SurfaceView so a camera preview of the given size fits the view's current area
     * without distortion. It works in landscape terms and turns the result upright for portrait
     * views. The new LayoutParams are posted rather than applied at once.
     */
    public static void initPreviewSize(final SurfaceView surfaceView, final Camera.Size size) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams(surfaceView);
        final ViewGroup.LayoutParams finalLayoutParams;
        // Landscape when the laid-out width exceeds the height. In portrait the sides are passed
        // swapped, so the view's long side is compared with size.width.
        boolean widthGt = layoutParams.width > layoutParams.height;
        if (widthGt) {
            // 横屏的情况
            layoutParams = calcViewSize(surfaceView, layoutParams.width, layoutParams.height, size.width, size.height);
        } else {
            // 竖屏之中预览宽大于预览高的情况
            layoutParams = calcViewSize(surfaceView, layoutParams.height, layoutParams.width, size.width, size.height);
            // Swap back so a portrait view ends taller than wide; for example a 1440x1080 result
            // becomes 1080x1440.
            if (layoutParams.width > layoutParams.height) {
                int temp = layoutParams.width;
                layoutParams.width = layoutParams.height;
                layoutParams.height = temp;
            }
        }
        finalLayoutParams = layoutParams;
        // Posting defers the change to the view's message queue, so it runs on the thread that
        // owns the view.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setLayoutParams(finalLayoutParams);
            }
        });
    }

    /**
     * Divides the preview size by the larger of its two ratios to the available area, so the
     * result fits inside pWidth x pHeight and keeps the preview's aspect. Example: area 1920x1080
     * and preview 1440x1080 give ratios 1.0 and 0.75, so the result stays 1440x1080. It edits and
     * returns the view's own LayoutParams object, which must be FrameLayout.LayoutParams or the
     * cast throws.
     */
    public static ViewGroup.LayoutParams calcViewSize(final SurfaceView surfaceView,
                                                      int pWidth,
                                                      int pHeight,
                                                      int sWidth,
                                                      int sHeight) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // An exact match needs no scaling, so the params come back untouched.
        if (sWidth == pWidth && sHeight == pHeight) return layoutParams;
        else {
            float previewRatio = 1.0f * (float) sHeight / pHeight;
            float viewRatio = (float) sWidth * 1.0f / pWidth;
            float finalDiffRatio = Math.max(previewRatio, viewRatio);
            int finalWidth = (int) Math.ceil(sWidth / finalDiffRatio);
            int finalHeight = (int) Math.ceil(sHeight / finalDiffRatio);
            layoutParams.width = finalWidth;
            layoutParams.height = finalHeight;
            return layoutParams;
        }
    }

    /**
     * Negative sizes are the MATCH_PARENT and WRAP_CONTENT markers, which carry no pixel count, so
     * the screen's pixel size is written into the view's own params instead.
     */
    private static ViewGroup.LayoutParams getLayoutParams(final SurfaceView surfaceView) {
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        if (layoutParams.width < 0 || layoutParams.height < 0) {
            DisplayMetrics metrics = surfaceView.getContext().getResources().getDisplayMetrics();
            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.heightPixels;
        }
        return layoutParams;
    }

    /**
     * 向指定文件添加数据
     *
     * @param path 路径
     * @param b    数据
     */
    public static void appendByte(String path, final byte[] b) {
        // Append mode places b after any existing content, and FileOutputStream creates the file
        // when it is missing. Open or write errors are only printed, so callers get no signal of
        // failure.
        FileOutputStream fwe = null;
        try {
            fwe = new FileOutputStream(path, true);
            fwe.write(b);
            fwe.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fwe) {
                try {
                    fwe.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将字节转换为图片保存至参数二的路径下
     *
     * @param data     数据
     * @param path     路径
     * @param location 拍照时的经纬度
     */
    public void savePictureFile(byte[] data, String path, Location location, String tableName, String mzguid,
                                String takeType) {
        // Without image bytes nothing is written and no record is added.
        if (data == null) {
            return;
        }
        // An empty takeType is the ordinary capture path. Any other value is handled only when it
        // equals TAKEPHOTOONCREATE, ignoring case; other values return without saving.
        if (TextUtils.isEmpty(takeType)) {
            printTime("开始保存图片");
            // Custom info from config goes both into the appended block and into the attachment
            // record.
            String customInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
            // Timestamp taken before decoding and drawing, so the record shows when saving began.
            String dateTime = DATE_FORMATER.format(new Date());
            // The hash covers the original camera bytes, not the watermarked image that is written
            // later.
            EncryptedMessage encryptedMessage = new EncryptedMessage(location, stringToMD5(data), customInfo);
            //获取二进制加密数据包
            byte[] byteMessages = encryptedMessage.getByteData();
            printTime("处理加密信息");
            Bitmap resultFinal = BitmapFactory.decodeByteArray(data, 0, data.length);
            boolean isValueMap = false;
            // A non-empty map from the callback wins: isValueMap then suppresses the table-driven
            // watermark below.
            if (null != wmSaveCallBack) {
                HashMap<String, String> valueMap = wmSaveCallBack.setWMContent(tableName);
                if (valueMap != null && valueMap.size() > 0) {
                    resultFinal = getBitmap(resultFinal, valueMap);
                    isValueMap = true;
                }
            }
            // Table watermarking needs both a table name and a record id; otherwise the photo is
            // saved without a watermark unless the callback supplied one.
            if (!isValueMap && !TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(mzguid)) {
                DataRow dataRow = null;
                if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(mzguid)) {
                    Table table = DataManager.getInstance().getTable(tableName);
                    if (table != null) {
                        String queryGuid = mzguid;
                        // Ids that carry a suffix are looked up by the part before the first
                        // underscore; for example abc_2 queries abc.
                        if (mzguid.contains("_")) {
                            queryGuid = mzguid.split("_")[0];
                        }
                        RecordSet recordSet = table.Query("*", "mzguid = '" + queryGuid + "'");
                        // Exactly one matching record is required. No match, or several, leaves
                        // dataRow null and the photo unwatermarked.
                        if (recordSet.size() == 1) {
                            dataRow = recordSet.get(0);
                        }
                    }
                }
               if (dataRow!=null){
                   resultFinal = getBitmap(resultFinal, location, encryptedMessage, dataRow);
               }
            }
            printTime("byte数组转图片");

            FileOutputStream fos = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    if (file.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.createNewFile();
                    }
                }
                // The image is compressed into the stream and byteMessages is written after it, so
                // the block trails the image data, which is where getEncryptedMessages looks for
                // it.
                if(savePictureType == SAVE_PICTURE_TYPE_JPEG) {
                    fos = new FileOutputStream(path);
                    resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
                    printTime("bitmap 保存 jpeg");
                    fos.write(byteMessages);
                    printTime("webp 追加加密信息并关闭");
                } else if(savePictureType == SAVE_PICTURE_TYPE_WEBP) {
                    // Replaces the extension after the last dot, for example dir/1.jpg becomes
                    // dir/1.webp, so the path must contain a dot. Reassigning path makes the EXIF
                    // and record steps use the WebP file.
                    String webpFilePath = path.substring(0, path.lastIndexOf(".")) + ".webp";
                    path = webpFilePath;
                    fos = new FileOutputStream(webpFilePath);
                    resultFinal.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, fos);
                    printTime("bitmap 保存 webp");
                    fos.write(byteMessages);
                    printTime("webp 追加加密信息并关闭");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file even when compression or the append throws.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs after the stream is closed, because ExifInterface reopens the saved file and
            // rewrites it.
            setExif(path, location);
            printTime("设置exif");
            // Type 1 marks a photo. Once the record is added, the callback's onSaveFinish gets the
            // same location, path, table and id.
            saveRecordToAdjunctDB(1, path, location, tableName, mzguid, dateTime, customInfo, wmSaveCallBack);
            printTime("保存附件记录");
        } else {
            // Capture before a record exists. The undecorated JPEG goes to a per-table temp
            // folder, named by epoch millis. The block goes to a sibling file with the same millis
            // prefix. saveCacheBitmaps later reads both back.
            if (takeType.equalsIgnoreCase(Constances.TAKEPHOTOONCREATE)) {
                ByteArrayInputStream inStream = null;
                FileOutputStream fos1 = null;
                FileOutputStream fos2 = null;
                try {
                    // Same custom info source as the ordinary path; here it is stored only inside
                    // the block file.
                    String info = MapzoneConfig.getInstance().getString("takePictureInfo");
                    long time = System.currentTimeMillis();
                    // Example folder for table T: data root followed by /T临时/照片/; an empty table
                    // name gives /临时/照片/.
                    String path1 = MapzoneConfig.getInstance().getDataRootDir() + "/" + tableName + "临时/照片/";
                    File rootFile = new File(path1);
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }
                    File temFile = new File(path1 + time + ".jpg");
                    temFile.createNewFile();
                    Bitmap resultFinal = BitmapFactory.decodeByteArray(data, 0, data.length);
                    fos1 = new FileOutputStream(temFile);
                    resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos1);
                    EncryptedMessage encryptedMessage = new EncryptedMessage(location, stringToMD5(data), info);
                    // Gives the block the same millis as the file name, so saveCacheBitmaps can
                    // date the record from either.
                    encryptedMessage.setDateTime(time);
                    //获取二进制加密数据包
                    byte[] byteMessages = encryptedMessage.getByteData();
                    File infoFile = new File(path1 + time + "加密信息.txt");
                    fos2 = new FileOutputStream(infoFile);
                    inStream = new ByteArrayInputStream(byteMessages);
                    // Copies the block in 1024-byte chunks. Any failure in this branch lands in
                    // the broad catch below and is only printed.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inStream.read(buffer)) != -1) {
                        fos2.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos1 != null) {
                        try {
                            fos1.flush();
                            fos1.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos2 != null) {
                        try {
                            fos2.flush();
                            fos2.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Variant of the byte-array save driven by an IDataBean and SystemParams instead of a table
     * row. The location comes from info, the table name from bean.getTableId, and the record key
     * from the bean value named by tableKey. The callback map wins; otherwise getBitmap_02 draws
     * from mark.
     */
    public void savePictureFile_02(byte[] data, String path, String takeType, WaterMark mark, IDataBean bean, SystemParams info, String tableKey) {
        // Both the bytes and the SystemParams are required, because the location is read from
        // info.
        if (data == null || info == null) {
            return;
        }
       // An empty key name falls back to MZGUID, so by default the record is keyed by that bean
       // value.
       if (TextUtils.isEmpty(tableKey)){//默认mzguid
          tableKey = "MZGUID";
       }
        Location location = info.getLocation();
        String tableName = "";
        String tableKeyValue = "";
        // With no bean, the table name and key value stay empty. The record then carries no table
        // or id, and the temp folder below becomes data root followed by /临时/照片/.
        if (bean != null) {
            tableName = bean.getTableId();

            tableKeyValue = bean.getValue(tableKey);
        }
        MZLog.MZStabilityLog("获取照片对应记录的唯一标识:"+tableKeyValue);
        if (TextUtils.isEmpty(takeType)) {
            printTime("开始保存图片");
            String customInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
            String dateTime = DATE_FORMATER.format(new Date());
            EncryptedMessage encryptedMessage = new EncryptedMessage(location, stringToMD5(data), customInfo);
            //获取二进制加密数据包
            byte[] byteMessages = encryptedMessage.getByteData();
            printTime("处理加密信息");
            Bitmap resultFinal = BitmapFactory.decodeByteArray(data, 0, data.length);
            boolean isValueMap = false;
            if (null != wmSaveCallBack) {
                HashMap<String, String> valueMap = wmSaveCallBack.setWMContent(tableName);
                if (valueMap != null && valueMap.size() > 0) {
                    resultFinal = getBitmap(resultFinal, valueMap);
                    isValueMap = true;
                }
            }
            // bitmapWidth is set here because getBitmap_02, unlike the other getBitmap variants,
            // does not set it itself, and its dp2px calls need it to scale to the image.
            if (!isValueMap) {
                //解析水印配置信息，并处理bitmap
                bitmapWidth = getBitmapWidth(resultFinal);
                resultFinal = getBitmap_02(resultFinal, mark, bean, info);
            }
            printTime("byte数组转图片");
            FileOutputStream fos = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    if (file.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.createNewFile();
                    }
                }
                // Same JPEG or WebP write as savePictureFile: image first, block after, with the
                // WebP path taking a .webp extension.
                if(savePictureType == SAVE_PICTURE_TYPE_JPEG) {
                    fos = new FileOutputStream(path);
                    resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
                    printTime("bitmap 保存 jpeg");
                    fos.write(byteMessages);
                    printTime("webp 追加加密信息并关闭");
                } else if(savePictureType == SAVE_PICTURE_TYPE_WEBP) {
                    String webpPath = path.substring(0, path.lastIndexOf(".")) + ".webp";
                    path = webpPath;
                    fos = new FileOutputStream(webpPath);
                    resultFinal.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, fos);
                    printTime("bitmap 保存 webp");
                    fos.write(byteMessages);
                    printTime("webp 追加加密信息并关闭");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            setExif(path, location);
            printTime("设置exif");
            // Unlike the table-row save, the record is keyed by tableKeyValue.
            saveRecordToAdjunctDB(1, path, location, tableName, tableKeyValue, dateTime, customInfo, wmSaveCallBack);
            printTime("保存附件记录");
        } else {
            if (takeType.equalsIgnoreCase(Constances.TAKEPHOTOONCREATE)) {
                ByteArrayInputStream inStream = null;
                FileOutputStream fos1 = null;
                FileOutputStream fos2 = null;
                try {
                    String customInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
                    long time = System.currentTimeMillis();
                    // Folder named after the bean's table id, empty when no bean was given.
                    String path1 = MapzoneConfig.getInstance().getDataRootDir() + "/" + tableName + "临时/照片/";
                    File rootFile = new File(path1);
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }
                    File temFile = new File(path1 + time + ".jpg");
                    temFile.createNewFile();
                    // This branch writes the photo without any watermark; mark only matters on the
                    // ordinary path.
                    Bitmap resultFinal = BitmapFactory.decodeByteArray(data, 0, data.length);
                    //先保存照片
                    fos1 = new FileOutputStream(temFile);
                    resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos1);

                    //再处理加密信息
                    EncryptedMessage encryptedMessage = new EncryptedMessage(location, stringToMD5(data), customInfo);
                    encryptedMessage.setDateTime(time);
                    //获取二进制加密数据包
                    byte[] byteMessages = encryptedMessage.getByteData();
                    File infoFile = new File(path1 + time + "加密信息.txt");
                    fos2 = new FileOutputStream(infoFile);
                    inStream = new ByteArrayInputStream(byteMessages);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inStream.read(buffer)) != -1) {
                        fos2.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos1 != null) {
                        try {
                            fos1.flush();
                            fos1.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos2 != null) {
                        try {
                            fos2.flush();
                            fos2.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 将指定路径的图片添加水印后保存
     *
     * @param path 图片路径
     */
    public void savePictureFile(String path, Location location, String tableName, String mzguid) {
        // Overwrites an existing photo in place with a callback-supplied watermark, then writes
        // EXIF and adds a record. Unlike the byte-array saves, it appends no block and draws no
        // table watermark.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Only .jpg, .png and .webp endings pass, compared case-sensitively, so PHOTO.JPG is
        // ignored.
        if (!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".webp")) {
            return;
        }
        printTime("开始保存图片");
        String customInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
        String dateTime = DATE_FORMATER.format(new Date());
        printTime("byte数组转图片");
        Bitmap resultFinal;
        FileOutputStream fos = null;
        try {
            // When the file is missing, nothing is encoded, yet the EXIF and record steps still
            // run; the record overload adds no bean for a missing file.
            if (new File(path).exists()) {
                resultFinal = BitmapFactory.decodeFile(path);
                if (null != wmSaveCallBack) {
                    HashMap<String, String> valueMap = wmSaveCallBack.setWMContent(tableName);
                    if (valueMap != null && valueMap.size() > 0) {
                        resultFinal = getBitmap(resultFinal, valueMap);
                    }
                }
                // JPEG mode writes back to the same path whatever its extension, so a .png file
                // then holds JPEG data. WebP mode writes a sibling .webp file and moves path to it
                // for the steps below.
                if(savePictureType == SAVE_PICTURE_TYPE_JPEG) {
                    fos = new FileOutputStream(path);
                    resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
                } else if(savePictureType == SAVE_PICTURE_TYPE_WEBP) {
                    String webpPath = path.substring(0, path.lastIndexOf(".")) + ".webp";
                    path = webpPath;
                    fos = new FileOutputStream(webpPath);
                    resultFinal.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, fos);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setExif(path, location);
        printTime("设置exif");
        saveRecordToAdjunctDB(1, path, location, tableName, mzguid, dateTime, customInfo, wmSaveCallBack);
        printTime("保存附件记录");
    }

    /**
     * Moves photos captured before their record existed into the row's picture folder. Each temp
     * JPEG is copied under a name built from the row, watermarked when its block file exists, and
     * re-saved with the block appended. It then gets EXIF and is registered. The temp files are
     * left in place.
     */
    public void saveCacheBitmaps(DataRow dataRow) {
        if (null == dataRow) {
            return;
        }
        FileOutputStream fos = null;
        try {
            String mzguid = dataRow.getValue("mzguid");
            String tableName = dataRow.getTableName();
            // Destination folder for this row's pictures; created when missing.
            String mapName = MapzoneConfig.getInstance().getMZPicturePath(mzguid, tableName);
            File file = new File(mapName);
            if (!file.exists()) {
                file.mkdirs();
            }
            //处理照片
            String temname = MapzoneConfig.getInstance().getAppName();
            if (dataRow != null && !TextUtils.isEmpty(tableName)) {
                Table table = DataManager.getInstance().getTable(tableName);
                temname = table.getStructInfo().getAttachmentFileName(dataRow);
            }
            String tempP = MapzoneConfig.getInstance().getDataRootDir() + "/" + dataRow.getTableName() + "临时/照片/";
            file = new File(tempP);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // A missing temp folder is not a directory, so nothing happens; an empty folder
            // returns early.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length <= 0) {
                    return;
                }
                for (File filet : files) {
                    if (filet.getName().endsWith(".jpg")) {
                        // split takes a regex, so the dot matches any character. For 123.jpg the
                        // name part is 123, which must parse as a long for the date in the new
                        // name.
                        String photoName = filet.getName().split(".jpg")[0];
                        // New name: folder plus base plus an underscore plus the millis formatted
                        // as 14 digits, then .jpg.
                        String newPath = mapName + temname + "_" + df.format(Long.parseLong(photoName)) + ".jpg";
                        // The copy is decoded and then overwritten, so the temp original stays as
                        // captured.
                        FileUtils.copyFile(filet.getPath(), newPath);
                        String infoPath = filet.getParent() + "/" + photoName + "加密信息.txt";
                        File infoFile = new File(infoPath);
                        byte[] infoData = new byte[0];
                        EncryptedMessage encryptedMessage = null;
                        if (infoFile.exists()) {
                            FileInputStream inStream = new FileInputStream(new File(infoPath));
                            // available() is taken as the whole file size so the block is read in
                            // one call.
                            infoData = new byte[inStream.available()];
                            inStream.read(infoData);
                            inStream.close();
                            encryptedMessage = EncryptedMessage.valueOf(infoData);
                        }
                        Bitmap resultFinal = BitmapFactory.decodeFile(newPath);
                        fos = new FileOutputStream(newPath);
                        // A watermark is drawn only when a block was found, and it uses the shared
                        // Constances.location rather than a location saved with the photo.
                        if (encryptedMessage != null) {
                            Bitmap resultFinal1 = getBitmap(resultFinal, Constances.location, encryptedMessage, dataRow);
                            resultFinal1.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
                        } else {
                            resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
                        }
                        // The original block bytes are re-appended after the new JPEG, keeping the
                        // trailing-block layout.
                        if (infoData.length > 0) {
                            fos.write(infoData);
                        }
                        fos.close();
                        fos = null;

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        setExif(newPath, Constances.location);
                        printTime("设置exif");
                        // Record time comes from the block's dateTime, or from the file-name
                        // millis when there is no block; coordinates come from the block or stay
                        // 0.
                        saveRecordToAdjunctDB(1, newPath, encryptedMessage, tableName, mzguid,
                                simpleDateFormat.format(encryptedMessage != null ? encryptedMessage.getDateTime() : Long.parseLong(photoName)),
                                encryptedMessage != null ? encryptedMessage.getCustomInfo() : "", wmSaveCallBack);
                        printTime("保存附件记录");
                    }
                }

            }
        } catch (Exception e) {
            // Any failure stops the loop for the remaining files and is only printed.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 将指定路径的图片添加水印后保存
     *
     * @param path 图片路径
     * @param text 水印文字
     */
    public void savePictureFile(String path, String text) {
        // Draws plain text onto an existing image and writes it back; no block, EXIF or record is
        // added. Text without a line break draws nothing, because getBitmap(Bitmap, String)
        // handles only multi-line text.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".webp")) {
            return;
        }
        Bitmap resultFinal;
        if (new File(path).exists()) {
            resultFinal = BitmapFactory.decodeFile(path);

            if (!TextUtils.isEmpty(text)) {
                Bitmap bitmap = getBitmap(resultFinal, text);
                resultFinal = bitmap;
            }
        } else {
            return;
        }

        FileOutputStream fos = null;
        try {
            // JPEG overwrites the original; WebP leaves it and writes a sibling .webp file.
            if(savePictureType == SAVE_PICTURE_TYPE_JPEG) {
                fos = new FileOutputStream(path);
                resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
            } else if(savePictureType == SAVE_PICTURE_TYPE_WEBP) {
                String webpPath = path.substring(0, path.lastIndexOf(".")) + ".webp";
                fos = new FileOutputStream(webpPath);
                resultFinal.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 将指定路径的图片添加水印后保存
     *
     * @param path 图片路径
     */
    public void savePictureFile(String path, HashMap<String, String> valueMap) {
        // Writes an existing image back with a watermark built from valueMap; no block, EXIF or
        // record is added.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".webp")) {
            return;
        }
        Bitmap resultFinal;
        if (new File(path).exists()) {
            resultFinal = BitmapFactory.decodeFile(path);
            // An empty or null map falls back to the callback, asked with an empty table name.
            if (valueMap == null || valueMap.size() == 0) {
                if (null != wmSaveCallBack) {
                    HashMap<String, String> map = wmSaveCallBack.setWMContent("");
                    if (map != null && map.size() > 0) {
                        resultFinal = getBitmap(resultFinal, map);
                    }
                }
            } else {
                resultFinal = getBitmap(resultFinal, valueMap);
            }
        } else {
            return;
        }
        FileOutputStream fos = null;
        try {
            if(savePictureType == SAVE_PICTURE_TYPE_JPEG) {
                fos = new FileOutputStream(path);
                resultFinal.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
            } else if(savePictureType == SAVE_PICTURE_TYPE_WEBP) {
                String webpPath = path.substring(0, path.lastIndexOf(".")) + ".webp";
                fos = new FileOutputStream(webpPath);
                resultFinal.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 为图片添加水印
     *
     * @param resultFinal 源图片
     * @param text        水印文字，按换行分行绘制
     * @return 返回添加水印后的图片
     */
    public Bitmap getBitmap(Bitmap resultFinal, String text) {
        // Sets bitmapWidth first so the 12dp size and 30dp offsets scale with the image.
        bitmapWidth = getBitmapWidth(resultFinal);
        // Fixed red text at full opacity.
        Paint textPaint = getPaint(dp2px(context, 12), "#FF0000", resultFinal);
        textPaint.setAlpha(255);
        Rect rect = new Rect();
        // Only text containing a line break is drawn; single-line text returns the bitmap
        // unchanged.
        if (text.contains("\n")) {
            List<String> stringList = Arrays.asList(text.split("\n"));
            int posX, posY = 0;
            for (int i = 0; i < stringList.size(); i++) {
                String ss = stringList.get(i);
                textPaint.getTextBounds(ss, 0, ss.length(), rect);
                posX = dp2px(context, 30);
                int bottomY = resultFinal.getHeight() - dp2px(context, 30);
                if (i == 0) {
                    posY = bottomY - ((rect.height() + 10) * (stringList.size() - 1));
                } else {
                    posY = posY + rect.height() + 10;
                }
                // drawTextToBitmap recycles the bitmap it is given and returns a copy, so
                // resultFinal must be reassigned after each line.
                resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, posY);
            }
        }
        return resultFinal;
    }

    /**
     * Draws the watermark described by valueMap. The map can set content, a 1 to 9 position,
     * colour, transparency percent, size, margins and line spacing (all in dp) and background
     * colour. Each falls back to a default when its key is absent. Numeric entries are parsed
     * without a catch, so a non-numeric value throws.
     */
    public Bitmap getBitmap(Bitmap resultFinal, HashMap<String, String> valueMap) {

        bitmapWidth = getBitmapWidth(resultFinal);
        int defaultLineSpace = dp2px(context, 10);
        String waterLo;
        // Position codes form a 3x3 grid read row by row: 1 to 3 top, 4 to 6 middle, 7 to 9
        // bottom, each left, centre, right. The default 7 is bottom-left.
        if (valueMap.containsKey(Constances.waterMTLocation)) {
            waterLo = valueMap.get(Constances.waterMTLocation);
        } else {
            waterLo = "7";
        }
        String waterMarkColor;
        if (valueMap.containsKey(Constances.waterMTColor)) {
            waterMarkColor = valueMap.get(Constances.waterMTColor);
        } else {
            waterMarkColor = "#FF0000";
        }
        float alphaProgress = 0;
        if (valueMap.containsKey(Constances.waterMTAlpha)) {
            alphaProgress = Float.parseFloat(valueMap.get(Constances.waterMTAlpha));
        }
        float waterTextSize = 12;
        if (valueMap.containsKey(Constances.waterMTSize)) {
            waterTextSize = Float.parseFloat(valueMap.get(Constances.waterMTSize));
        }
        String waterT = "";
        if (valueMap.containsKey(Constances.waterMTContent)) {
            waterT = valueMap.get(Constances.waterMTContent);
        }
        float waterMTLeft;
        waterMTLeft = 20;
        if (valueMap.containsKey(Constances.waterMTMarginl)) {
            waterMTLeft = Float.parseFloat(valueMap.get(Constances.waterMTMarginl));
        }
        float waterMTRight;
        waterMTRight = 20;
        if (valueMap.containsKey(Constances.waterMTMarginR)) {
            waterMTRight = Float.parseFloat(valueMap.get(Constances.waterMTMarginR));
        }
        float waterMTTop;
        waterMTTop = 20;
        if (valueMap.containsKey(Constances.waterMTMarginT)) {
            waterMTTop = Float.parseFloat(valueMap.get(Constances.waterMTMarginT));
        }
        // Written to the shared field, so this colour stays for later watermarks that omit the
        // key.
        if (valueMap.containsKey(Constances.waterBgColor)) {
            wmBackgroundColor = valueMap.get(Constances.waterBgColor);
        }
        int lineSpace = defaultLineSpace;
        if (valueMap.containsKey(Constances.waterMTLineSpace)) {
            int space = Integer.parseInt(valueMap.get(Constances.waterMTLineSpace));
            lineSpace = dp2px(context, space);
        }

        // Transparency percent to paint alpha. Below 100 it maps linearly, so 0 gives 255 and 50
        // gives 127; 100 or more gives 255.
        float alpha;
        if (alphaProgress >= 100) {
            alpha = 255f;
        } else {
            alpha = 255f * ((100f - alphaProgress) / 100f);
        }
        Paint bgTextPaint = new Paint();
        int wBcolor = Color.parseColor(wmBackgroundColor);
        bgTextPaint.setColor(wBcolor);
        Paint textPaint = getPaint(dp2px(context, waterTextSize), waterMarkColor, resultFinal);
        textPaint.setAlpha((int) alpha);
        Rect rect = new Rect();

        if (!TextUtils.isEmpty(waterT)) {
            int thisPosY = 0;
            // 背景框的左上角
            int bgPosY = -1;
            int bgPosX = 0;
            int thisPosX;
            // Multi-line content. Each line is measured, and lines wider than the image minus both
            // margins are wrapped. The widest unwrapped line and the summed height size the
            // background box.
            if (waterT.contains("\n")) {
                List<String> stringList = Arrays.asList(waterT.split("\n"));
                List<String> showStringList = new ArrayList<>();
                int textSizeMax = 0;
                // textSizeTotle starts at -1 and gains one line height plus lineSpace for each
                // drawn line.
                int textSizeTotle = -1;
                for (int i = 0; i < stringList.size(); i++) {
                    String textSize = stringList.get(i);
                    Rect txtSizeRect = new Rect();
                    textPaint.getTextBounds(textSize, 0, textSize.length(), txtSizeRect);
                    int longWidth = txtSizeRect.width();
                    if (i == 0) {
                        textSizeMax = longWidth;
                    } else {
                        if (longWidth > textSizeMax) {
                            textSizeMax = longWidth;
                        }
                    }
                    int inMaxWidth = resultFinal.getWidth();
                    inMaxWidth -= dp2px(context, waterMTLeft);
                    inMaxWidth -= dp2px(context, waterMTRight);
                    int lastSizeToatal = txtSizeRect.bottom - txtSizeRect.top;
                    if (longWidth > inMaxWidth) {
                        // The shared buffer is cleared before wrapping and copied out at once.
                        AdjunctUtil.this.stringList.clear();
                        getContontList(textPaint, textSize, inMaxWidth);
                        showStringList.addAll(AdjunctUtil.this.stringList);
                        // Each wrapped piece adds the full line's height, measured before
                        // wrapping.
                        textSizeTotle += (lastSizeToatal + lineSpace) * AdjunctUtil.this.stringList.size();
                    } else {
                        showStringList.add(textSize);
                        textSizeTotle += (lastSizeToatal + lineSpace);
                    }
                }
                for (int i = 0; i < showStringList.size(); i++) {
                    String ss = showStringList.get(i);
                    textPaint.getTextBounds(ss, 0, ss.length(), rect);
                    // An empty position draws nothing, background included.
                    if (TextUtils.isEmpty(waterLo)) {
                        return resultFinal;
                    }
                    // Top row: the box starts at the top margin and the first baseline sits one
                    // text height below it.
                    if (waterLo.equals("1")) {
                        thisPosX = dp2px(context, waterMTLeft);
                        if (i == 0) {
                            bgPosX = thisPosX;
                            bgPosY = dp2px(context, waterMTTop);
                            thisPosY = bgPosY + rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("2")) {
                        // Centre column: each line is centred on its own width, while the box is
                        // centred on the widest line.
                        thisPosX = (resultFinal.getWidth() - rect.width()) / 2;
                        if (i == 0) {
                            bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                            bgPosY = dp2px(context, waterMTTop);
                            thisPosY = bgPosY + rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("3")) {
                        thisPosX = resultFinal.getWidth() - rect.width() - dp2px(context, waterMTRight);
                        if (i == 0) {
                            bgPosX = resultFinal.getWidth() - dp2px(context, waterMTRight) - textSizeMax;
                            bgPosY = dp2px(context, waterMTTop);
                            thisPosY = bgPosY + rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("4")) {
                        thisPosX = dp2px(context, waterMTLeft);
                        if (i == 0) {
                            // Middle row: first baseline = (H + h) / 2 - (h + space) * (n / 2),
                            // with integer division. Example: H 1000, h 40, space 30 and n 3 give
                            // 450, then 520 and 590.
                            thisPosY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (showStringList.size() / 2);
                            bgPosX = thisPosX;
                            bgPosY = thisPosY - rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("5")) {
                        thisPosX = (resultFinal.getWidth() - rect.width()) / 2;
                        if (i == 0) {
                            thisPosY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (showStringList.size() / 2);
                            bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                            bgPosY = thisPosY - rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("6")) {
                        thisPosX = resultFinal.getWidth() - rect.width() - dp2px(context, waterMTRight);
                        if (i == 0) {
                            thisPosY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (showStringList.size() / 2);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = resultFinal.getWidth() - dp2px(context, waterMTRight) - textSizeMax;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("7")) {
                        thisPosX = dp2px(context, waterMTLeft);
                        if (i == 0) {
                            // Bottom row: first baseline = H - h - (h + space) * (n - 1), which
                            // puts the last baseline at H - h. Example: H 1000, h 40, space 30 and
                            // n 3 give 820, 890 and 960.
                            thisPosY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (showStringList.size() - 1);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = thisPosX;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("8")) {
                        thisPosX = (resultFinal.getWidth() - rect.width()) / 2;
                        if (i == 0) {
                            thisPosY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (showStringList.size() - 1);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("9")) {
                        thisPosX = resultFinal.getWidth() - rect.width() - dp2px(context, waterMTRight);
                        if (i == 0) {
                            thisPosY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (showStringList.size() - 1);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = resultFinal.getWidth() - dp2px(context, waterMTRight) - textSizeMax;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else {
                        // An unknown code draws at x 0, and the baseline keeps its previous value,
                        // 0 for the first line.
                        thisPosX = 0;
                    }
                    // The background is drawn once, before the first line, 10dp up and left of the
                    // block. drawBackground uses its width argument as the vertical extent and
                    // height as the horizontal one. So the total height and widest line are passed
                    // in that order, each padded by 22dp.
                    if (i == 0) {
                        resultFinal = drawBackground(context, resultFinal, bgTextPaint, bgPosX - dp2px(context, 10), bgPosY - dp2px(context, 10),
                                textSizeTotle + dp2px(context, 22), textSizeMax + dp2px(context, 22));
                    }
                    resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, thisPosX, thisPosY);
                }
            } else {
                // Single-line content is wrapped only when wider than the image minus both
                // margins, and then the box takes the full available width.
                List<String> stringList = new ArrayList<>();

                textPaint.getTextBounds(waterT, 0, waterT.length(), rect);
                int longWidth = rect.width();
                int inMaxWidth = resultFinal.getWidth();
                inMaxWidth -= dp2px(context, waterMTRight);
                inMaxWidth -= dp2px(context, waterMTLeft);
                int textSizeTotle = 0;
                int textSizeWidthMax = 0;
                if (longWidth > inMaxWidth) {
                    int lastSizeToatal = rect.height() + lineSpace;
                    AdjunctUtil.this.stringList.clear();
                    getContontList(textPaint, waterT, inMaxWidth);
                    stringList.addAll(AdjunctUtil.this.stringList);
                    // Box height is the number of pieces times (line height + lineSpace).
                    textSizeTotle = AdjunctUtil.this.stringList.size() * (lastSizeToatal);
                    textSizeWidthMax = inMaxWidth;
                } else {
                    int lastSizeToatal = rect.height() + lineSpace;
                    stringList.add(waterT);
                    textSizeTotle = lastSizeToatal;
                    textSizeWidthMax = longWidth;
                }
                for (int i = 0; i < stringList.size(); i++) {
                    String ss = stringList.get(i);
                    textPaint.getTextBounds(ss, 0, ss.length(), rect);
                    if (TextUtils.isEmpty(waterLo)) {
                        return resultFinal;
                    }
                    if (waterLo.equals("1")) {
                        thisPosX = dp2px(context, waterMTLeft);
                        if (i == 0) {
                            bgPosX = thisPosX;
                            bgPosY = dp2px(context, waterMTTop);
                            thisPosY = bgPosY + rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("2")) {
                        thisPosX = (resultFinal.getWidth() - rect.width()) / 2;
                        if (i == 0) {
                            bgPosX = resultFinal.getWidth() / 2 - textSizeWidthMax / 2;
                            bgPosY = dp2px(context, waterMTTop);
                            thisPosY = bgPosY + rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("3")) {
                        thisPosX = resultFinal.getWidth() - rect.width() - dp2px(context, waterMTRight);
                        if (i == 0) {
                            bgPosX = resultFinal.getWidth() - dp2px(context, waterMTRight) - textSizeWidthMax;
                            bgPosY = dp2px(context, waterMTTop);
                            thisPosY = bgPosY + rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("4")) {
                        thisPosX = dp2px(context, waterMTLeft);
                        if (i == 0) {
                            thisPosY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (stringList.size() / 2);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = thisPosX;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("5")) {
                        thisPosX = (resultFinal.getWidth() - rect.width()) / 2;
                        if (i == 0) {
                            thisPosY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (stringList.size() / 2);
                            bgPosX = resultFinal.getWidth() / 2 - textSizeWidthMax / 2;
                            bgPosY = thisPosY - rect.height();
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("6")) {
                        thisPosX = resultFinal.getWidth() - rect.width() - dp2px(context, waterMTRight);
                        if (i == 0) {
                            thisPosY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (stringList.size() / 2);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = resultFinal.getWidth() - dp2px(context, waterMTRight) - textSizeWidthMax;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("7")) {
                        thisPosX = dp2px(context, waterMTLeft);
                        if (i == 0) {
                            thisPosY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (stringList.size() - 1);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = thisPosX;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("8")) {
                        thisPosX = (resultFinal.getWidth() - rect.width()) / 2;
                        if (i == 0) {
                            thisPosY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (stringList.size() - 1);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = resultFinal.getWidth() / 2 - textSizeWidthMax / 2;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else if (waterLo.equals("9")) {
                        thisPosX = resultFinal.getWidth() - rect.width() - dp2px(context, waterMTRight);
                        if (i == 0) {
                            thisPosY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (stringList.size() - 1);
                            bgPosY = thisPosY - rect.height();
                            bgPosX = resultFinal.getWidth() - dp2px(context, waterMTRight) - textSizeWidthMax;
                        } else {
                            thisPosY = thisPosY + rect.height() + lineSpace;
                        }
                    } else {
                        thisPosX = 0;
                    }
                    if (i == 0) {
                        resultFinal = drawBackground(context, resultFinal, bgTextPaint, bgPosX - dp2px(context, 10), bgPosY - dp2px(context, 10),
                                textSizeTotle + dp2px(context, 22), textSizeWidthMax + dp2px(context, 22));
                    }
                    resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, thisPosX, thisPosY);
                }
            }
        }

        return resultFinal;
    }

    /**
     * Registers an existing photo as an attachment. With takeType 1 it first rebuilds the file:
     * custom info from EXIF/XMP and valueMap, a table watermark when a row is given, and a block
     * after a fresh JPEG. The rebuild goes through a temporary sibling before replacing the
     * original. A failure is logged and skips the record.
     */
    public void savePictureFile(String path, DataRow dataRow, Map<String, String> valueMap, String takeType) {

        if (TextUtils.isEmpty(path)) {
            return;

        }
        try {
            String tableName = "";
            String mzguid = "";
            // A null row leaves the table name and id empty and skips the table watermark.
            if (dataRow != null) {
                tableName = dataRow.getTableName();
                mzguid = dataRow.getValue("mzguid");
            }
            printTime("开始保存图片");
            File file = new File(path);
            String customInfo = "";
            // Other takeType values, or a missing file, skip the rebuild and add a record with
            // empty custom info.
            if (!TextUtils.isEmpty(takeType) && takeType.equals("1") && file.exists()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // The hash covers a quality-100 JPEG re-encode of the decoded file, not the bytes
                // on disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                customInfo = getAdjunctInfo(null, path, valueMap, takeType).toString();
                EncryptedMessage encryptedMessage = new EncryptedMessage(Constances.location, stringToMD5(byteArrayOutputStream.toByteArray()), customInfo);
                byteArrayOutputStream.close();
                String fileName = file.getName();
                // Temporary sibling named by appending FB.jpg to the full name; for example a.jpg
                // becomes a.jpgFB.jpg in the same folder.
                String newString = file.getParent() + "/" + fileName + "FB.jpg";
                FileOutputStream fos1 = new FileOutputStream(newString);
                try {
                    if (dataRow != null) {
                        bitmap = getBitmap(bitmap, Constances.location, encryptedMessage, dataRow);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
                    fos1.write(encryptedMessage.getByteData());
                } finally {
                    fos1.close();
                }
                // Recycled once written; this bitmap is not used again.
                bitmap.recycle();
                // Runs while the original still exists, since it is deleted on the next line.
                XMPUtilt.saveExif(path, newString);
                file.delete();
                // Copies the temp file back under the original name so the record path is
                // unchanged, then the temp file is deleted.
                FileInputStream fileInputStream = new FileInputStream(newString);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(path);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = fileInputStream.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                } finally {
                    fileInputStream.close();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
                new File(newString).delete();
            }

            // This overload reads longitude, latitude and time from the custom info JSON rather
            // than from a Location.
            saveRecordToAdjunctDB(1, path, tableName, mzguid, customInfo, wmSaveCallBack);
            Log.e("savePictureFile", "" + path);
        } catch (Exception e) {
            MZLog.i("保存附件失败：\n"+Log.getStackTraceString(e));
        }
    }


    /**
     * Builds the custom info JSON for takeType 1 from EXIF/XMP data read through XMPUtilt, plus
     * device fields from valueMap. Other types return an empty object, and takeType and valueMap
     * must be non-null. Image size comes from bitmap when given, else from the metadata. A JSON or
     * XMP failure returns the fields added so far.
     */
    public JSONObject getAdjunctInfo(Bitmap bitmap, String path, Map<String, String> valueMap, String takeType) {
        JSONObject customInfo = new JSONObject();
        if (takeType.equalsIgnoreCase("1")) {
            try {
                XMPUtilt.ImageInfo imageInfo = XMPUtilt.getExif(path);
                String deviceType;
                customInfo.put("Version", "1");
                // DeviceType 0 is labelled as a mobile device and any other value as a drone.
                if (valueMap.containsKey("DeviceType")) {
                    if (valueMap.get("DeviceType").equalsIgnoreCase("0")) {
                        deviceType = "移动设备";
                    } else {
                        deviceType = "无人机";
                    }
                    customInfo.put("DeviceType", deviceType);
                }
                if (valueMap.containsKey("DeviceModel")) {
                    customInfo.put("DeviceModel", valueMap.get("DeviceModel"));
                }
                if (valueMap.containsKey("CMOSWidth")) {
                    customInfo.put("CMOSWidth", valueMap.get("CMOSWidth"));
                }
                if (valueMap.containsKey("CMOSHeight")) {
                    customInfo.put("CMOSHeight", valueMap.get("CMOSHeight"));
                }
                // Focal length, coordinates, altitudes and angles are copied as XMPUtilt returns
                // them.
                customInfo.put("FocalLength", imageInfo.getFocalLength());
                if (bitmap != null) {
                    customInfo.put("ImageWidth", bitmap.getWidth());
                    customInfo.put("ImageHeight", bitmap.getHeight());
                } else {
                    customInfo.put("ImageWidth", imageInfo.getWidth());
                    customInfo.put("ImageHeight", imageInfo.getHeight());
                }

                customInfo.put("Longitude", imageInfo.getLongitude());
                customInfo.put("Latitude", imageInfo.getLatitude());
                customInfo.put("AbsoluteAltitude", imageInfo.getAbsoluteAltitude());
                customInfo.put("RelativeAltitude", imageInfo.getRelativeAltitude());
                File file = new File(path);
                if (file.exists()) {
                    Metadata metadata;
                    try {
                        // Time holds only the date, in the Chinese year-month-day pattern, so a
                        // record time parsed from it has zeros for hour, minute and second. A file
                        // without an IFD0 DateTime gets no Time key.
                        metadata = ImageMetadataReader.readMetadata(file);
                        // 从第一个ExifIFD0目录中读取拍摄时间
                        ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                        if (directory != null) {
                            Date date = directory.getDate(ExifIFD0Directory.TAG_DATETIME);
                            if (date != null) {
                                customInfo.put("Time", format.format(date));
                            }
                        }
                    } catch (ImageProcessingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Pitch comes from getGimbalPitchPro; roll and yaw come from the plain gimbal
                // getters.
                customInfo.put("PitchDegree", imageInfo.getGimbalPitchPro());
                customInfo.put("RollDegree", imageInfo.getGimbalRoll());
                customInfo.put("YawDegree", imageInfo.getGimbalYaw());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (XMPException e) {
                e.printStackTrace();
            }
        }

        return customInfo;
    }

    /**
     * Same JSON as the four-argument version, except that width and height always come from the
     * file's metadata.
     */
    public JSONObject getAdjunctInfo(String path, Map<String, String> valueMap, String takeType) {
        JSONObject customInfo = new JSONObject();
        if (takeType.equalsIgnoreCase("1")) {
            try {
                XMPUtilt.ImageInfo imageInfo = XMPUtilt.getExif(path);
                String deviceType;
                customInfo.put("Version", "1");
                if (valueMap.containsKey("DeviceType")) {
                    if (valueMap.get("DeviceType").equalsIgnoreCase("0")) {
                        deviceType = "移动设备";
                    } else {
                        deviceType = "无人机";
                    }
                    customInfo.put("DeviceType", deviceType);
                }
                if (valueMap.containsKey("DeviceModel")) {
                    customInfo.put("DeviceModel", valueMap.get("DeviceModel"));
                }
                if (valueMap.containsKey("CMOSWidth")) {
                    customInfo.put("CMOSWidth", valueMap.get("CMOSWidth"));
                }
                if (valueMap.containsKey("CMOSHeight")) {
                    customInfo.put("CMOSHeight", valueMap.get("CMOSHeight"));
                }
                customInfo.put("FocalLength", imageInfo.getFocalLength());

                customInfo.put("ImageWidth", imageInfo.getWidth());
                customInfo.put("ImageHeight", imageInfo.getHeight());


                customInfo.put("Longitude", imageInfo.getLongitude());
                customInfo.put("Latitude", imageInfo.getLatitude());
                customInfo.put("AbsoluteAltitude", imageInfo.getAbsoluteAltitude());
                customInfo.put("RelativeAltitude", imageInfo.getRelativeAltitude());
                File file = new File(path);
                if (file.exists()) {
                    Metadata metadata;
                    try {
                        metadata = ImageMetadataReader.readMetadata(file);
                        // 从第一个ExifIFD0目录中读取拍摄时间
                        ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                        if (directory != null) {
                            Date date = directory.getDate(ExifIFD0Directory.TAG_DATETIME);
                            if (date != null) {
                                customInfo.put("Time", format.format(date));
                            }
                        }
                    } catch (ImageProcessingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                customInfo.put("PitchDegree", imageInfo.getGimbalPitchPro());
                customInfo.put("RollDegree", imageInfo.getGimbalRoll());
                customInfo.put("YawDegree", imageInfo.getGimbalYaw());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (XMPException e) {
                e.printStackTrace();
            }
        }

        return customInfo;
    }

    /**
     * Chinese display labels for the keys getAdjunctInfo writes, matched ignoring case. Unknown
     * keys, or a takeType other than 1, give an empty string, and takeType must be non-null.
     */
    public String getAdjunctInfoValue(String key, String takeType) {
        String result = "";
        if (takeType.equalsIgnoreCase("1")) {
            if (key.equalsIgnoreCase("DeviceType")) {
                result = "设备类型";
            } else if (key.equalsIgnoreCase("DeviceModel")) {
                result = "设备型号";
            } else if (key.equalsIgnoreCase("CMOSWidth")) {
                result = "相机元器件宽度";
            } else if (key.equalsIgnoreCase("CMOSHeight")) {
                result = "相机元器件高度";
            } else if (key.equalsIgnoreCase("FocalLength")) {
                result = "物理焦距";
            } else if (key.equalsIgnoreCase("ImageWidth")) {
                result = "图像宽度";
            } else if (key.equalsIgnoreCase("ImageHeight")) {
                result = "图像高度";
            } else if (key.equalsIgnoreCase("Longitude")) {
                result = "经度";
            } else if (key.equalsIgnoreCase("Latitude")) {
                result = "纬度";
            } else if (key.equalsIgnoreCase("AbsoluteAltitude")) {
                result = "海拔";
            } else if (key.equalsIgnoreCase("RelativeAltitude")) {
                result = "距离地面高度";
            } else if (key.equalsIgnoreCase("Time")) {
                result = "拍摄时间";
            } else if (key.equalsIgnoreCase("PitchDegree")) {
                result = "俯仰角";
            } else if (key.equalsIgnoreCase("RollDegree")) {
                result = "侧偏角|翻滚角";
            } else if (key.equalsIgnoreCase("YawDegree")) {
                result = "方位角|航线角";
            }
        }

        return result;
    }


    /**
     * Returns WIDTHxHEIGHT. A path ending in .mp4, in any case, is read through
     * MediaMetadataRetriever, and missing values print as null, giving nullxnull. Other paths
     * decode bounds only.
     */
    public static String decodeImgSizeFromFile(String path) {
        if (path == null)
            return null;
        String size = "";
        if (path.toLowerCase().endsWith(".mp4")) {
            //处理视频
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width  = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

             size = width + "x" + height;

        } else {
            //处理图片
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            size = opts.outWidth + "x" + opts.outHeight;
        }
        return size;
    }

    /**
     * Table-driven watermark for a record row. The table's form decides whether to draw and
     * supplies a template: [FIELD] placeholders take the row's display values and [#name#]
     * placeholders take capture values. An empty template falls back to defWm. With the form flag
     * off, the global PHOTOWMSHOW option alone decides whether defWm runs. The row's table must
     * exist.
     */
    public Bitmap getBitmap(Bitmap resultFinal, Location location, EncryptedMessage encryptedMessage, DataRow dataRow) {
        bitmapWidth = getBitmapWidth(resultFinal);
        String tableName = dataRow.getTableName();
        Struct form = DataManager.getInstance().getTable(tableName).getStructInfo();
        boolean isShow = form.getWaterMIsShow();//开启水印设置
        boolean showDef = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMSHOW, false);
        if (isShow) {
            // Capture values come from location, falling back to the block, plus angles from the
            // block's custom info, so encryptedMessage must be non-null here.
            HashMap<String, String> valueMap = createValueMap(location, encryptedMessage, encryptedMessage.getCustomInfo());
            String callBack = form.getWaterMShowC();
            if (!TextUtils.isEmpty(callBack)) {
                String waterMTLocation = form.getWaterMTLocation();
                // Defaults to the top-left code 1 here, unlike the value-map drawer's 7.
                if (TextUtils.isEmpty(waterMTLocation))
                    waterMTLocation = "1";
                String tsize = form.getWaterMTSize();
                String tcolor = form.getWaterMTColor();
                String talpha = form.getWaterMTAlpha();
                if (TextUtils.isEmpty(talpha))
                    talpha = "100";
                form.getWaterMBalpha();
                form.getWaterMBcolor();
                ArrayList<StructField> structFields = form.getStructFields();
                // Replaces each field's placeholder written fully upper-case or fully lower-case;
                // other spellings stay in the text. Example: field xian matches [XIAN] or [xian].
                for (int i = 0; i < structFields.size(); i++) {
                    StructField structField = structFields.get(i);
                    String fieldName = structField.sFieldName;
                    if (callBack.contains("[" + fieldName.toUpperCase() + "]")) {
                        String fieldValueName = dataRow.getValueName(fieldName);
                        callBack = callBack.replace("[" + fieldName.toUpperCase() + "]", fieldValueName);
                    } else if (callBack.contains("[" + fieldName.toLowerCase() + "]")) {
                        String fieldValueName = dataRow.getValueName(fieldName);
                        callBack = callBack.replace("[" + fieldName.toLowerCase() + "]", fieldValueName);
                    }
                }
                // The special name is matched exactly as listed in specialFields, then looked up
                // upper-cased. createValueMap fills only LON, LAT, TIME and the three angles, so
                // other special placeholders become empty.
                for (int i = 0; i < specialFields.size(); i++) {
                    String field = specialFields.get(i);
                    if (callBack.contains("[#" + field + "#]")) {
                        String value = valueMap.get(field.toUpperCase());
                        if (value == null) {
                            value = "";
                        }
                        callBack = callBack.replace("[#" + field + "#]", value);
                    }
                }
                //开始绘制水印
                float textSize = 12;
                String textColor = "#FF0000";
                float alpha = 0;
                // A parse failure leaves the remaining defaults in place: a missing size makes
                // parseFloat throw, which also skips the colour and alpha lines after it.
                try {
                    textSize = Float.parseFloat(tsize);
                    if (!TextUtils.isEmpty(tcolor))
                        textColor = tcolor;
                    float talphaF = Float.parseFloat(talpha);
                    if (talphaF >= 100) {
                        alpha = 255;
                    } else {
                        // Transparency percent to alpha; for example 25 gives 191.25, truncated to
                        // 191 when set on the paint.
                        alpha = (100 - talphaF) / 100 * 255;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Size from the form, in dp, scaled to the image by dp2px.
                int textSizeInt = dp2px(context, textSize);
                Paint textPaint = getPaint(textSizeInt, textColor, resultFinal);
                textPaint.setAlpha((int) alpha);
                Rect rect = new Rect();
                // Multi-line template: lines wrap at the image width minus two 20dp margins and
                // are spaced by a fixed 10 px gap, with no background box.
                if (callBack.contains("\n")) {
                    List<String> stringList = Arrays.asList(callBack.split("\n"));
                    List<String> showStringList = new ArrayList<>();
                    for (int i = 0; i < stringList.size(); i++) {
                        String text = stringList.get(i);
                        Rect textRect = new Rect();
                        textPaint.getTextBounds(text, 0, text.length(), textRect);
                        int lastSizeOne = textRect.width();
                        int inMaxWidth = resultFinal.getWidth();
                        inMaxWidth -= dp2px(context, 20);
                        inMaxWidth -= dp2px(context, 20);
                        if (lastSizeOne > inMaxWidth) {
                            AdjunctUtil.this.stringList.clear();
                            getContontList(textPaint, text, inMaxWidth);
                            showStringList.addAll(AdjunctUtil.this.stringList);
                        } else {
                            showStringList.add(text);
                        }
                    }
                    int posX;
                    int posY = 0;
                    double lastSize = 0;
                    for (int i = 0; i < showStringList.size(); i++) {
                        String ss = showStringList.get(i);
                        textPaint.getTextBounds(ss, 0, ss.length(), rect);
                        // rect.top of the first line is the negative distance from baseline to the
                        // text's top. Subtracting it moves every line down by that amount, so
                        // positions mark the top of the text. Example: top -30 draws a line meant
                        // for y 100 at baseline 130.
                        if (i == 0) {
                            lastSize = rect.top;
                        }
                        if (TextUtils.isEmpty(waterMTLocation))
                            return resultFinal;
                        if (waterMTLocation.equals("1")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = dp2px(context, 20);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else if (waterMTLocation.equals("2")) {
                            posX = (resultFinal.getWidth() - rect.width()) / 2;
                            if (i == 0) {
                                posY = dp2px(context, 20);
                            } else {
                                posY = posY + rect.height() + 10;
                            }
                        } else if (waterMTLocation.equals("3")) {
                            posX = resultFinal.getWidth() - rect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = dp2px(context, 20);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else if (waterMTLocation.equals("4")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (showStringList.size() / 2);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else if (waterMTLocation.equals("5")) {
                            posX = (resultFinal.getWidth() - rect.width()) / 2;
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (showStringList.size() / 2);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else if (waterMTLocation.equals("6")) {
                            posX = resultFinal.getWidth() - rect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (showStringList.size() / 2);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else if (waterMTLocation.equals("7")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = resultFinal.getHeight() - dp2px(context, 20) - (rect.height() + 10) * (showStringList.size() - 1);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else if (waterMTLocation.equals("8")) {
                            posX = (resultFinal.getWidth() - rect.width()) / 2;
                            if (i == 0) {
                                posY = resultFinal.getHeight() - dp2px(context, 20) - (rect.height() + 10) * (showStringList.size() - 1);
                            } else {
                                posY = posY + rect.height() + 10;
                            }
                        } else if (waterMTLocation.equals("9")) {
                            posX = resultFinal.getWidth() - rect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = resultFinal.getHeight() - dp2px(context, 20) - (rect.height() + 10) * (showStringList.size() - 1);
                            } else {
                                posY = posY + rect.height() + 10;
                            }

                        } else {
                            posX = 0;
                        }
                        if (lastSize != 0) {
                            resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, (int) (posY - lastSize));
                        } else {
                            resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, posY);
                        }
                    }
                } else {
                    // Single-line template: fixed 24dp or 30dp offsets per position and no
                    // wrapping. An unknown code leaves the text at 0, 0 before the rect.top shift.
                    textPaint.getTextBounds(callBack, 0, callBack.length(), rect);
                    if (TextUtils.isEmpty(waterMTLocation))
                        return resultFinal;
                    int posX = 0;
                    int posY = 0;
                    if (waterMTLocation.equals("1")) {
                        posX = dp2px(context, 24);
                        posY = dp2px(context, 30);

                    } else if (waterMTLocation.equals("2")) {
                        posX = (resultFinal.getWidth() - rect.width()) / 2;
                        posY = dp2px(context, 30);
                    } else if (waterMTLocation.equals("3")) {
                        posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                        posY = dp2px(context, 30);

                    } else if (waterMTLocation.equals("4")) {
                        posX = dp2px(context, 24);
                        posY = (resultFinal.getHeight() + rect.height()) / 2;

                    } else if (waterMTLocation.equals("5")) {
                        posX = (resultFinal.getWidth() - rect.width()) / 2;
                        posY = (resultFinal.getHeight() + rect.height()) / 2;

                    } else if (waterMTLocation.equals("6")) {
                        posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                        posY = (resultFinal.getHeight() + rect.height()) / 2;

                    } else if (waterMTLocation.equals("7")) {
                        posX = dp2px(context, 30);
                        posY = resultFinal.getHeight() - dp2px(context, 30);

                    } else if (waterMTLocation.equals("8")) {
                        posX = (resultFinal.getWidth() - rect.width()) / 2;
                        posY = resultFinal.getHeight() - dp2px(context, 30);

                    } else if (waterMTLocation.equals("9")) {
                        posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                        posY = resultFinal.getHeight() - dp2px(context, 30);

                    }
                    if (rect.top != 0) {
                        resultFinal = drawTextToBitmap(context, resultFinal, callBack, textPaint, rect, posX, posY-rect.top);
                    } else {
                        resultFinal = drawTextToBitmap(context, resultFinal,callBack, textPaint, rect, posX,posY);
                    }

                }
            } else {
                //解析默认水印
                resultFinal = defWm(resultFinal, location, encryptedMessage, dataRow);
            }

        } else {
            //是否开启
            if (showDef) {
                resultFinal = defWm(resultFinal, location, encryptedMessage, dataRow);

            }
        }
        return resultFinal;

    }

    /**
     * 绘制水印 新的
     *
     * @param resultFinal
     * @param mark
     * @param wbean
     * @param vbean
     * @return
     */
    public Bitmap getBitmap_02(Bitmap resultFinal, WaterMark mark, IDataBean wbean, SystemParams vbean) {
        // Returns the image unchanged when there are no WaterMark settings. This variant does not
        // set bitmapWidth, so callers set it before calling.
        if (mark == null) {
            return resultFinal;
        }
        // The WaterMark's own flag wins; the global PHOTOWMSHOW option matters only when that flag
        // is off, and then defWm_02 draws.
        boolean isShow = mark.isWaterMIsShow();//开启水印设置
        boolean showDef = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMSHOW, false);
        if (isShow) {
            // Line gap of 10dp, scaled through dp2px like the other sizes.
            int lineSpace = dp2px(context, 10);
            String callBack = mark.getWaterMShowC();
            if (!TextUtils.isEmpty(callBack)) {
                String waterMTLocation = mark.getWaterMTLocation();
                if (TextUtils.isEmpty(waterMTLocation))
                    waterMTLocation = "1";
                String tsize = mark.getWaterMTSize();
                String tcolor = mark.getWaterMTColor();
                String talpha = mark.getWaterMTAlpha();
                if (TextUtils.isEmpty(talpha))
                    talpha = "100";
                mark.getWaterMBalpha();
                mark.getWaterMBcolor();
                //解析水印配置信息
                List<String> stringList = getConfigFields(callBack);
                for (int i = 0; i < stringList.size(); i++) {
                    String str = stringList.get(i);
                    if (str.startsWith("#")) {//特殊字段
                        String value = "";
                        String keyStr = str.replace("#", "").toUpperCase();
                        String paramValue = vbean.getValue(keyStr);
                        if (paramValue != null)
                            value = paramValue;
                        callBack = callBack.replace("[" + str + "]", value);
                    } else { //普通字段
                        String value = wbean != null ? wbean.getValueName(str) : "";
                        callBack = callBack.replace("[" + str + "]", value);
                    }
                }
                //绘制水印
                float textSize = 12;
                String textColor = "#FF0000";
                float alpha = 0;
                try {
                    textSize = Float.parseFloat(tsize);
                    if (!TextUtils.isEmpty(tcolor))
                        textColor = tcolor;
                    float talphaF = Float.parseFloat(talpha);
                    if (talphaF >= 100) {
                        alpha = 255;
                    } else {
                        alpha = (100 - talphaF) / 100 * 255;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Background colour from the shared field, which an earlier value-map watermark
                // may have changed.
                Paint bgTextPaint = new Paint();
                int wBcolor = Color.parseColor(wmBackgroundColor);
                bgTextPaint.setColor(wBcolor);
                // Text size from mark, in dp.
                Paint textPaint = getPaint(dp2px(context, textSize), textColor, resultFinal);
                textPaint.setAlpha((int) alpha);
                Rect rect = new Rect();
                // Same line layout and box sizing as the value-map drawer, but with fixed 20dp
                // margins.
                if (callBack.contains("\n")) {
                    List<String> stringList1 = Arrays.asList(callBack.split("\n"));
                    List<String> showStringList = new ArrayList<>();
                    int textSizeTotle = -1;
                    int textSizeMax = 0;
                    for (int i = 0; i < stringList1.size(); i++) {
                        String textLine = stringList1.get(i);
                        Rect txtSizeRect = new Rect();
                        textPaint.getTextBounds(textLine, 0, textLine.length(), txtSizeRect);
                        int longWidth = txtSizeRect.width();
                        if (i == 0) {
                            textSizeMax = longWidth;
                        } else {
                            if (longWidth > textSizeMax) {
                                textSizeMax = longWidth;
                            }
                        }
                        int inMaxWidth = resultFinal.getWidth();
                        inMaxWidth -= dp2px(context, 20);
                        inMaxWidth -= dp2px(context, 20);
                        // Line height measured as bottom minus top of the line's bounds.
                        int lastSizeToatal = txtSizeRect.bottom - txtSizeRect.top;
                        if (longWidth > inMaxWidth) {
                            AdjunctUtil.this.stringList.clear();
                            getContontList(textPaint, textLine, inMaxWidth);
                            showStringList.addAll(AdjunctUtil.this.stringList);
                            textSizeTotle += (lastSizeToatal + lineSpace) * AdjunctUtil.this.stringList.size();
                        } else {
                            showStringList.add(textLine);
                            textSizeTotle += (lastSizeToatal + lineSpace);
                        }
                    }
                    int posX;
                    int posY = 0;
                    // 背景框的左上角
                    int bgPosX = 0;
                    int bgPosY = -1;
                    for (int i = 0; i < showStringList.size(); i++) {
                        String ss = showStringList.get(i);
                        textPaint.getTextBounds(ss, 0, ss.length(), rect);
                        if (TextUtils.isEmpty(waterMTLocation))
                            return resultFinal;
                        if (waterMTLocation.equals("1")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                bgPosX = posX;
                                bgPosY = dp2px(context, 20);
                                posY = bgPosY + rect.height();
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("2")) {
                            // Same centring rule as the value-map drawer: each line on its own
                            // width, the box on the widest line.
                            posX = (resultFinal.getWidth() - rect.width()) / 2;
                            if (i != 0) {
                                posY = posY + rect.height() + lineSpace;
                            } else {
                                bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                                bgPosY = dp2px(context, 20);
                                posY = bgPosY + rect.height();
                            }

                        } else if (waterMTLocation.equals("3")) {
                            posX = resultFinal.getWidth() - rect.width() - dp2px(context, 20);
                            if (i == 0) {
                                bgPosX = resultFinal.getWidth() - dp2px(context, 20) - textSizeMax;
                                bgPosY = dp2px(context, 20);
                                posY = bgPosY + rect.height();
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("4")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (showStringList.size() / 2);
                                bgPosY = posY - rect.height();
                                bgPosX = posX;
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("5")) {
                            posX = (resultFinal.getWidth() - rect.width()) / 2;
                            if (i != 0) {
                                posY = posY + rect.height() + lineSpace;
                            } else {
                                posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (showStringList.size() / 2);
                                bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                                bgPosY = posY - rect.height();
                            }

                        } else if (waterMTLocation.equals("6")) {
                            posX = resultFinal.getWidth() - rect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + lineSpace) * (showStringList.size() / 2);
                                bgPosY = posY - rect.height();
                                bgPosX = resultFinal.getWidth() - dp2px(context, 20) - textSizeMax;
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("7")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (showStringList.size() - 1);
                                bgPosY = posY - rect.height();
                                bgPosX = posX;
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("8")) {
                            posX = (resultFinal.getWidth() - rect.width()) / 2;
                            if (i == 0) {
                                posY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (showStringList.size() - 1);
                                bgPosY = posY - rect.height();
                                bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("9")) {
                            posX = resultFinal.getWidth() - rect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = resultFinal.getHeight() - rect.height() - (rect.height() + lineSpace) * (showStringList.size() - 1);
                                bgPosY = posY - rect.height();
                                bgPosX = resultFinal.getWidth() - dp2px(context, 20) - textSizeMax;
                            } else {
                                posY = posY + rect.height() + lineSpace;
                            }
                        } else {
                            posX = 0;
                        }
                        if (i == 0) {

                            // The box starts 10dp up and left of the block and is 22dp larger than
                            // the block in each direction.
                            resultFinal = drawBackground(context, resultFinal, bgTextPaint, bgPosX - dp2px(context, 10), bgPosY - dp2px(context, 10),
                                    textSizeTotle + dp2px(context, 22), textSizeMax + dp2px(context, 22));
                        }
                        resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, posY);

                    }
                } else {
                    List<String> stringList1 = new ArrayList<>();
                    Rect txtSizeRect = new Rect();
                    textPaint.getTextBounds(callBack, 0, callBack.length(), txtSizeRect);
                    int longWidth = txtSizeRect.width();
                    int inMaxWidth = resultFinal.getWidth();
                    inMaxWidth -= dp2px(context, 20);
                    inMaxWidth -= dp2px(context, 20);
                    // Both start at -1 and are replaced in either branch below.
                    int textSizeMax = -1, textSizeTotle = -1;
                    if (longWidth > inMaxWidth) {
                        int lastSizeToatal = txtSizeRect.height() + lineSpace;
                        AdjunctUtil.this.stringList.clear();
                        getContontList(textPaint, callBack, inMaxWidth);
                        stringList1.addAll(AdjunctUtil.this.stringList);
                        textSizeTotle = AdjunctUtil.this.stringList.size() * (lastSizeToatal);
                        textSizeMax = inMaxWidth;
                    } else {
                        int lastSizeToatal = txtSizeRect.height() + lineSpace;
                        stringList1.add(callBack);
                        textSizeTotle = lastSizeToatal;
                        textSizeMax = longWidth;
                    }
                    int posX;
                    int posY = 0;
                    // 背景框的左上角
                    int bgPosX = 0;
                    int bgPosY = -1;
                    for (int i = 0; i < stringList1.size(); i++) {
                        String ss = stringList1.get(i);
                        // Each piece is re-measured into txtSizeRect, which is also the rect
                        // passed for drawing.
                        textPaint.getTextBounds(ss, 0, ss.length(), txtSizeRect);
                        if (TextUtils.isEmpty(waterMTLocation))
                            return resultFinal;
                        if (waterMTLocation.equals("1")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                bgPosX = posX;
                                bgPosY = dp2px(context, 20);
                                posY = bgPosY + txtSizeRect.height();
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("2")) {
                            posX = (resultFinal.getWidth() - txtSizeRect.width()) / 2;
                            if (i == 0) {
                                bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                                bgPosY = dp2px(context, 20);
                                posY = bgPosY + txtSizeRect.height();
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }
                        } else if (waterMTLocation.equals("3")) {
                            posX = resultFinal.getWidth() - txtSizeRect.width() - dp2px(context, 20);
                            if (i == 0) {
                                bgPosX = resultFinal.getWidth() - dp2px(context, 20) - textSizeMax;
                                bgPosY = dp2px(context, 20);
                                posY = bgPosY + txtSizeRect.height();
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("4")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + txtSizeRect.height()) / 2 - (txtSizeRect.height() + lineSpace) * (stringList1.size() / 2);
                                bgPosY = posY - txtSizeRect.height();
                                bgPosX = posX;
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("5")) {
                            posX = (resultFinal.getWidth() - txtSizeRect.width()) / 2;
                            if (i != 0) {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            } else {
                                posY = (resultFinal.getHeight() + txtSizeRect.height()) / 2 - (txtSizeRect.height() + lineSpace) * (stringList1.size() / 2);
                                bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                                bgPosY = posY - txtSizeRect.height();
                            }

                        } else if (waterMTLocation.equals("6")) {
                            posX = resultFinal.getWidth() - txtSizeRect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = (resultFinal.getHeight() + txtSizeRect.height()) / 2 - (txtSizeRect.height() + lineSpace) * (stringList1.size() / 2);
                                bgPosY = posY - txtSizeRect.height();
                                bgPosX = resultFinal.getWidth() - dp2px(context, 20) - textSizeMax;
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("7")) {
                            posX = dp2px(context, 20);
                            if (i == 0) {
                                posY = resultFinal.getHeight() - txtSizeRect.height() - (txtSizeRect.height() + lineSpace) * (stringList1.size() - 1);
                                bgPosY = posY - txtSizeRect.height();
                                bgPosX = posX;
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("8")) {
                            posX = (resultFinal.getWidth() - txtSizeRect.width()) / 2;
                            if (i == 0) {
                                posY = resultFinal.getHeight() - txtSizeRect.height() - (txtSizeRect.height() + lineSpace) * (stringList1.size() - 1);
                                bgPosY = posY - txtSizeRect.height();
                                bgPosX = resultFinal.getWidth() / 2 - textSizeMax / 2;
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }

                        } else if (waterMTLocation.equals("9")) {
                            posX = resultFinal.getWidth() - txtSizeRect.width() - dp2px(context, 20);
                            if (i == 0) {
                                posY = resultFinal.getHeight() - txtSizeRect.height() - (txtSizeRect.height() + lineSpace) * (stringList1.size() - 1);
                                bgPosY = posY - txtSizeRect.height();
                                bgPosX = resultFinal.getWidth() - dp2px(context, 20) - textSizeMax;
                            } else {
                                posY = posY + txtSizeRect.height() + lineSpace;
                            }
                        } else {
                            posX = 0;
                        }
                        if (i == 0) {
                            resultFinal = drawBackground(context, resultFinal, bgTextPaint,
                                    bgPosX - dp2px(context, 10), bgPosY - dp2px(context, 10),
                                    textSizeTotle + dp2px(context, 22), textSizeMax + dp2px(context, 22));
                        }
                        resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, txtSizeRect, posX, posY);

                    }
                }
            } else {
                //绘制默认水印
                resultFinal = defWm_02(resultFinal, vbean.getLocation(), wbean);
            }

        } else {
            //是否开启默认水印
            if (showDef) {
                //绘制默认水印
                resultFinal = defWm_02(resultFinal, vbean.getLocation(), wbean);

            }
        }
        return resultFinal;
    }

    /**
     * 分解水印中字段
     *
     * @param callBack
     * @return
     */
    private List<String> getConfigFields(String callBack) {
        // Collects the text inside each [ ] pair in order, duplicates kept: A[x]B[#LON#] gives x
        // and #LON#. An opening bracket with no later closing one ends the scan, and a nested
        // opener stays in the name, so [a[b] gives a[b.
        List<String> stringList = new ArrayList<>();
        if (callBack == null || !callBack.contains("[")) {
            return stringList;
        }
        int poistion = 0;
        while ((poistion = callBack.indexOf('[', poistion)) >= 0) {
            int start = poistion + 1;
            int end = callBack.indexOf(']', start);
            if (end < 0) {
                break;
            }
            String field = callBack.substring(start, end);
            stringList.add(field);
            poistion = end + 1;
        }
        return stringList;
    }

    /**
     * Default watermark driven by MapzoneConfig. It draws up to two lines: coordinates first, then
     * the date at drawing time rather than capture time. Placement uses PHOTOWMTEXTLOCATION,
     * default "9". PHOTOWMTEXTALPHA is used directly as the 0–255 paint alpha, default 255
     * (opaque). Nothing is drawn when both options are off, or when location is null and the time
     * option is off.
     */
    public Bitmap defWm(Bitmap resultFinal, Location location, EncryptedMessage encryptedMessage, DataRow dataRow) {
        String ThisPos = MapzoneConfig.getInstance().getString(Constances.PHOTOWMTEXTLOCATION, "9");
        int TextSize = MapzoneConfig.getInstance().getIntValue(Constances.PHOTOWMTEXTSIZE, 12);
        String WaterMarkColor = MapzoneConfig.getInstance().getString(Constances.PHOTOWMTEXTCOLOR, "#FF0000");
        int BackgroundAlpha_Progress = MapzoneConfig.getInstance().getIntValue(Constances.PHOTOWMTEXTALPHA, 255);
        boolean isContentXY = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMCONTENTXY, false);
        boolean isContentTime = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMCONTENTTIME, false);
        int textSizeInt = dp2px(context, TextSize);
        Paint textPaint = getPaint(textSizeInt, WaterMarkColor, resultFinal);
        textPaint.setAlpha(BackgroundAlpha_Progress);
        Rect rect = new Rect();
        String xyString = "";
        String timeString = "";
        if (isContentXY && location != null) {
            // Local pattern identical to the decimalFormat field: up to seven fraction digits.
            DecimalFormat decimalFormat = new DecimalFormat(".#######");
            String pointLongitude = decimalFormat.format(location.getLongitude());// 经度
            String pointLatitude = decimalFormat.format(location.getLatitude());// 纬度
            xyString = "经度：" + pointLongitude + " 纬度：" + pointLatitude;
        }
        if (isContentTime) {
            timeString = format.format(System.currentTimeMillis());
        }
        List<String> stringList = new ArrayList<>();
        if (!TextUtils.isEmpty(xyString)) {
            stringList.add(xyString);
        }
        if (!TextUtils.isEmpty(timeString)) {
            stringList.add(timeString);
        }
        if (stringList.size() > 0) {
            int posX;
            int posY = 0;
            // lastSize is the first line's rect.top and shifts every line down by its magnitude,
            // so posY values mark text tops.
            double lastSize =0;
            for (int i = 0; i < stringList.size(); i++) {
                String ss = stringList.get(i);
                textPaint.getTextBounds(ss, 0, ss.length(), rect);
                if (i == 0) {
                    lastSize  =rect.top;
                }
                if (TextUtils.isEmpty(ThisPos))
                    return resultFinal;
                if (ThisPos.equals("1")) {
                    posX = dp2px(context, 24);
                    if (i == 0) {
                        posY = dp2px(context, 30);
                    } else {
                        posY = posY + rect.height() + 10;
                    }

                } else if (ThisPos.equals("2")) {
                    posX = (resultFinal.getWidth() - rect.width()) / 2;
                    if (i == 0) {
                        posY = dp2px(context, 30);
                    } else {
                        posY = posY + rect.height() + 10;
                    }

                } else if (ThisPos.equals("3")) {
                    posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                    if (i == 0) {
                        posY = dp2px(context, 30);
                    } else {
                        posY = posY + rect.height() + 10;
                    }

                } else if (ThisPos.equals("4")) {
                    posX = dp2px(context, 24);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        // Middle row with a fixed 10 px gap: two lines of height 40 in a 1000 px
                        // image put the first baseline at 520 - 50 = 470 and the second at 520.
                        posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (stringList.size() / 2);
                    }

                } else if (ThisPos.equals("5")) {
                    posX = (resultFinal.getWidth() - rect.width()) / 2;
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (stringList.size() / 2);
                    }

                } else if (ThisPos.equals("6")) {
                    posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (stringList.size() / 2);
                    }

                } else if (ThisPos.equals("7")) {
                    posX = dp2px(context, 30);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        // Bottom row: the last line's baseline lands 30dp above the bottom edge,
                        // before the top shift.
                        posY = resultFinal.getHeight() - dp2px(context, 30) - (rect.height() + 10) * (stringList.size() - 1);
                    }

                } else if (ThisPos.equals("8")) {
                    posX = (resultFinal.getWidth() - rect.width()) / 2;
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = resultFinal.getHeight() - dp2px(context, 30) - (rect.height() + 10) * (stringList.size() - 1);
                    }

                } else if (ThisPos.equals("9")) {
                    posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = resultFinal.getHeight() - dp2px(context, 30) - (rect.height() + 10) * (stringList.size() - 1);
                    }

                } else {
                    posX = 0;
                }
                if (lastSize!=0) {
                    resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, (int)(posY-lastSize));
                } else {
                    resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, posY);
                }

            }
        }
        return resultFinal;
    }

    /**
     * Draws the same configuration-driven default watermark as defWm from a Location alone.
     * Position, size, colour, alpha and the content switches come from config. The date line shows
     * the moment of drawing.
     */
    public Bitmap defWm_02(Bitmap resultFinal, Location location, IDataBean wbean) {
        String ThisPos = MapzoneConfig.getInstance().getString(Constances.PHOTOWMTEXTLOCATION, "9");
        int TextSize = MapzoneConfig.getInstance().getIntValue(Constances.PHOTOWMTEXTSIZE, 12);
        String WaterMarkColor = MapzoneConfig.getInstance().getString(Constances.PHOTOWMTEXTCOLOR, "#FF0000");
        int BackgroundAlpha_Progress = MapzoneConfig.getInstance().getIntValue(Constances.PHOTOWMTEXTALPHA, 255);
        boolean isContentXY = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMCONTENTXY, false);
        boolean isContentTime = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMCONTENTTIME, false);
        int textSizeInt = dp2px(context, TextSize);
        Paint textPaint = getPaint(textSizeInt, WaterMarkColor, resultFinal);
        textPaint.setAlpha(BackgroundAlpha_Progress);
        Rect rect = new Rect();
        String xyString = "";
        String timeString = "";
        // Coordinates need both the config switch and a non-null location.
        if (isContentXY && location != null) {
            DecimalFormat decimalFormat = new DecimalFormat(".#######");
            String pointLongitude = decimalFormat.format(location.getLongitude());// 经度
            String pointLatitude = decimalFormat.format(location.getLatitude());// 纬度
            xyString = "经度：" + pointLongitude + " 纬度：" + pointLatitude;
        }
        if (isContentTime) {
            timeString = format.format(System.currentTimeMillis());
        }
        List<String> stringList = new ArrayList<>();
        if (!TextUtils.isEmpty(xyString)) {
            stringList.add(xyString);
        }
        if (!TextUtils.isEmpty(timeString)) {
            stringList.add(timeString);
        }
        if (stringList.size() > 0) {
            int posX;
            int posY = 0;
            double lastSize = 0;
            for (int i = 0; i < stringList.size(); i++) {
                String ss = stringList.get(i);
                textPaint.getTextBounds(ss, 0, ss.length(), rect);
                if (i==0){
                    lastSize=rect.top;
                }
                if (TextUtils.isEmpty(ThisPos))
                    return resultFinal;
                if (ThisPos.equals("1")) {
                    posX = dp2px(context, 24);
                    if (i == 0) {
                        posY = dp2px(context, 30);
                    } else {
                        posY = posY + rect.height() + 10;
                    }

                } else if (ThisPos.equals("2")) {
                    posX = (resultFinal.getWidth() - rect.width()) / 2;
                    if (i == 0) {
                        posY = dp2px(context, 30);
                    } else {
                        posY = posY + rect.height() + 10;
                    }

                } else if (ThisPos.equals("3")) {
                    posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                    if (i == 0) {
                        posY = dp2px(context, 30);
                    } else {
                        posY = posY + rect.height() + 10;
                    }

                } else if (ThisPos.equals("4")) {
                    posX = dp2px(context, 24);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (stringList.size() / 2);
                    }

                } else if (ThisPos.equals("5")) {
                    posX = (resultFinal.getWidth() - rect.width()) / 2;
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (stringList.size() / 2);
                    }

                } else if (ThisPos.equals("6")) {
                    posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = (resultFinal.getHeight() + rect.height()) / 2 - (rect.height() + 10) * (stringList.size() / 2);
                    }

                } else if (ThisPos.equals("7")) {
                    posX = dp2px(context, 30);
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = resultFinal.getHeight() - dp2px(context, 30) - (rect.height() + 10) * (stringList.size() - 1);
                    }

                } else if (ThisPos.equals("8")) {
                    posX = (resultFinal.getWidth() - rect.width()) / 2;
                    if (i != 0) {
                        posY = posY + rect.height() + 10;
                    } else {
                        posY = resultFinal.getHeight() - dp2px(context, 30) - (rect.height() + 10) * (stringList.size() - 1);
                    }

                } else if (ThisPos.equals("9")) {
                    posX = resultFinal.getWidth() - rect.width() - dp2px(context, 30);
                    if (i != 0) {
                        posY = posY + (rect.height() + 10);
                    } else {
                        posY = resultFinal.getHeight() - dp2px(context, 30) - (rect.height() + 10) * (stringList.size() - 1);
                    }

                } else {
                    posX = 0;
                }
                if (lastSize!=0) {
                    resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, (int)(posY-lastSize));
                } else {
                    resultFinal = drawTextToBitmap(context, resultFinal, ss, textPaint, rect, posX, posY);
                }

            }
        }
        return resultFinal;
    }



    /**
     * 创建值HashMap
     *
     * @param location
     * @param customInfo
     * @return
     */
    private HashMap<String, String> createValueMap(Location location, EncryptedMessage encryptedMessage, String customInfo) {
        // Keys are upper-case to match the upper-cased special names looked up in getBitmap.
        // Coordinates come from location when present, else from the block, so encryptedMessage
        // must be non-null when location is null.
        HashMap<String, String> valueMap = new HashMap<>();
        double dlon;
        if (location != null) {
            dlon = location.getLongitude();
        } else {
            dlon = encryptedMessage.getLon();
        }
        valueMap.put("LON", decimalFormat.format(dlon));
        double dlat;
        if (location != null) {
            dlat = location.getLatitude();
        } else {
            dlat = encryptedMessage.getLat();
        }
        valueMap.put("LAT", decimalFormat.format(dlat));
        // Time priority: the block, then the location's own time, then now.
        long dateL = getTime(encryptedMessage, location);
        valueMap.put("TIME", format2.format(dateL));
        // Each angle reads the English key when present, otherwise a Chinese key; for example
        // PitchDegree falls back to 俯仰角.
        MzJson mzJson = new MzJson(customInfo);
        String pitch = "俯仰角";
        if (mzJson.has("PitchDegree")) {
            pitch = "PitchDegree";
        }
        valueMap.put("PITCHDEGREE", mzJson.getString(pitch));
        String roll = "横滚角";
        if (mzJson.has("RollDegree")) {
            roll = "RollDegree";
        }
        valueMap.put("ROLLDEGREE", mzJson.getString(roll));
        String yaw = "方位角";
        if (mzJson.has("YawDegree")) {
            yaw = "YawDegree";
        }
        valueMap.put("YAWDEGREE", mzJson.getString(yaw));
        return valueMap;
    }

    /**
     * Picks the block time first, then the location's own time, then the current clock.
     */
    private long getTime(EncryptedMessage encryptedMessage, Location location) {
        long dateL;
        if (encryptedMessage != null) {
            dateL = encryptedMessage.getDateTime();
        } else if (location != null) {
            dateL = location.getTime();
        } else {
            Date date = new Date();
            dateL = date.getTime();
        }
        return dateL;
    }

    /**
     * Splits the colour into its four channel masks and forces full opacity when the alpha byte is
     * 0, so 0x00FF0000 becomes 0xFFFF0000. Adding the disjoint masks equals OR-ing them, and a
     * null color throws on unboxing.
     */
    private int getColorInt(Integer color) {
        int alpha = 0xFF000000 & color;
        int red = 0xFF0000 & color;
        int green = 0xFF00 & color;
        int blue = 0xFF & color;
        alpha = alpha == 0 ? 0xFF000000 : alpha;
        return alpha + red + green + blue;
    }

    /**
     * Rebuilds the list from scratch on each call. Names are mixed-case: getBitmap matches them
     * exactly inside [#...#] and upper-cases them for the value lookup.
     */
    public static void initSpecialField() {
        specialFields = new ArrayList<>();
        specialFields.add("DeviceType");
        specialFields.add("DeviceModel");
        specialFields.add("CMOSW");
        specialFields.add("CMOSH");
        specialFields.add("WIDTH");
        specialFields.add("HEIGHT");
        specialFields.add("LON");
        specialFields.add("LAT");
        specialFields.add("AAltitude");//绝对高程
        specialFields.add("RAltitude");//相对高程
        specialFields.add("TIME");     //拍摄时间
        specialFields.add("PitchDegree");//俯仰角|云台俯仰角
        specialFields.add("RollDegree");//侧偏角|翻滚
        specialFields.add("YawDegree");//方位角|航线角
        specialFields.add("FocalLength");//物理焦距
        specialFields.add("USERNAME");
    }

    /**
     * Returns the text for one special field. Coordinates come from location, then the block. TIME
     * comes from the block, the location's own time, or now. Angles read the English key, then the
     * Chinese key, and USERNAME comes from the login session. Invalid customInfo JSON, unlisted
     * names or missing values give empty text.
     */
    private String getSpecialFiledValue(String fieldName, Location location, EncryptedMessage encryptedMessage, String customInfo) {
        try {
            JSONObject jsonObject = new JSONObject(customInfo);
            if (fieldName.equalsIgnoreCase("LON")) {// 经度
                if (location != null) {
                    return decimalFormat.format(location.getLongitude());
                } else if (encryptedMessage != null) {
                    return decimalFormat.format(encryptedMessage.getLon());
                }
            } else if (fieldName.equalsIgnoreCase("LAT")) {// 纬度
                if (location != null) {
                    return decimalFormat.format(location.getLatitude());
                } else if (encryptedMessage != null) {
                    return decimalFormat.format(encryptedMessage.getLat());
                }
            } else if (fieldName.equalsIgnoreCase("TIME")) {// 拍摄时间
                if (encryptedMessage != null) {
                    long time = encryptedMessage.getDateTime();
                    return format2.format(time);
                } else if (location != null) {
                    long time = location.getTime();
                    return format2.format(time);
                }
                Date date = new Date();
                return format2.format(date);
            } else if (fieldName.equalsIgnoreCase("PitchDegree")) {// 俯仰角|云台俯仰角
                try {
                    if (jsonObject.has("PitchDegree")) {
                        return jsonObject.getString("PitchDegree");
                    } else if (jsonObject.has("俯仰角")) {
                        return jsonObject.getString("俯仰角");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (fieldName.equalsIgnoreCase("RollDegree")) {// 侧偏角|翻滚
                try {
                    if (jsonObject.has("RollDegree")) {
                        return jsonObject.getString("RollDegree");
                    } else if (jsonObject.has("横滚角")) {
                        return jsonObject.getString("横滚角");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fieldName.equalsIgnoreCase("YawDegree")) {// 方位角|航线角
                try {
                    if (jsonObject.has("YawDegree")) {
                        return jsonObject.getString("YawDegree");
                    } else if (jsonObject.has("方位角")) {
                        return jsonObject.getString("方位角");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fieldName.equalsIgnoreCase("USERNAME")) {
                if (LoginSet.userLogin != null && LoginSet.userLogin.getLoginInfo() != null) {
                    String userName = LoginSet.userLogin.getLoginInfo().getUserName();
                    return userName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds a record stamped with the current time and no custom info; type 1 is logged as a photo
     * and 2 as a video. A missing file still triggers addAdjuncts, with an empty list.
     */
    private static void saveRecordToAdjunctDB(int type, String path, Location location, String tableName, String mzguid) {
        ArrayList<AdjunctBean> beans = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            String parentName = getAdjunctParentDirName(path);
            String adjunctPath = getAdjunctPath(parentName, file);
            String format = getAdjunctNameFormat(tableName);
            String dateTime = DATE_FORMATER.format(new Date());
            double lonD = 0, latD = 0;
            if (location != null) {
                lonD = location.getLongitude();
                latD = location.getLatitude();
            }
            AdjunctBean bean = new AdjunctBean(type, MapzoneConfig.getInstance().getDataName(), tableName, mzguid,
                    adjunctPath, format, file.getName(), lonD, latD, dateTime);
            beans.add(bean);
        }
        AdjunctManager.getInstance().addAdjuncts(beans, new AdjunctManager.AdjunctAddListener() {
            @Override
            public void onAddFinish(int resultNumber) {
                if (type == 2) {
                    Log.e("TAG", "视频记录添加到数据库成功");
                } else if (type == 1) {
                    Log.e("TAG", "照片记录添加到数据库成功");
                }
            }
        });
    }

    /**
     * Adds a record whose coordinates and time come from the custom info JSON. Longitude and
     * Latitude default to 0, and Time is converted from the Chinese date pattern to 14 digits,
     * keeping the raw text if it does not parse. Invalid JSON is logged and leaves all three at
     * their defaults. The callback then gets the shared Constances.location.
     */
    private void saveRecordToAdjunctDB(final int type, final String path, String tableName, String mzguid,
                                       String customInfo, WMSaveCallBack wmSaveCallBack1) {
        String add = "";
        ArrayList<AdjunctBean> beans = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            String parentName = getAdjunctParentDirName(path);
            String adjunctPath = getAdjunctPath(parentName, file);
            String nameFormat = getAdjunctNameFormat(tableName);
            double lonD = 0, latD = 0;
            String timeStr = "";
            try {
                JSONObject customObj = new JSONObject(customInfo);
                if (customObj.has("Longitude")) {
                    lonD = Double.parseDouble(customObj.getString("Longitude"));
                }
                if (customObj.has("Latitude")) {
                    latD = Double.parseDouble(customObj.getString("Latitude"));
                }
                if (customObj.has("Time")) {
                    Date date = new Date();
                    timeStr = customObj.getString("Time");
                    try {
                        // Example: a Time in yyyy年MM月dd日 form becomes yyyyMMdd followed by 000000.
                        date = format.parse(timeStr);
                        timeStr = format3.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                MZLog.i("写入附件记录失败：" + Log.getStackTraceString(e));
            }
            // LoginSet.userLogin must be non-null; the user name is stored only while logged in.
            if (LoginSet.userLogin.isLogin())
                add = LoginSet.userLogin.getLoginInfo().getUserName();
            AdjunctBean bean = new AdjunctBean(type, MapzoneConfig.getInstance().getDataName(), tableName, mzguid,
                    adjunctPath, nameFormat, file.getName(), lonD, latD, timeStr, customInfo, add);
            beans.add(bean);
        } else {
            MZLog.i("写入附件记录失败：照片文件不存在。");
        }
        AdjunctManager.getInstance().addAdjuncts(beans, new AdjunctManager.AdjunctAddListener() {
            @Override
            public void onAddFinish(int resultNumber) {
                if (type == 2) {
                    MZLog.i("视频记录添加到数据库成功");
                } else if (type == 1) {
                    MZLog.i("照片记录添加到数据库成功");
                    if (wmSaveCallBack1 != null) {
                        //调用附件关联图斑逻辑
                        wmSaveCallBack1.onSaveFinish(Constances.location, path, tableName, mzguid);
                    }
                }
            }
        });
    }

    /**
     * 保存图片路径
     *
     * @param type       照片类型 ：视频，照片
     * @param path       照片路径
     * @param location   坐标信息
     * @param tableName  表名
     * @param mzguid     图斑ID
     * @param dateTime   时间：拍照时间
     * @param customInfo 自定义信息
     */
    public static void saveRecordToAdjunctDB(int type, String path, Location location, String tableName, String mzguid, final String dateTime, String customInfo, final WMSaveCallBack wmSaveCallBack1) {
        // Uses location coordinates, 0 and 0 when null, and the caller's dateTime; the callback
        // receives this same location.
        ArrayList<AdjunctBean> beans = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            String parentName = getAdjunctParentDirName(path);
            String adjunctPath = getAdjunctPath(parentName, file);
            String format = getAdjunctNameFormat(tableName);
            double lonD = 0, latD = 0;
            if (location != null) {
                lonD = location.getLongitude();
                latD = location.getLatitude();
            }
            String add = "";
            if (LoginSet.userLogin.isLogin())
                add = LoginSet.userLogin.getLoginInfo().getUserName();
            AdjunctBean bean = new AdjunctBean(type, MapzoneConfig.getInstance().getDataName(), tableName, mzguid,
                    adjunctPath, format, file.getName(), lonD, latD, dateTime, customInfo, add);
            beans.add(bean);
        }
        AdjunctManager.getInstance().addAdjuncts(beans, new AdjunctManager.AdjunctAddListener() {
            @Override
            public void onAddFinish(int resultNumber) {
                if (type == 2) {
                    Log.e("TAG", "视频记录添加到数据库成功");
                } else if (type == 1) {
                    Log.e("TAG", "照片记录添加到数据库成功");
                    if (wmSaveCallBack1 != null) {
                        //调用附件关联图斑逻辑
                        wmSaveCallBack1.onSaveFinish(location, path, tableName, mzguid);
                    }
                }

            }
        });
    }

    //保存附件记录
    private static void saveRecordToAdjunctDB(int type, String path, EncryptedMessage encryptedMessage, String tableName, String mzguid, String dateTime, String customInfo, final WMSaveCallBack wmSaveCallBack1) {
        // Takes coordinates from the block, 0 and 0 without one, and passes a null location to the
        // callback; unlike the two overloads above, it stores no user name.
        ArrayList<AdjunctBean> beans = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            String parentName = getAdjunctParentDirName(path);
            String adjunctPath = getAdjunctPath(parentName, file);
            String format = getAdjunctNameFormat(tableName);
            double lonD = 0, latD = 0;
            if (encryptedMessage != null) {
                lonD = encryptedMessage.getLon();
                latD = encryptedMessage.getLat();
            }
            AdjunctBean bean = new AdjunctBean(type, MapzoneConfig.getInstance().getDataName(), tableName, mzguid,
                    adjunctPath, format, file.getName(), lonD, latD, dateTime, customInfo);
            beans.add(bean);
        }
        AdjunctManager.getInstance().addAdjuncts(beans, new AdjunctManager.AdjunctAddListener() {
            @Override
            public void onAddFinish(int resultNumber) {
                if (type == 2) {
                    Log.e("TAG", "视频记录添加到数据库成功");
                } else if (type == 1) {
                    Log.e("TAG", "照片记录添加到数据库成功");
                    if (wmSaveCallBack1 != null) {
                        //调用附件关联图斑逻辑
                        wmSaveCallBack1.onSaveFinish(null, path, tableName, mzguid);
                    }
                }
            }
        });

    }

    /**
     * 获取附件的父级目录名
     *
     * @param path 路径
     * @return 附件的父级目录名
     */
    private static String getAdjunctParentDirName(String path) {
        // Returns the first folder of path below the directory holding the last opened map file,
        // after collapsing double slashes. Example: map /root/proj/last.map and path
        // /root/proj/pics/t/a.jpg give pics. A path outside that directory still starts with a
        // slash, so the segment is empty and the fallback 附件 is used. A relative path with no
        // slash throws.
        String srcPath = "";
        String parentPath = new File(MapzoneConfig.getInstance().getLastMzmapPath()).getParent();
        path = path.replace("//", "/");
        srcPath = path.replace(parentPath + "/", "");
        srcPath = srcPath.substring(0, srcPath.indexOf("/"));
        if (TextUtils.isEmpty(srcPath)) srcPath = "附件";

        return srcPath;
    }


    private static String getAdjunctNameFormat(String tableName) {
        // With a known table, the table's file name expression plus _[timestamp] is stored in the
        // static and returned; otherwise the previous value is returned.
        if (!TextUtils.isEmpty(tableName)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null) {
                adjunctNameFormat = table.getStructInfo().getAttachmentFileNameExpression() + "_[timestamp]";
            }
        }
        return adjunctNameFormat;
    }

    private static String getAdjunctPath(final String parentName, File file) {
        // Removes the parent folder and parentName prefix, then keeps the directory part. Example:
        // /root/proj/pics/t/a.jpg with parentName pics gives /t, and a file directly in pics gives
        // a single slash.
        String srcPath = file.getAbsolutePath();
        String parent = new File(MapzoneConfig.getInstance().getLastMzmapPath()).getParent();
        String folderPath = parent + File.separator + parentName;
        String relativePath = srcPath.replace(folderPath, "");
        return new File(relativePath).getParent();
    }

    /**
     * 根据byte[]生成基本的MD5
     *
     * @param data
     * @return hash value in String
     */
    public static String stringToMD5(byte[] data) {
        // Returns the 16-hex-digit slice produced by hash2md5, or null if MD5 is unavailable.
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            result = hash2md5(md.digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 基本的MD5，取十六进制串的第8到24位
     *
     * @param bytes
     * @return hash value in String basing md5
     */
    private static String hash2md5(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, with a 0 pad below 0x10 so 0x0a prints as
        // 0a; the 32-digit string is then cut to its 16 middle digits.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            if ((b & 0xFF) < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(b & 0xFF));
        }
        String result = sb.toString().substring(8, 24);
        sb.setLength(0);
        return result;
    }

    /**
     * @param fileName : the photo to reset its exif
     */
    public static void setExif(String fileName, Location location) {
        // A null location writes 0 for both coordinates. Only longitude, latitude (with their
        // hemispheres) and the artist tag are set here. saveAttributes rewrites the file, and an
        // IOException is logged and swallowed.
        try {
            double longitude = 0;
            double latitude = 0;
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }

            ExifInterface exif = new ExifInterface(fileName);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convert(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convert(latitude));
            // convert writes the magnitudes; the hemispheres carry the signs
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_ARTIST, "MAPZONE");
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Mine", "cannot read exif", e);
        }
    }

    /**
     * 将坐标值转换为 EXIF 使用的 度/分/秒 有理数字符串
     *
     * @return 形如 "d/1,m/1,s/1000," 的字符串
     */
    private static final String convert(double coord) {
        // Works on the absolute value and truncates rather than rounds. Example: 10.515625 gives
        // 10 degrees and 30.9375 minutes, so 30, then 56.25 seconds stored as 56250/1000,
        // producing 10/1,30/1,56250/1000, with the trailing comma.
        StringBuilder builder = new StringBuilder(20);
        coord = Math.abs(coord);
        int degrees = (int) coord;
        coord = coord * 60.0D - degrees * 60.0D;
        int minutes = (int) coord;
        coord = coord * 60.0D - minutes * 60.0D;
        int seconds = (int) (coord * 1000.0D);
        builder.setLength(0);
        builder.append(degrees);
        builder.append("/1,");
        builder.append(minutes);
        builder.append("/1,");
        builder.append(seconds);
        builder.append("/1000,");
        return builder.toString();
    }

    /**
     * Time of the previous printTime call; 0 before the first one.
     */
    private static long start_time;

    /**
     * Logs milliseconds since the previous call from any method, so the first call reports the
     * time since the epoch.
     */
    private static void printTime(String message) {
        long time = System.currentTimeMillis() - start_time;
        start_time = System.currentTimeMillis();
        Log.i("TAG", message + "，使用时间：" + time);
    }

    /***
     * 将文字画到图片的右下角处
     */
    private Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int textSize, int color, int paddingRight, int paddingBottom) {
        // Draws text with its right edge paddingRight pixels from the image's right side and its
        // baseline paddingBottom pixels above the bottom; textSize is in dp, scaled to the image.
        bitmapWidth = getBitmapWidth(bitmap);
        Paint paint = getPaint(dp2px(context, textSize), color);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int posX = bitmap.getWidth() - rect.width() - paddingRight;
        int posY = bitmap.getHeight() - paddingBottom;
        return drawTextToBitmap(context, bitmap, text, paint, rect, posX, posY);
    }

    /**
     * Bold, anti-aliased fill paint with an already resolved colour.
     */
    private Paint getPaint(int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        return paint;
    }

    private Paint getPaint(int textSize, String waterMarkColor, Bitmap bitmap) {
        // -65536 is opaque red, 0xFFFF0000. Strings starting with # go through Color.parseColor,
        // which throws on an unknown format. Others parse as an integer with the alpha byte forced
        // on, so 0x00FF00 becomes 0xFF00FF00, and 0 falls back to red.
        int color = -65536;

        if (!TextUtils.isEmpty(waterMarkColor)) {
            if (waterMarkColor.trim().startsWith("#")) {
                //此处必须防止传入 HTML 中写法那样的： red,green等颜色字符串
                color = Color.parseColor(waterMarkColor);
            } else {
                color = NumberUtil.parseInt(waterMarkColor);
                if (color != 0) {
                    //保证最要要给出颜色透明度
                    color = color | 0xFF000000;
                } else {
                    color = -65536;
                }
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Same colour rules as getPaint but a stroke-style paint; drawTextToBitmap uses it for the
     * grey outline under each text line.
     */
    private Paint getTextPaint(int textSize, String textColor) {
        int color = -65536;

        if (!TextUtils.isEmpty(textColor)) {
            if (textColor.trim().startsWith("#")) {
                //此处必须防止传入 HTML 中写法那样的： red,green等颜色字符串
                color = Color.parseColor(textColor);
            } else {
                color = NumberUtil.parseInt(textColor);
                if (color != 0) {
                    //保证最要要给出颜色透明度
                    color = color | 0xFF000000;
                } else {
                    color = -65536;
                }
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Converts dp to pixels. Once bitmapWidth is set, it also scales by the image's long side over
     * the screen's long side. Example: density 3, 12dp, image 4000 and screen 2400 give (36 + 0.5)
     * * 4000 / 2400 = 60.8, so 60; without bitmapWidth the result is 36. context must be an
     * Activity or the cast throws.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float bWidth = 0.0f;
        if (bitmapWidth != 0.0f) {
            // 按图片与屏幕长边的比例缩放
            if (metrics.widthPixels > metrics.heightPixels) {
                bWidth = metrics.widthPixels;
            } else {
                bWidth = metrics.heightPixels;
            }
            dpValue = (dpValue * scale + 0.5f) * (bitmapWidth / bWidth);
            return (int) dpValue;
        } else {
            dpValue = dpValue * scale + 0.5f;
            return (int) (dpValue);
        }

    }

    /**
     * Copies the bitmap as mutable and recycles the original. It then draws the text twice at the
     * same baseline: a 2 px grey outline first, then the caller's paint over it. A bitmap without
     * a config is copied as RGB_565, which has no alpha channel. Callers must drop the bitmap they
     * passed in.
     */
    private Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, Paint paint, Rect rect, int posX, int posY) {
        Paint textPaint = getTextPaint((int) paint.getTextSize(), "#9b9b9b");
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        Bitmap copy = bitmap.copy(bitmapConfig, true);
        bitmap.recycle();
        Canvas canvas = new Canvas(copy);
        canvas.drawText(text, posX, posY, textPaint);
        canvas.drawText(text, posX, posY, paint);
        return copy;
    }

    /**
     * Draws a filled box onto a mutable copy and recycles the original; height sets the box's
     * horizontal size and width its vertical size. Corners are rounded by 6dp on API 21 and later,
     * where the float drawRoundRect exists, and square before that.
     */
    private Bitmap drawBackground(Context context, Bitmap bitmap, Paint paint, int posX, int posY, int width, int height) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        Bitmap copy = bitmap.copy(bitmapConfig, true);
        bitmap.recycle();
        Canvas canvas = new Canvas(copy);
        // 绘制圆角背景矩形

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(posX, posY, posX + height,
                    posY + width, dp2px(context, 6),
                    dp2px(context, 6), paint);
        } else {
            canvas.drawRect(posX, posY, posX + height,
                    posY + width, paint);
        }
        return copy;
    }

    /**
     * 从压缩后的图片上读取内嵌的加密信息
     *
     * @param path
     * @return
     * @throws IOException
     */
    public static byte[] getEncryptedMessages(String path) throws IOException {
        // Reads the block appended after the image. Two bytes located 4 bytes before the end are
        // turned into a short by ByteToMore.byteToShort. That short is used as the block's total
        // length, counted back from the end of the file, and those last bytes are returned. A
        // missing path or a directory gives null; read errors are printed and give null or a
        // partly filled array.
        File file = new File(path);
        byte[] bytes = null;
        if (file.exists() && file.isFile()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.seek(randomAccessFile.length() - 4);
                byte[] bytes2 = new byte[2];
                randomAccessFile.read(bytes2);
                short shortLong = ByteToMore.byteToShort(bytes2);
                randomAccessFile.seek(randomAccessFile.length() - shortLong);
                bytes = new byte[shortLong];
                randomAccessFile.read(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            }

        }

        return bytes;
    }

    /**
     * 解析json字符串,组装成LinkedHashMap<String, String>的数据格式
     *
     * @param customInfo
     * @return
     */
    public static LinkedHashMap<String, String> parseCustomInfo(String customInfo) {
        // Copies each top-level key of the JSON text into a map in the order JSONObject.keys
        // returns them, with values as strings; text that does not parse is logged and yields an
        // empty map.
        LinkedHashMap<String, String> infoMap = new LinkedHashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(customInfo);
            Iterator<String> iterator = jsonObject.keys();
            if (iterator == null) return infoMap;
            while (iterator.hasNext()) {
                String key = iterator.next();
                infoMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("CameraUtil", "解析附件定制信息失败：定制信息不是正确JSON格式");
        }
        return infoMap;
    }


    /**
     * 取图片宽高中较大的一边
     */
    private float getBitmapWidth(Bitmap bitmap) {
        // Despite the name, returns the longer side: a 3000x4000 bitmap gives 4000.
        float bWidthh = 0;
        float bWidth = bitmap.getWidth();
        float bHeight = bitmap.getHeight();
        if (bWidth > bHeight) {
            bWidthh = bWidth;
        } else {
            bWidthh = bHeight;
        }
        return bWidthh;
    }

    /**
     * 按最大宽度拆分文字，拆出的各行追加到 stringList 中
     */
    public void getContontList(Paint textPaint, String text, int inMaxWidth) {

        // Cuts text at an index estimated from the width ratio, then recurses on the rest: index =
        // length * maxWidth / textWidth - 1. Example: 50 characters 1000 px wide with a 400 px
        // limit are cut after 19 characters, and the other 31 recurse. When the estimate is 0 or
        // less, as for two characters wider than the limit, the remaining text is not appended.
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int longWidth = rect.width();
        if (longWidth > inMaxWidth) {
            int iv = (int) ((double) text.length() * (100.0 / ((double) longWidth / (double) inMaxWidth * 100.0))) - 1;
            if (iv > 0) {
                String line = text.substring(0, iv);
                stringList.add(line);
                String rest = text.substring(iv, text.length());
                getContontList(textPaint, rest, inMaxWidth);
            }
        } else {
            stringList.add(text);
        }

    }

    /**
     * Background colour used by the next watermark box.
     */
    public String getWmBackgroundColor() {
        return wmBackgroundColor;
    }

    /**
     * Takes effect for later getBitmap_02 boxes, and for value-map boxes whose map has no
     * background key; the value must be a colour Color.parseColor accepts.
     */
    public void setWmBackgroundColor(String wmBackgroundColor) {
        this.wmBackgroundColor = wmBackgroundColor;
    }
}
