/*
 * Exchanges data with a PC client over plain HTTP, in both directions. Both public entry points
 * split the connection string, probe each listed IP at /connectdone and use the first that answers
 * 200. Download then fetches /downloadfileinfo, streams the zip named by its fileid, acknowledges
 * with /transformdone, unzips into DataZDB and renames the newest folder into the data path.
 * Upload builds an increment package through ExDataService, posts it, polls /uploadstatus until
 * the PC finishes, then acknowledges. Progress and errors go through sendMsg. setMessage should be
 * called first, because sendMsg skips a null listener but the success paths call message directly.
 */
package com.tornelor;

import android.text.TextUtils;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.IncrementPackageManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExDataServiceToPC {

    /**
     * The read timeout is 10 seconds per socket read, not for a whole transfer, so a long download
     * keeps going as long as data keeps arriving.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private ExDataService dataService;

    private UploadAndDownMessage message;

    public ExDataServiceToPC(ExDataService _dataService) {
        this.dataService = _dataService;
    }

    public void setMessage(UploadAndDownMessage message) {
        this.message = message;
    }

    /**
     * code is a progress percentage, and 0 means failure. That is why 0 is also sent to onFail,
     * and why progress of 0 is never reported.
     */
    public void sendMsg(int code, String content) {
        if (message == null) {
            return;
        }
        message.onReceiveMessage(code, content, null);
        if (code == 0) {
            message.onFail(content, null);
        }
    }

    /**
     * 参数格式: 用户-版本-端口-IP列表(以":"分隔)
     */
    public String DownloadRequest(String ipAddress) {
        // The string must have at least four "-"-separated parts, or indexing throws. For
        // "user-1-8080-hostA:hostB" the version is "1", the port is "8080" and the hosts tried in
        // order are hostA, then hostB.
        String[] ipAddressArr = ipAddress.split("-");
        String user = ipAddressArr[0];
        String port = ipAddressArr[2];
        String version = ipAddressArr[1];
        String[] ipList = ipAddressArr[3].split(":");

        if (!"1".equals(version)) {
            sendMsg(0, "当前版本无法解析!");
            return null;
        }
        String ip = null;
        boolean isSuccess = false;

        // A host that throws an IOException or answers with any code other than 200 is skipped, so
        // only one reachable host is needed.
        for (String singleIp : ipList) {
            Request request = new Request.Builder()
                    .url("http://" + singleIp + ":" + port + "/connectdone")
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                response.close();
                if (response.code() == 200) {
                    ip = singleIp;
                    isSuccess = true;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!isSuccess) {
            sendMsg(0, "客户端连接失败! ip:" + ipAddressArr[3]);
            return null;
        }

        //首先请求客户端ZIP文件信息
        Request request = new Request.Builder()
                .url("http://" + ip + ":" + port + "/downloadfileinfo")
                .build();

        InputStream is = null;
        String fileInfo = "";
        StringBuilder stringBuilder = new StringBuilder();
        // The file-info body is read line by line and joined without newlines before being parsed
        // as JSON.
        try {
            Response response = okHttpClient.newCall(request).execute();
            is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            fileInfo = "";
            while ((fileInfo = reader.readLine()) != null) {
                stringBuilder.append(fileInfo);
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            closeQuietly(is);
            sendMsg(0, "获取文件信息失败! " + e.toString());
            e.printStackTrace();
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
            // fileid is used twice: in the download URL, and by httpDownload as the local zip
            // name.
            File targetZip = httpDownload("http://" + ip + ":" + port + "/download?fileid=" + jsonObject.getString("fileid"), jsonObject);

            // httpDownload deletes the partial file when an IO error occurs, so a missing file is
            // the only sign that the download failed.
            if (!targetZip.exists()) {
                sendMsg(0, "数据下载失败!");
                return null;
            }
            request = new Request.Builder()
                    .url("http://" + ip + ":" + port + "/transformdone")
                    .build();

            // The PC is told the transfer finished before extraction, so an unzip failure is
            // reported only on this side.
            okHttpClient.newCall(request).execute().close();

            DataServiceUtils.upZipFile(targetZip, MapzoneConfig.getInstance().getMZRootPath() + "/DataZDB");
            targetZip.delete();

            //获取下载后zdb文件名
            File[] zdbFiles = new File(MapzoneConfig.getInstance().getMZRootPath() + "/DataZDB").listFiles();
            File zdbFile = null;
            for (File file : zdbFiles) {
                if (!file.isDirectory()) {
                    continue;
                }
                if (zdbFile == null || zdbFile.lastModified() < file.lastModified()) {
                    zdbFile = file;
                }
            }
            //起名
            long timeInMillis = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(timeInMillis);
            // The data path, folder name and a 14-digit yyyyMMddHHmmss timestamp are joined with
            // no separators. Repeated downloads of the same folder therefore get distinct names,
            // unless two happen within the same second.
            File newZdbFile = new File(MapzoneConfig.getInstance().getMZDataPath() + zdbFile.getName() + sdf.format(date));
            zdbFile.renameTo(newZdbFile);
            message.onSuccess(newZdbFile.getAbsolutePath(), null);
        } catch (JSONException e) {
            e.printStackTrace();
            sendMsg(0, "获取文件信息失败! " + e.toString());
            return null;
        } catch (ZipException e) {
            e.printStackTrace();
            sendMsg(0, "解压数据失败! " + e.toString());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            sendMsg(0, "数据下载失败! " + e.toString());
            return null;
        }
        // Success returns an empty string, and every failure returns null.
        return "";
    }

    private File httpDownload(String uri, JSONObject jsonObject) throws JSONException {
        //构造目标文件路径
        String zipName = String.valueOf(jsonObject.get("fileid")) + ".zip";
        // fileid must be a bare file name. A value with a path separator changes getName, and the
        // resulting JSONException is reported by the caller as a file-info failure.
        if (!new File(zipName).getName().equals(zipName)) {
            throw new JSONException("fileid: " + zipName);
        }
        File targetZip = new File(MapzoneConfig.getInstance().getMZDataPath() + zipName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Request request = new Request.Builder().url(uri).build();
            Call call = okHttpClient.newCall(request);
            Response response = call.execute();

            byte t[] = new byte[1024 * 1024];
            int len;
            //读取输入流
            is = response.body().byteStream();
            // contentLength is -1 when the server sends no length. The progress then stays 0, and
            // no progress messages are sent.
            long total = response.body().contentLength();
            long bytecount = 0;
            if (targetZip.exists()) {
                targetZip.delete();
            }
            fos = new FileOutputStream(targetZip);
            while ((len = is.read(t)) != -1) {
                bytecount += len;
                //函数返回long时 特别注意要计算百分比 向下取整特性
                int progressInt = total > 0 ? (int) (bytecount * 100 / total) : 0;
                if (progressInt != 0) {
                    sendMsg(progressInt, ExDataServiceDefine.NOWDOWNFILE + progressInt + "%");
                }
                fos.write(t, 0, len);
            }
            fos.flush();
            if (is != null) {
                is.close();
            }
            fos.close();
        } catch (IOException e) {
            closeQuietly(fos);
            closeQuietly(is);
            targetZip.delete();
            e.printStackTrace();
        }
        return targetZip;
    }

    /**
     * Used on error paths, where a failed close must not hide the original failure.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 参数格式: 用户-版本-端口-IP列表(以":"分隔)
     */
    public String upLoadData(String ipAddress, String dbPath, int iSync) {
        String user = ipAddress.split("-")[0];
        String version = ipAddress.split("-")[1];
        String port = ipAddress.split("-")[2];
        String ip = null;
        String[] ipList = ipAddress.split("-")[3].split(":");
        boolean isSuccess = false;
        // Unlike DownloadRequest, a version other than "1" returns "" here without sending any
        // message.
        if ("1".equals(version)) {
            for (String singleIp : ipList) {
                Request request = new Request.Builder()
                        .url("http://" + singleIp + ":" + port + "/connectdone")
                        .build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    response.close();
                    if (response.code() == 200) {
                        ip = singleIp;
                        isSuccess = true;
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!isSuccess) {
                sendMsg(0, "客户端连接失败! ip:" + ipAddress.split("-")[3]);
                return null;
            }
            // Progress then advances through 20, 50, 60, 70 and 90, across this method and
            // transmissionData.
            sendMsg(20, "");
            //获取同步表
            String copyTables = DataManager.getInstance().getProperties().getUpDateTable();
            String[] tables = null;
            if (!TextUtils.isEmpty(copyTables)) {
                tables = copyTables.split(";");
            }
            //生成增量包
            int status = dataService.CreateIncrementPackage(dbPath, tables, iSync);

            // The connection is opened before the status check, so every failure branch can call
            // SetMRecsToEdit on it. The finally block closes it on every return path.
            mzReplicaConnection connection = IncrementPackageManager.CreateDBConnection(dbPath, null);

            try {
                //处理状态
                switch (status) {
                    case -1:
                        IncrementPackageManager.SetMRecsToEdit(connection, null);
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT);
                        return "";
                    case -2:
                        IncrementPackageManager.SetMRecsToEdit(connection, null);
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR);
                        return "";
                    case -4:
                        IncrementPackageManager.SetMRecsToEdit(connection, null);
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR);
                        return "";
                    case -3:
                        IncrementPackageManager.SetMRecsToEdit(connection, null);
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR);
                        return "";
                    case -5:
                        IncrementPackageManager.SetMRecsToEdit(connection, null);
                        sendMsg(0, ExDataServiceDefine.INCREMENT_PACKAGE_NO_FS_SYN_COPYBACKTABLES);
                        return "";
                    case 0:
                        sendMsg(50, "");
                        //传输ZIP文件流
                        if (!transmissionData(ip, port, dataService.getIncrementPackageZipPath())) {
                            IncrementPackageManager.SetMRecsToEdit(connection, null);
                            sendMsg(0, "上传数据失败");
                            return "";
                        }
                        //创建已上传标记文件
                        createIsUploadedFile();
                        message.onSuccess("上传数据成功", null);
                        break;

                }
            } catch (IOException e) {
                IncrementPackageManager.SetMRecsToEdit(connection, null);
                e.printStackTrace();
            }finally {
                if (connection != null) {
                    connection.Close();
                    connection.dispose();
                }
            }
        }
        return "";
    }

    private void createIsUploadedFile() throws IOException {
        // Removing ".zip" gives the package folder next to the zip. The marker is created only if
        // that folder exists.
        File mIncrementPackagePath = new File(dataService.getIncrementPackageZipPath().replace(".zip", ""));
        if (mIncrementPackagePath.exists()) {
            File myFile = new File(mIncrementPackagePath.getAbsolutePath() + "/is_uploaded.st");
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
        }
    }

    /**
     * Returns false on any failure. Only the status-poll failures send their own message, so the
     * caller adds "上传数据失败" for the rest.
     */
    private boolean transmissionData(String ip, String port, String targetZipPath) {
        //发送压缩zip
        File file = new File(targetZipPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "file", requestBody)
                .build();
        Request request = new Request.Builder()
                .url("http://" + ip + ":" + port + "/upload")
                .post(body)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            //传输成功
            if (response.code() == 200) {
                //通知上传结束
                request = new Request.Builder()
                        .url("http://" + ip + ":" + port + "/uploaddone")
                        .build();
                okHttpClient.newCall(request).execute().close();
                //完成后 让客户端 等待结果返回
                sendMsg(60, "");

                request = new Request.Builder()
                        .url("http://" + ip + ":" + port + "/uploadstatus")
                        .build();

                //获取服务端状态，若现在还未处理完毕，则循环每秒访问客户端，获取最新状态
                Response infoResponse;
                String info;
                // The poll has no retry limit. It ends only when the reply is not 200, when the
                // reply is anything other than "0", or when an exception is thrown. While the
                // reply stays "0", it waits one second between requests.
                while (true) {
                    infoResponse = okHttpClient.newCall(request).execute();
                    if (infoResponse.code() != 200) {
                        sendMsg(0, "与服务端连接已断开 code:" + infoResponse.code());
                        return false;
                    }
                    info = infoResponse.body().string();

                    if ("0".equals(info)) {
                        Thread.sleep(1000);
                        continue;
                    }
                    break;
                }
                // Only "1" counts as success, and any other final reply is treated as a failed
                // upload.
                if ("1".equals(info)) {
                    sendMsg(70, "");
                } else {
                    sendMsg(0, "上传失败");
                    return false;
                }

                //保存文件完毕 处理数据
                request = new Request.Builder()
                        .url("http://" + ip + ":" + port + "/transformdone")
                        .build();
                okHttpClient.newCall(request).execute().close();

                sendMsg(90, "");
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
