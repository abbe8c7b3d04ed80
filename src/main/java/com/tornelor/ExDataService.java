/*
 * Moves survey data between the device and a data service in three flows that share this object's
 * state. In the download flow, DownloadRequest subscribes to a server event channel, asks the
 * server to build a package for the requested tables and polls until it is ready; Download then
 * fetches the zip, unpacks it and imports each table into local workspaces. In the upload flow,
 * CreateDiff turns pending change records from the _M tracking tables into a numbered JSON zip
 * plus an attachment zip, and Upload sends both and then clears or resets those records according
 * to the result. CreateIncrementPackage writes the changes, attachments and copy-back tables into
 * a local zip instead of sending them. mUrl must be set before any server call, and Upload relies
 * on the paths that CreateDiff leaves in m_diffZipPath and m_photoZipPath. Only the two-argument
 * constructor builds the HTTP client.
 */
package com.tornelor;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataAnalysisUtils;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;
import com.tornelor.utils.IncrementPackageManager;
import com.tornelor.utils.SqliteTableReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 
 * 导出增量包、数据下载、上传数据类
 */
public class ExDataService {
	
	/**
	 * Supplies the attachment path, upload URL, token, project id and login name. CreateDiff
	 * copies attachments only when this bean has a non-empty attachment path, and its getToCAS
	 * value picks the upload route in httpUpload: 0 for the plain server, 1 for CAS, anything else
	 * counts as a connection failure.
	 */
	private AttachmentBean attachmentBean;	//附件服务器及CAS库配置
	/**
	 * Reset to "" at the start of each CreateIncrementPackage run and set only once that run
	 * reaches its zipping step, so callers read a stale or empty value after an early failure.
	 */
	private String incrementPackageZipPath; //生成增量包的zip路径
	/**
	 * Names the folder next to the source database where CreateIncrementAdjunct looks for
	 * attachment files; the copy destination folder is fixed and does not use this value.
	 */
	private String adjunct_pathName="附件";
	
	/**
	 * Reset by DownloadRequest and set to false by refreshGenerate or loadRefreshXml when the
	 * server answers with a non-200 status or an unexpected dataKey; it is checked once polling
	 * has stopped.
	 */
	private boolean isloadRefreshSuc=true;
	/**
	 * Holds the reason shown to the user when isloadRefreshSuc is false: either "code=<status>" or
	 * the dataKey text the server returned.
	 */
	private String loadRefreshStr="";
	/**
	 * 消息发送类
	 */
	private UploadAndDownMessage message;
	
	/**
	 * 是否使用新的接口（exe传递请求参数的方式为post请求（无限制），
	 * load添加参数的方式是url拼接，长度有限制）
	 */
	private boolean isUseNewRequestData=false;
	
	public UploadAndDownMessage getMessage() {
		return message;
	}
	
	public void setMessage(UploadAndDownMessage message) {
		this.message = message;
	}

	/***
	 * okhttp请求对象
	 */
	private OkHttpClient okHttpClient;
	
	/**
	 * 网络请求数据
	 */
	private String mUrl;
	
	/**
	 * 数据下载请求表
	 */
	private List<ExTableRequest> mTableRequests;
	
	/**
	 * 编码缓存
	 */
    private Map<String,String> mCacheZoneCode = new HashMap<String, String>();
    
    /**下载缓存目录*/
    String DIR_DOWN_CACHE;
    /**上传缓存目录*/
    String DIR_UP_CACHE;
    /**数据目录*/
    String DIR_ZDB_DATA;
    /**上传压缩包目录*/
    String DIR_UPZIP_DATA;
    /**增量包目录*/
    String DIR_INCREMENT_PACKAGE;
    /**附件上传的哈希值*/
    private String attachmentHASH;
	/**
	 * 增量时本次差分结果zip的路径
	 */
	private String m_diffZipPath;
	/**
	 * 增量时本次附件zip的路径
	 */
	private String m_photoZipPath;
	
	/**
	 * 是否使用请求接口的方式（旧的为load后拼接请求参数，长度有限制；
	 * 新的为直接post表单的方式，无限制）
	 * true是使用新的请求接口 false为使用旧的请求接口（默认使用旧的请求接口）
	 * @param isUseNewRequestData
	 */
	public void setUseNewRequestData(boolean isUseNewRequestData) {
		this.isUseNewRequestData = isUseNewRequestData;
	}
	
	/**
	 * Changes only where attachments are read from, not the 附件 folder they are copied into.
	 */
	public void setAdjunct_pathName(String strName){
		this.adjunct_pathName=strName;
	}
	
	/**
	* 初始化 ，只新建文件夹，不给定发送信息的接口
	 */
	public ExDataService(String rootDir)
	{
		// Creates the cache, data, upload-zip and increment folders but no HTTP client, so an
		// instance built this way can only run the local steps.
		CreateSubDirectorys(rootDir);
	}
	/*
	 * 初始化，并给定发送信息的接口
	 */
	public ExDataService(String rootDir,UploadAndDownMessage message)
	{
		CreateSubDirectorys(rootDir);
		this.message = message;
		// Timeouts of 3600 seconds let very large package downloads and uploads run for up to an
		// hour per phase before OkHttp aborts them.
		okHttpClient=new OkHttpClient.Builder()
				.connectTimeout(3600, TimeUnit.SECONDS)
                .readTimeout(3600,TimeUnit.SECONDS)
                .writeTimeout(3600,TimeUnit.SECONDS)
                .build();
	}
	
	
	/**
	 * 创建各类文件的存放目录
	 * @param rootDir 项目根目录
	 */
	private void CreateSubDirectorys(String rootDir)
	{
		// Each folder is rootDir plus a fixed name with a trailing slash, for example "/data/proj"
		// gives "/data/proj/CacheDown/". Callers append "/" again, and java.io.File collapses the
		// doubled separator.
		DIR_DOWN_CACHE = rootDir + "/CacheDown/";
		DataServiceUtils.CreateDir(DIR_DOWN_CACHE);
		DIR_UP_CACHE = rootDir + "/CacheUp/";
		DataServiceUtils.CreateDir(DIR_UP_CACHE);
		DIR_ZDB_DATA = rootDir + "/DataZDB/";
		DataServiceUtils.CreateDir(DIR_ZDB_DATA);
		DIR_UPZIP_DATA = rootDir +"/DataUpZip/";
		DataServiceUtils.CreateDir(DIR_UPZIP_DATA);
		DIR_INCREMENT_PACKAGE = rootDir +"/增量/";
		DataServiceUtils.CreateDir(DIR_INCREMENT_PACKAGE);
	}
	/**
	 * 获取存放数据的文件路径
	 * 
	 * @return
	 */
	public String GetDataPath()
	{
		return DIR_ZDB_DATA;
	}
	public String GetUpZipPath()
	{
		return DIR_UPZIP_DATA;
	}
	/**
	 * 向接口发送消息
	 * @param msgCode 消息码
	 * @param strMsg 要发送的消息
	 */
	public void sendMsg(int msgCode, String strMsg) {
		// Callers pass step values that rise as a flow advances (10, 20, 30 … and 100 for a
		// finished upload). Code 0 marks failure and additionally triggers onFail. Nothing is sent
		// when no message listener is set.
		if (message != null) {
			message.onReceiveMessage(msgCode, strMsg, null);
			if (msgCode == 0) {
				message.onFail(strMsg, null);
			}
		}
    }
	/**
	 * 下载数据并解压
	 * @param packageUUID 保存文件的文件夹名称
	 */
	public boolean Download(String packageUUID)
	{
		//下载目录
		String dir = DIR_DOWN_CACHE + "/" + packageUUID;
		// Needs mUrl and mTableRequests from DownloadRequest. The server's package is saved as
		// <packageUUID>.zip in the download cache and unpacked into a folder of the same name,
		// which ExDataPackage then reads table by table.
		DataServiceUtils.CreateDir(dir);
		String zipPath = DIR_DOWN_CACHE + "/" +packageUUID + ".zip";
		// The download and length endpoints share the base URL; httpDownload uses the length
		// answer only to compute the progress percentage.
		String downurl = mUrl+ "/"+ExDataServiceDefine.OnlineUrlTail_Download;
		String lengthurl = mUrl+ "/"+ExDataServiceDefine.OnlineUrlTail_GetLength;
		sendMsg(30,ExDataServiceDefine.STARTDOWNFILE);
		// httpDownload returns false only when building its JSON parameter fails, so most download
		// problems surface later as unpacking or import errors.
		if (!httpDownload(downurl,lengthurl,packageUUID, zipPath)) {
			sendMsg(0,ExDataServiceDefine.DOWNFILEERROR);
			return false;
		}
		//解压
		sendMsg(40,ExDataServiceDefine.DOWNFILESUCCESS);
		try {
			// Both catch blocks report the same unpack error and stop before any database is
			// opened, leaving the zip in place.
			DataServiceUtils.upZipFile(new File(zipPath), dir);
			sendMsg(50,ExDataServiceDefine.UPZIPSUCCESS);
		} catch (IOException e) {
			sendMsg(0,ExDataServiceDefine.UPZIPERROR);
			e.printStackTrace();
			return false;
		}catch (Exception e) {
			sendMsg(0,ExDataServiceDefine.UPZIPERROR);
			e.printStackTrace();
			return false;
		}
		/**
		 * 存储数据的包
		 */
		ExDataPackage package_ = new ExDataPackage(dir);
		/**
		 * 存储数据的数据库池 打开数据库
		 */
		ExWorkspacePool pool = new ExWorkspacePool();
		
		//最后要 建索引机制 或者 添加下载记录
		sendMsg(55,ExDataServiceDefine.STARTCREATETABLE);
		
		// The pool keeps one ExWorkspaceRestore per target database, so several requests for the
		// same database open it once and share it. Open is called only when the database is first
		// added.
		for (int i = 0 ; i < mTableRequests.size();i++)
		{
			//找到数据库
			ExWorkspaceRestore restore = null;
			ExTableRequest request = mTableRequests.get(i);
			if (pool.Contain(request.getmTargetDb())) {
				restore = pool.GetExWorkspace(request.getmTargetDb());
			}else
			{
				restore = new ExWorkspaceRestore(request.getmTargetDb());
				restore.Open();
				pool.Put(request.getmTargetDb(), restore);
			}
			
			//找到需要的数据
			//先更新编码
			if (!restore.UpdateZoneCode(request.getmDataName(), request.getmZoneCode()))
			{
				// A failed zone-code update stops the whole download; requests after this one are
				// not processed.
				sendMsg(0,request.getmDataName()+ExDataServiceDefine.UPDATACODEERROR);
				return false;
			}
			// A data name can span several JSON files. The first file defines the table, and the
			// rest only add rows, so all files for one name must share that schema. With no files
			// the request is skipped without error.
			List<String> files = package_.getFiles(request.getmDataName());
			if (files.size() > 0)
			{
				//建表
				ExTable table = package_.GetTable(files.get(0));
				// The table structure comes from the first file only.
				restore.CreateTable(table);
				//导入表
				restore.ImportData(table);
				//其它表导入
				for (int k = 1 ; k < files.size() ; k++)
					restore.ImportData(package_.GetTable(files.get(k)));
			}
		}
		// Spatial indexes and the increment tracking are built once for all pooled databases after
		// every table is imported; the pool is then closed.
		sendMsg(60,ExDataServiceDefine.CREATETABLE);
		//建空间索引
		pool.CreateSpaitalIndexAndIncrecementMechanism();
		sendMsg(80,ExDataServiceDefine.INDEXANDMECHANISM);
		pool.CloseAndClear();
		//清除jsonpackage
		package_.ClearCache();
		//删除下载的zip
		File file = new File(zipPath);
		// The downloaded zip is deleted only on this success path; every earlier return leaves it
		// in the cache.
		if (file.exists()) {
			file.delete();
		}
		return true;
	}
	public boolean DownloadRequest(String userid, List<ExTableRequest> mTableRequests, String mUrl) throws IOException, InterruptedException {
		// Clears the poll result from any earlier run so that a previous failure does not abort
		// this one.
		isloadRefreshSuc=true;
		loadRefreshStr="";
		this.mUrl = mUrl;
		this.mTableRequests = mTableRequests;
		String url = GetRootUrl(this.mUrl);
		//订阅
		String url1 = url + "/dataissue/pushlet.srv?p_event=join-listen&p_format=xml-strict&p_mode=pull&p_subject=/"+ExDataServiceDefine.OnlineUrlTail_Generate+"&userId="+userid;
		
		// Joins the event channel as this user with a plain GET; the polling and leave calls later
		// use the same user id.
		Request subscribe = new Request.Builder().url(url1).build();
		Response response = okHttpClient.newCall(subscribe).execute();
		// Treated as a subscription failure and reported through sendMsg with code 0.
		if (response == null)
		{
			sendMsg(0,ExDataServiceDefine.SUBSCRIBEERROR+"response = null");
			Log.i("123", "订阅失败"); ;
			return false;
		}
		// Any non-200 status ends the flow at the else branch with the status code in the message.
		if (response.code() == 200)
		{
			Log.i("123", "订阅成功");
			InputStream is = response.body().byteStream();
			
			// Lines are concatenated without their line breaks, which is enough for the XML
			// parser.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s1 = "";
			while ((s1 = br.readLine()) != null)
				sb.append(s1);
			br.close();
			is.close();
			// loadSubscribeXml returns the p_id of a join-listen-ack event, or null. The value
			// only gates the flow here; the refresh and leave calls pass userid as p_id. A null
			// result falls through to the final return false without a message.
			String s = loadSubscribeXml(sb.toString());
			if (s != null)
			{
				sendMsg(10,ExDataServiceDefine.SUBSCRIBESUCCESS);
				//获取文件，并刷新
				String urltail = "";
				// The EXT endpoint receives the request as a POST form field with no size limit;
				// the other one takes it URL-encoded in the query string, which generateFile caps
				// at 5000 characters.
				if(isUseNewRequestData){
					urltail = this.mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GenerateEXT;
				}else{
					urltail = this.mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_Generate;
				}
				// On failure generateFile may already have sent its own message, and
				// GENERATEFILEERROR is sent as well.
				if (generateFile(urltail,mTableRequests,userid))
				{
					sendMsg(20,ExDataServiceDefine.REFRESHGENERATE);
					// refreshGenerate returns true when polling should stop, for success or for a
					// server error, and false to poll again after a 3 second pause. The number of
					// polls has no cap.
					while (!refreshGenerate(url,userid)){
						Thread.sleep(3000);
						sendMsg(20,ExDataServiceDefine.REFRESHGENERATE);
					}
					// Set by refreshGenerate or loadRefreshXml during polling when the server
					// reports an error or an unexpected dataKey.
					if(!isloadRefreshSuc){
						sendMsg(0,"服务器返回错误："+loadRefreshStr );
						return false;
					}//刷新成功，获得文件
					else
					{
						sendMsg(30,ExDataServiceDefine.GENERATEFILESUCCESS);
						//销毁
						String furl = url+"/dataissue/pushlet.srv?p_event=leave&p_id=" + userid;
						// Leaves the event channel before downloading; an IOException here is
						// thrown out of DownloadRequest.
						destroySubscribe(furl);
						// The package is fetched under the user id, so the server must name the
						// generated file after the requesting user.
						return Download(userid);
					}
				}
				else
				{
					sendMsg(0,ExDataServiceDefine.GENERATEFILEERROR);
				}
			}
		}
		else
		{
			sendMsg(0,ExDataServiceDefine.SUBSCRIBEERROR+" code="+response.code());
			Log.i("123", "订阅失败");
			return false;
		}
		return false;
	}
	
	
	/**
	 * 请求服务器生成下载文件
	 * @param url1 生成文件的请求地址
	 * @param mTableRequests 下载请求的数据表集合
	 * @param userid
	 * @return
	 */
	private boolean generateFile(String url1, List<ExTableRequest> mTableRequests, String userid)
	{
		
		// The request body looks like
		// {"uuid":"u1","data":[{"dataName":"ROAD","whereString":"...","code":"..."}]}. The "code"
		// key is added only for requests that have a non-empty zone code.
		JSONObject requestJson;
		try {
			requestJson = new JSONObject();
			requestJson.put("uuid", userid);
	        JSONArray data = new JSONArray();
	        for (ExTableRequest request : mTableRequests) {
	            JSONObject d = new JSONObject();
	            d.put("dataName", request.getmDataName());
	            d.put("whereString", request.getmQueryFilter());
	            if (!TextUtils.isEmpty(request.getmZoneCode())) {
	                d.put("code", request.getmZoneCode());
	            }
	            data.put(d);
	        }
	        requestJson.put("data", data);
	        String json = requestJson.toString();
	        
	        // In the query-string mode the body is empty and only carries this content type; the
	        // data travels in the URL.
	        MediaType JSONTYPE = MediaType.parse("application/x-www-form-urlencoded");
	        RequestBody body = null;
	        Request request=null;
	        Response response = null;
	        // POSTs the JSON as the form field "data".
	        if(isUseNewRequestData){
	        	//存数据
	            body = new FormBody.Builder()
	                    .add("data", json)
	                    .build();

	            request = new Request.Builder()
	                    .url(url1)
	                    .post(body)
	                    .build();
	            response=okHttpClient.newCall(request).execute();
	        }else{
	        	body = RequestBody.create(JSONTYPE, "");
		        // URL-encoding inflates the JSON, since every quote, brace and non-ASCII character
		        // becomes %XX, so a few dozen table requests can exceed the 5000-character limit
		        // checked next.
		        String paramsUrl=String.format("%s?%s=%s", url1,"data", URLEncoder.encode(json, "UTF-8"));
		        if(paramsUrl.length()>5000){
		        	// Calls the listener directly rather than through sendMsg, telling the user to
		        	// enable the EXT endpoint in the download scheme.
		        	this.message.onFail("请求字符超长 请在downloadScheme中设置\"useGenerateFileExt\": true", null);
		        	return false;
		        }
		        request = new Request.Builder()
		                .url(paramsUrl)
		                .post(body)
		                .build();
		        response=okHttpClient.newCall(request).execute();
	        }
	        
            // Success needs both a 200 status and a non-empty body. Any other status falls through
            // to the final return false without a message.
            if(response != null){
                if(response.code()==200){
                	InputStream is = response.body().byteStream();
                	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                	StringBuilder sb = new StringBuilder();
                	String s = "";
                	while ((s = bufferedReader.readLine()) != null)
                    	sb.append(s);
                	bufferedReader.close();
                	is.close();
                	// A 200 answer with an empty body means the server did not start generation.
                	if (TextUtils.isEmpty(sb.toString())) {

                		//用于解决生成文件失败问题
                		message.onReceiveMessage(0, ExDataServiceDefine.GENERATEFILEERROR, null);
                		return false;
					}
                	return true;
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			message.onReceiveMessage(0, e1.toString(), null);
			return false;
		}
		return false;
	}
	
	/*
	 * 
	 * 下载
	 */
	private boolean httpDownload(String downloadUrl, String lengthUrl , String fileName ,String savePath) {
        
        // Both the length and the download requests carry {"fileName":<packageUUID>} URL-encoded
        // as the "data" query parameter.
        JSONObject requestJson;
		try {
			requestJson = new JSONObject();
			requestJson.put("fileName", fileName);
	        String json = requestJson.toString();
	        MediaType JSONTYPE = MediaType.parse("application/x-www-form-urlencoded");
	        RequestBody body = null;
	        Request request=null;
	        Response response = null;
	        body = RequestBody.create(JSONTYPE, "");
	        // -1 means the size is not yet known. The length endpoint's body is read whatever its
	        // status, and anything that fails to parse as a long, or any exception, leaves -1.
	        long length = -1;
	        try {
		        String lengthParams=String.format("%s?%s=%s", lengthUrl,"data", URLEncoder.encode(json, "UTF-8"));
		        request = new Request.Builder()
		                .url(lengthParams)
		                .post(body)
		                .build();
		        response=okHttpClient.newCall(request).execute();
		        if(response != null){
    				InputStream is = response.body().byteStream();
                	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                	StringBuilder sb = new StringBuilder();
                	String s = "";
                	while ((s = bufferedReader.readLine()) != null)
                    	sb.append(s);
                	bufferedReader.close();
                	is.close();
                	if(!TextUtils.isEmpty(sb.toString())){
                		length=Long.parseLong(sb.toString());
                	}
                }
	        } catch (Exception e) {
	        	length = -1;
	        }
	        
	        // Reuses the empty form body built above; the server takes its input from the query
	        // string.
	        String requestParams=String.format("%s?%s=%s", downloadUrl,"data", URLEncoder.encode(json, "UTF-8"));
	        request = new Request.Builder()
	                .url(requestParams)
	                .post(body)
	                .build();
	        response=okHttpClient.newCall(request).execute();
	        /*
	         * 下载文件的参数
	         */
	        //设置一个缓冲区
			byte[] buffer = new byte[1024*1024];
			// The buffer is 1 MiB, so each read hands at most that much to the file.
			int len;
			long total=0;
			InputStream agentInput = response.body().byteStream();
			// Falls back to the HTTP Content-Length, which OkHttp reports as -1 when the server
			// does not send one.
			if(length==-1){
				length =response.body().contentLength();
			}
			File file = new File(savePath);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			int alareadyDown = 0;
			int nowDown = 0;
			int k = 0;
			while((len=(agentInput.read(buffer))) != -1){
				total+=len;
				//百分比
				nowDown = (int) (total*100 /length );
				// Reports progress each time the percentage has grown by at least 10 since the
				// last report, with codes 31, 32, 33 and so on. Example: for a 50 MB file, once 5
				// MB are written nowDown is 10, giving code 31 and "10%". When length is still -1,
				// nowDown is negative and no progress is reported.
				if (nowDown - alareadyDown >= 10)
				{
					k++;
					alareadyDown = nowDown;
					sendMsg(30 + k,ExDataServiceDefine.NOWDOWNFILE+nowDown+"%");
				}
				fileOutputStream.write(buffer, 0, len);
			}
			// The output file is flushed and closed only after the whole body has been copied.
			fileOutputStream.flush();
			if (agentInput != null)
				agentInput.close();
			fileOutputStream.close();
        } catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return true;
    }
	/**
	 * 获取根路径
	 * @param url
	 * @return
	 */
	private String GetRootUrl(String url)
	{
		int index = 0 ;
		index = url.indexOf('/',index);
		/**
		 * 拼接根路径
		 */
		for (int i = 0 ; i < 2 ; i++)
		{
			index += 1;
			index = url.indexOf('/',index) ;
		}
		return url.substring(0, index);
	}
    /**
     * 获取p_id，否则为null
     * @param params
     */
    private String loadSubscribeXml(String params) {
    	// Returns the p_id of the first <event> whose p_event is join-listen-ack. A parse error or
    	// a missing ack gives null.
    	XmlPullParser parser = Xml.newPullParser();
    	String p_id = null;
        try {
			parser.setInput(new ByteArrayInputStream(params.getBytes()),"UTF-8");
	    	int eventType = parser.getEventType();
	    	while(eventType != XmlPullParser.END_DOCUMENT){
	            switch(eventType){
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	                if(parser.getName().equalsIgnoreCase("event")){
	                    String eventval=parser.getAttributeValue(null, "p_event");
	                    if("join-listen-ack".equals(eventval)){
	                    	p_id=parser.getAttributeValue(null, "p_id");
	                    	return p_id;
	                    }
	                }
	                break;
	            case XmlPullParser.END_TAG:
	                break;
	            }
	            eventType = parser.next();
	    	}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
		return null; 
    }
    /**
     * 刷新生成文件的状态
     * @param url
     * @param id
     */
	private boolean refreshGenerate(String url, String id) {
		// Asks the event channel for its latest event for this id; the answer is read by
		// loadRefreshXml.
		String furl = url+"/dataissue/pushlet.srv?p_event=refresh&p_id=" + id;
		Request request=null;
		request = new Request.Builder()
				.url(furl)
				.build();
		try {
			Response response=okHttpClient.newCall(request).execute();
			// A 200 answer is parsed. Any other status sets the failure flag and returns true so
			// the caller's poll loop stops and reports the code.
			if (response != null && response.code()==200) {
				InputStream is = response.body().byteStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String s = "";
				while ((s = bufferedReader.readLine()) != null)
					sb.append(s);
				bufferedReader.close();
				is.close();
				return loadRefreshXml(sb.toString());
			}else{
				isloadRefreshSuc=false;
				loadRefreshStr="code="+response.code();
				return true;
			}
		} catch (IOException e) {
			// An IOException returns false, which makes DownloadRequest wait and poll again.
			e.printStackTrace();
		}
		return false;
	}
    /**
     * Returns true to stop polling and false to keep going. An errorKey attribute reports the
     * error through sendMsg and stops. The success dataKey stops with the flag left true. Any
     * other non-empty dataKey stops with the flag false and the text saved.
     */
    private boolean loadRefreshXml(String params) {
    	XmlPullParser parser = Xml.newPullParser();
        try {
			parser.setInput(new ByteArrayInputStream(params.getBytes()),"UTF-8");
	    	int eventType = parser.getEventType();
	    	boolean keyBo = false;
	    	while(eventType != XmlPullParser.END_DOCUMENT){
	            switch(eventType){
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	                if(parser.getName().equalsIgnoreCase("event")){
	                	String errorKey = parser.getAttributeValue(null,"errorKey");
	                	if (errorKey != null)
	                	{
	                		sendMsg(0,"服务器返回错误:"+errorKey);
	                		return true;
	                	}
	                    String dataKey=parser.getAttributeValue(null, "dataKey");
	                    if ("文件生成成功，请下载".equals(dataKey)){
	                    	return true;
	                    }else if(!TextUtils.isEmpty(dataKey)){
	                    	isloadRefreshSuc=false;
	                    	loadRefreshStr=dataKey;
	                    	return true;
	                    }
	                    // progressKey is split on commas and its third part is the percentage; for
	                    // example "a,b,45%" keeps polling. "100%" does not return at once: parsing
	                    // continues, and the method returns true at the end unless a later tag
	                    // decides first.
	                    String progressKey=parser.getAttributeValue(null, "progressKey");
	                    if(progressKey!=null){
	                    	String[] ary = progressKey.split(",");
	                    	String pcStr = ary[2];
	                    	//同步数据
	                    	if("100%".equals(pcStr)){
	                    		keyBo = true;
	                    	}else {
	                    		return false;
							}
	                    }
	                }
	                break;
	            case XmlPullParser.END_TAG:
	                break;
	            }
	            eventType = parser.next();
	    	}
	    	// True only when some event reported 100% and no earlier attribute ended the parse.
	    	return keyBo;
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
		return false;
    }
    /**
     * Sends the leave event; any response counts as success, and callers ignore the result.
     */
    private boolean destroySubscribe(String url) throws IOException {
		Request request=null;
		request = new Request.Builder()
				.url(url)
				.build();
		Response response=okHttpClient.newCall(request).execute();
		if (response!=null) return true;
		return false;
    }
    /**
     * 
     *  修改：SysParam参数值
     * @param strTag
     * @param strValue
     * @return
     */
    public static boolean UpdateSysParamTag(String strTag,String strValue)
    {
    	// Delegates to IncrementPackageManager, which owns the system parameter table.
    	return IncrementPackageManager.UpdateSysParamTag(strTag, strValue);
    }
	/**
	 * 判断是否还有未上传的数据
	 * @return
	 */
    public boolean HasUnUploadedData ()
    {
    	// Looks only at the highest-numbered upload zip in the upload folder and reads the config
    	// stored with it.
    	int iEndNo = GetMaxUploadZipNum() ;
    	boolean blNoZip = false;
    	if (iEndNo < 0) blNoZip = true;
    	
    	String strDatakeyorErrorMsg = "";
    	String[] uploadedTables = new String[] {};
    	Object[] objs = new Object[] { };
    	if (!blNoZip)
    	{
    		String strFileName;
    		// Left-pads the number with zeros to UploadFileDigitNum digits; with a width of 4, 7
    		// becomes "0007".
    		for (strFileName = "" + iEndNo ; strFileName.length() < ExDataServiceDefine.UploadFileDigitNum ;
    				strFileName = "0" + strFileName) ;
    		String uploadZipPath = GetUpZipPath()+"/"+ExDataServiceDefine.UploadFileHead+strFileName+".zip";
    		// From its uses in this class, the result carries the uploaded flag at [0], the stored
    		// uuid or data key at [1], and at [3] whether the config could be read.
    		objs = DataServiceUtils.GetUploadedInfo(uploadZipPath,blNoZip,strDatakeyorErrorMsg,uploadedTables);
    		boolean blRes = (boolean)objs[3];
    		// A config that cannot be read is treated as already uploaded, so this method then
    		// reports no pending data.
    		if (!blRes)
    		{
    			//未获取到成功标志，有可能是之前没有、也有可能是读取config失败
    			objs[0] = true;
    		}
    		blRes = (boolean)objs[0];
    		return !blRes;
    	}
    	
    	// Reached only when no numbered zip exists, so it returns false.
    	return !blNoZip;
    }
    
    //获取UploadFileDigitNum位数，例如：0000..9999
    private int GetMaxUploadZipNum()
    {
    	// -1 means no upload zip with a numeric name exists.
    	int iRes = -1;
    	//获取符合文件名的最小值最大值
    	File[] rFiles = new File(GetUpZipPath()).listFiles(new FilenameFilter()
    	{
			@Override
			public boolean accept(File dir, String name)
		    {
		        return name.endsWith(".zip");
		    }
    	});
    	// Only names of the exact head-plus-digits form count; any other .zip in the folder is
    	// ignored.
    	Pattern pattern = Pattern.compile(GetUploadFileNameFmt()); 
    	for (File file : rFiles) {
    		String name = file.getName();
    		if (pattern.matcher(name).matches())
    		{
    			// The number is the text between the head and the first '.'; for a name like
    			// <head>0012.zip it is 12.
    			int iNo = Integer.parseInt(name.substring(ExDataServiceDefine.UploadFileHead.length(),name.indexOf(".")));
    			if (iNo > iRes) iRes = iNo;
    		}
		}
    	
    	return iRes;
    }
    private String GetUploadFileNameFmt()
    {
    	// With head H and width 4 the pattern is ^\bH\d{4}\b.zip$. The head is inserted unescaped
    	// and the '.' before zip matches any character.
    	String tailNum = "{"+ExDataServiceDefine.UploadFileDigitNum+"}";
    	return "^\\b"+ExDataServiceDefine.UploadFileHead+"\\d" + tailNum + "\\b.zip$";
    }
    
    /**
     * Returns SUCCESS when no upload zip exists and UNKNOW when its config cannot be read. A
     * package already marked uploaded also gives UNKNOW without contacting the server. Only an
     * unmarked package is checked with the server, by the uuid stored in its config.
     */
    public int PreUploadedDataIsUploadOK()
    {
    	int iEndNo = GetMaxUploadZipNum() ;
    	boolean blNoZip = false;
    	if (iEndNo < 0) return ExDataServiceDefine.SUCCESS;
    	
    	String strDatakeyorErrorMsg = "";
    	String[] uploadedTables = new String[] {};
    	Object[] objs = new Object[] { };
    	String strFileName = "" + iEndNo ;
		while(strFileName.length() < ExDataServiceDefine.UploadFileDigitNum)
		{
			strFileName = "0" + strFileName;
		}
		String uploadZipPath = GetUpZipPath()+"/"+ExDataServiceDefine.UploadFileHead+strFileName+".zip";
		objs = DataServiceUtils.GetUploadedInfo(uploadZipPath,blNoZip,strDatakeyorErrorMsg,uploadedTables);
		boolean blRes = (boolean)objs[3];
		if (!blRes)
		{
			return ExDataServiceDefine.UNKNOW;
		}
		blRes = (boolean)objs[0];
		String uuid = (String)objs[1];
		if (!blRes)
			return GetUploadResStatusFromService(mUrl,uuid);
		return ExDataServiceDefine.UNKNOW;
    }
    
    private int GetUploadResStatusFromService(String url,String uuid)
    {
    	// POSTs {"uuid":<uuid>} URL-encoded in the query to the state-by-uuid endpoint under the
    	// mUrl field. Any JSON, encoding or network error gives UNKNOW.
    	JSONObject requestJson1;
		try {
			requestJson1 = new JSONObject();
			requestJson1.put("uuid", uuid);
	        String json = requestJson1.toString();
	        MediaType JSONTYPE = MediaType.parse("application/x-www-form-urlencoded");
	        RequestBody body = null;
	        Request request=null;
	        Response response = null;
	        body = RequestBody.create(JSONTYPE, "");
	        String newUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GetStateByUUID;   
	        String datakeyORErrorMsg=String.format("%s?%s=%s", newUrl,"data", URLEncoder.encode(json, "UTF-8"));
			request = new Request.Builder()
					.url(datakeyORErrorMsg)
					.post(body)
					.build();
			response=okHttpClient.newCall(request).execute();
			InputStream is = response.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s = "";
			while ((s = br.readLine()) != null) 
				sb.append(s);
			br.close();
			is.close();

			return IsUploadedOk(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return ExDataServiceDefine.UNKNOW;
    }
    private int IsUploadedOk(String json)
    {
    	// Maps the server state: "{}" (no record) and "N" give FAIL, "Y" gives SUCCESS, and "C" or
    	// any other value, a missing field or bad JSON give UNKNOW.
    	if (json.equals("{}")) return ExDataServiceDefine.FAIL;
    	JSONObject obj;
    	try {
			obj = new JSONObject(json);
			String state = obj.getString("state");
			if ("Y".equals(state)) return ExDataServiceDefine.SUCCESS;
			if ("N".equals(state)) return ExDataServiceDefine.FAIL;
			if ("C".equals(state)) return ExDataServiceDefine.UNKNOW;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return ExDataServiceDefine.UNKNOW;
    }
    
    /**
     * 处理需要增量上传的表单
     * @param fileName
     * @return
     */
    public boolean GetDiffData(String fileName,List<DiffTable> results)
    {
    	// Delegates to the full-path overload below, which takes the diff table names from the ZDB
    	// data provider.
    	List<DiffTable> rs = new ArrayList<>();
    	return GetDiffDataByFullPath(fileName,rs);
    }
    
    private boolean GetDiffDataByFullPath(String fullFileName,List<DiffTable> results)
    {
    	List<DiffTable> rs = new ArrayList<>();
    	// A database file that does not exist returns false before any table names are read.
    	if (!new File(fullFileName).exists()) return false;
    	
    	String[] tbnames = ExDataAnalysisUtils.GetDiffTableNames(DataManager.getInstance().getZDBDataProvider());
    	return GetDiffDataByFullPath(fullFileName,tbnames, rs);
    }
    
    
    /**
     * 处理上传时的表单数据情况
     * @param fileName
     * @param tbNames
     * @param results
     * @return
     */
    public boolean GetDiffData(String fileName,String[] tbNames,List<DiffTable> results)
    {
    	// Same logic as GetDiffDataByFullPath with the four-argument signature; the caller chooses
    	// the tables.
    	List<DiffTable> rs = new ArrayList<DiffTable>();
    	return GetDiffDataByFullPath(fileName,tbNames,rs) ;
    }
    /**
     * 根据上次上传的状态处理M表中的记录
     * @param fullFileName
     * @param tableNames
     * @param results
     * @return
     */
    public boolean GetDiffDataByFullPath(String fullFileName,String[] tableNames,List<DiffTable> results) {
    	// Brings the _M tracking rows in line with the result of the last upload before a new diff
    	// is built. A missing database file returns false.
    	List<DiffTable> rs = new ArrayList<DiffTable>();
    	if (!new File(fullFileName).exists()) return false;
    	
    	//判断上次追加的数据是否已经上传
    	int iEndNo = GetMaxUploadZipNum() ;
    	boolean blNoZip = false;
    	if (iEndNo < 0) 
    	{
    		blNoZip = true;
    	}
    	
    	String strDatakeyorErrorMsg = "";
    	String uploadZipPath = "";
    	String[] uploadedTables = new String[] {};
    	Object[] objs = new Object[] { };
    	if (!blNoZip)
    	{
    		String strFileName;
    		for (strFileName = "" + iEndNo ; strFileName.length() < ExDataServiceDefine.UploadFileDigitNum ;
    				strFileName = "0" + strFileName) ;
    		uploadZipPath = GetUpZipPath()+"/"+ExDataServiceDefine.UploadFileHead+strFileName+".zip";
    		objs = DataServiceUtils.GetUploadedInfo(uploadZipPath,blNoZip,strDatakeyorErrorMsg,uploadedTables);
    		// Unlike CreateDiff, a config that cannot be read stops this method with false.
    		boolean blRes = (boolean)objs[3];
    		if (!blRes)
    		{
    			//未获取到成功标志，有可能是之前没有、也有可能是读取config失败
    			return false;
    		}
    		//此后blNoZip为true表示上次的数据已上传成功
    		blNoZip = (boolean)objs[0];
    		// The uuid stored in the config, used below to ask the server about that upload.
    		strDatakeyorErrorMsg = (String)objs[1];
    	}
    	
    	// When the config does not mark the upload as done, the server is asked. A SUCCESS answer
    	// marks the config and is treated as uploaded; any other answer keeps the package pending.
    	if (!blNoZip)
    	{
    		//上次需要上传的数据还没有标记为上传成功
    		if (GetUploadResStatusFromService(mUrl,strDatakeyorErrorMsg) == ExDataServiceDefine.SUCCESS)
    		{
    			//服务器已经验证该数据上传是OK的
    			DataServiceUtils.MarkUploadedIsSuccess(uploadZipPath,true);
    			blNoZip = true;
    		}
    		
    		mzReplicaConnection con = null;
    		try {
    			// Opens the replica connection that the _M table updates go through; a null
    			// connection returns false.
    			con = IncrementPackageManager.CreateDBConnection(fullFileName,null);
    			if (con == null)
    			{
    				return false;
    			}
    			// Uploaded: the _M rows marked as sent are deleted. Not uploaded: the old zip and
    			// config are removed and the marked rows are set back to the edit state, so the
    			// next diff sends them again.
    			if (blNoZip) 
    			{
    				//上次追加的数据已上传成功，删除m中标记成功的记录
    				IncrementPackageManager.DeleteMSuccessRecs(con,uploadedTables);
    			}
    			else
    			{
    				boolean blRes = DataServiceUtils.DelUploaded(uploadZipPath);
    				if (!blRes) return false;
    				blRes = IncrementPackageManager.SetMRecsToEdit(con,uploadedTables);
    				if (!blRes)
    				{
    					return false;
    				}
    			}
    		} catch (Exception e) {
    			return false;
    		} finally
    		{
    			// Closing, disposing and releasing happen on every exit once a connection was
    			// opened.
    			if (con != null)
    			{
    				con.Close();
    				con.dispose();
    				IncrementPackageManager.ReleaseDbConnection(null);
    			}
    		}
    		return true;
    	}
    	return true;
	}
    
    /**
	 * 获取各个表的增量差分结果
	 * @param helper
	 * @param tableName
	 * @param recordState
	 * @return
	 */
	private DiffTable GetTableDiffDatas(ExSqliteDatabaseHelper helper,String tableName,int recordState)
	{
		// Builds the change list for one table from <table>_M rows with the given RecordState,
		// checking each against the live table by pk_uid.
		DiffTable diffTable = new DiffTable();
		diffTable.tableName = tableName;
		String sqlString = "select " + ExDataServiceDefine.StrPK_UID + "," + ExDataServiceDefine.IncrementMTable_ModifyType
				+ "," + ExDataServiceDefine.IncrementMTable_GUID + "," + ExDataServiceDefine.IncrementMTable_Tag + " from " 
				+ tableName + "_M where " + ExDataServiceDefine.IncrementMTable_RecordState + " = " + recordState;
		Cursor cursor = helper.rawQuery(sqlString);
		while (cursor.moveToNext()) {
			String pkuid = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.StrPK_UID));
			int modifyType = cursor.getInt(cursor.getColumnIndex(ExDataServiceDefine.IncrementMTable_ModifyType));
			String guid = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.IncrementMTable_GUID));
			String strtag = cursor.getString(cursor.getColumnIndex(ExDataServiceDefine.IncrementMTable_Tag));
			
			// Rows without a primary key cannot be matched to the live table and are skipped.
			if (TextUtils.isEmpty(pkuid)) continue;
			DiffRow diffRow = new DiffRow();
			diffRow.modifyType = modifyType;
			diffRow.GUID = guid;
			diffRow.strTag = strtag;
			int iInLiveRowNum = 0;
			// 0 means the row no longer exists in the live table. The pk_uid is inserted into the
			// SQL without quotes, so it must be numeric text.
			Cursor countCursor = helper.rawQuery("select count(*)" + " from " + tableName + " where pk_uid = " + pkuid);
			if (countCursor != null) {
				if (countCursor.moveToNext()) iInLiveRowNum = countCursor.getInt(0);
				countCursor.close();
			}
			// Adjusts the recorded change type to the row's current presence: type 1 is dropped
			// when the row is gone, type 2 becomes 3 when it is gone, and type 3 becomes 2 when it
			// is present. For example, an _M row of type 2 whose pk_uid counts 0 is emitted as
			// type 3.
			if (1 == diffRow.modifyType)
			{
				if (iInLiveRowNum == 0)
					continue;
			}
			else if (2 == diffRow.modifyType)
			{
				if (iInLiveRowNum == 0)
				{
					diffRow.modifyType = 3;
				}
			}
			else if (3 == diffRow.modifyType)
			{
				if (iInLiveRowNum != 0) diffRow.modifyType = 2;
			}
			
			diffTable.diffRowDatas.add(diffRow);
		}
		
		return diffTable;
	}
	/**
	 * 生成上传zip
	 * @return
	 */
	
	public boolean CreateDiff(String zdbpath,String[] usedTables, int zoneCode,String uuid) {
		// Clears the previous run's output paths and hash first, so a failed run leaves nothing
		// for Upload to send.
		mCacheZoneCode.clear();
		//置空
		m_diffZipPath = "";
		m_photoZipPath = "";
		attachmentHASH="";
	    // 生成别名
	    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	    // A twelve-digit yyMMddHHmmss stamp names the temporary adu database, so two runs in
	    // different seconds never share a file.
	    long currentTimeMillis = System.currentTimeMillis();
	    Date date1 = new Date(currentTimeMillis);
	    String format = sdf.format(date1);
	    //存储adu文件，从原始数据库里分离
		String adduZdbPath =  GetDataPath() + "/"+ "adu" + format + ".zdb";
		// The temporary database that Generate fills with the _A, _U and _D change tables; it is
		// deleted near the end of the method.
		ExSqliteDatabaseHelper adudatabaseHelper = new ExSqliteDatabaseHelper(adduZdbPath,false);
		if(!new File(zdbpath).exists()){
			sendMsg(0, ExDataServiceDefine.ZDBNOT);
			return false;
		}
		//上次已差分数据状态处理  始终将upzip最新的存在的zip作为已上传文件进行判断，
		int endNo = GetMaxUploadZipNum();
		boolean blNoZip = false;
    	if (endNo < 0) {
			blNoZip = true;
		}
    	String strDatakeyorErrorMsg = "";
    	String uploadZipPath = "";
    	String[] uploadedTables = new String[] {};
    	Object[] objs = new Object[] { };
    	if (!blNoZip) {
			String strFileName = endNo+"";
			while (strFileName.length() < ExDataServiceDefine.UploadFileDigitNum) {
				strFileName = "0" + strFileName;
			}
			uploadZipPath = GetUpZipPath()+ "/" + ExDataServiceDefine.UploadFileHead+strFileName+".zip";
			objs = DataServiceUtils.GetUploadedInfo(uploadZipPath, blNoZip, strDatakeyorErrorMsg, uploadedTables);
			boolean blRes = (boolean) objs[3];
			  //没成功信息的话 视为已上传成功
			if (!blRes) {
				objs[0] = true;
			}
			//此后blNoZip为true表示上次的数据已上传成功
			blNoZip =  (boolean) objs[0];
			strDatakeyorErrorMsg = (String)objs[1];
		}
    	if (!blNoZip) {
			// 如果没有标记为上传成功，需要向服务器获取确认
			int resStates = GetUploadResStatusFromService(mUrl, strDatakeyorErrorMsg);
			if(resStates == ExDataServiceDefine.UNKNOW) {
				return false;
			}
			if(resStates == ExDataServiceDefine.SUCCESS) {
				DataServiceUtils.MarkUploadedIsSuccess(uploadZipPath, true);
				blNoZip = true;
			} 
		}
    	
    	
    	mzReplicaConnection con = null;
    	
		// Every _M update and the Generate call below use this replica connection.
		con = IncrementPackageManager.CreateDBConnection(zdbpath,null);
		if (con == null)
		{
			sendMsg(0, ExDataServiceDefine.CREATEDBERROR);
			return false;
		}
     	// Uploaded: sent _M rows are deleted and only new changes are exported. Not uploaded: the
     	// old zip and config are removed, the sent rows go back to edit, and Generate then exports
     	// them again together with newer changes.
     	if (blNoZip) {
			// 如果上次已经上传结束 ，删除m标记为1的数据，
			IncrementPackageManager.DeleteMSuccessRecs(con, uploadedTables);
			//生成结果
			if (!IncrementPackageManager.Generate(con, usedTables,adduZdbPath,message)) {
				sendMsg(0, ExDataServiceDefine.GENERATEERROR);
				return false;
			}
			sendMsg(20, ExDataServiceDefine.GENERATESUCCESS);
		} else {
			// 如果上次没上传，删除对应目录下的zip、config文件
			boolean blRes = DataServiceUtils.DelUploaded(uploadZipPath);
			if (!blRes) return false;
			
			// Lowering the number makes the new zip reuse the deleted one's number. For example,
			// an unsent 0005 is deleted, endNo becomes 4 and the new zip is 0005 again.
			endNo = endNo - 1;
			//把所有记录的m表状态都改为0
			blRes = IncrementPackageManager.SetMRecsToEdit(con, uploadedTables);
			if (!blRes) {
				sendMsg(0, ExDataServiceDefine.SETMRECSTOEDITERROR);
				return false;
			} else {
				sendMsg(10, ExDataServiceDefine.SETMRECSTOEDITSUC);
			}
			//生成结果
			if (!IncrementPackageManager.Generate(con, usedTables,adduZdbPath,message)) {
				sendMsg(0, ExDataServiceDefine.GENERATEERROR);
				return false;
			}
			sendMsg(20, ExDataServiceDefine.GENERATESUCCESS);
		}
		
		// The replica connection is released before the adu database is opened and read.
		if (con != null) {
			con.Close();
			con.dispose();
			IncrementPackageManager.ReleaseDbConnection(null);
		}

		adudatabaseHelper.openDB();
		// Each table that has an _A, _U or _D table in the adu database gets one JSON export.
		List<String> increTableNames = GetIncreTableNames(adudatabaseHelper);
		// 准备好zip名称
		String newZipFileName = "";
		// The next number is one above the newest zip, padded like the existing names; with width
		// 4, after 0007 comes 0008.
		int iNextNum = endNo + 1;
		newZipFileName = iNextNum + "";
		while (newZipFileName.length() < ExDataServiceDefine.UploadFileDigitNum) {
			newZipFileName = "0" + newZipFileName;
		}
		// Attachments referenced by the adu database's document tables are copied into the upload
		// folder's 附件 directory, next to the zdb's own attachment folder.
		if(attachmentBean!=null && !TextUtils.isEmpty(attachmentBean.getAttachmentPath())){
			File f=new File(zdbpath);
			String zdbFolderName = f.getParentFile().getName();
			//生成增量包的时候在增量包内创建附件文件夹
			CreateIncrementAdjunct(adudatabaseHelper,zdbFolderName,new File(GetUpZipPath()),zdbpath);
		}
		// 创建附件压缩包 
		File uppath = new File(GetUpZipPath()+"/附件/");
		// Zips whatever is in the 附件 folder. An empty zip leaves no attachment path, and the MD5
		// of the zip is sent as fjHash with the attachment upload.
		if (uppath.exists()) {
			m_photoZipPath = GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead + newZipFileName + "_attachment.zip";
			DataServiceUtils.Zip(GetUpZipPath()+"/附件/",m_photoZipPath);
			File f = new File(m_photoZipPath);
			if (f.length()==0) {
				m_photoZipPath="";
			}
			try {
				attachmentHASH = DataServiceUtils.getMD5Checksum(m_photoZipPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A run with neither table changes nor attachments has nothing to upload and fails.
		if (increTableNames.size() <= 0 && TextUtils.isEmpty(m_photoZipPath)){
			sendMsg(0, ExDataServiceDefine.GENERATEINDEXERROR);
			return false;
		}
		sendMsg(30, ExDataServiceDefine.GENERATEINDEXSUC);
		
		// The JSON staging folder is named after the database file without its extension; for
		// data.zdb it is <up cache>/data/.
		String tableDir = DIR_UP_CACHE + "/" + new File(zdbpath).getName().substring(0, new File(zdbpath).getName().lastIndexOf(".")) + "/";
		// Old JSON from an earlier run is removed so that it is not zipped with this one.
		deleteDir(new File(tableDir));//清理缓存
		DataServiceUtils.CreateDir(tableDir);
		ExDataAnalysisUtils.getZoneCode(mCacheZoneCode);
		//先把数据写入到json里面，再压缩成zip包
		ExDataPackage dataPackage = new ExDataPackage(tableDir);
		for (String string : increTableNames) {
			// Each table's JSON gets that table's cached zone code, or "" when none was found.
			CreateJsonTables(dataPackage, adudatabaseHelper,string, zoneCode, mCacheZoneCode.containsKey(string) ? mCacheZoneCode.get(string) : "");
		}
		sendMsg(40, ExDataServiceDefine.JSONCREATESUC);
		
        // The diff zip uses the same number as the attachment zip, which ends in _attachment.zip.
        m_diffZipPath = GetUpZipPath() + "/" + ExDataServiceDefine.UploadFileHead + newZipFileName + ".zip";
        //将JSON文件打成zip包
		DataServiceUtils.Zip(tableDir, m_diffZipPath);
		sendMsg(50, ExDataServiceDefine.CREATEZIPSUC);
		//建立 uploaded.config标志
		if(new File(m_diffZipPath).exists()){
			DataServiceUtils.CreateUploadedConfig(m_diffZipPath, false, uuid, usedTables);	
			sendMsg(60, ExDataServiceDefine.CREATECONFIGSUC);	
		}
			
		if (new File(tableDir).exists()) {
			// 删除
			new File(tableDir).delete();
		}
		
		if(new File(adduZdbPath).exists()){
			//删除生成的adu库
			new File(adduZdbPath).delete();
		}
		
		adudatabaseHelper.close();
		
		return true;
	}
	
	/**
	 * Copies each file listed in FS_DOCUMENT_A and FS_DOCUMENT_U from <database
	 * folder>/<adjunct_pathName>/<ADJUNCT_PATH>/<ADJUNCT_NAME> to <zdbpath>/附件/<same relative
	 * path>.
	 */
	private void CreateIncrementAdjunct(ExSqliteDatabaseHelper helper,String fileName,File zdbpath,String zdbName) {
		if (helper.tabbleIsExist("FS_DOCUMENT_A")) {
			Cursor cursor = helper.rawQuery("SELECT * FROM FS_DOCUMENT_A");
			StringBuilder sb = new StringBuilder();
			File file = new File(zdbName);
			String parent = file.getParent();
			String path="";
			String name="";
			String[] columnNames = cursor.getColumnNames();
			for (String cname : columnNames) {
				// FS_DOCUMENT_A's column names are matched case-insensitively, while FS_DOCUMENT_U
				// below uses the upper-case names as written.
				if (cname.toUpperCase().equals("ADJUNCT_PATH")) {
					path = cname;
				}
				if (cname.toUpperCase().equals("ADJUNCT_NAME")) {
					name = cname;
				}
			}
			while (cursor.moveToNext()) {
				// The builder is reused for each row, so it is emptied before the next path is
				// built.
				sb.delete(0, sb.length());
				//表中的地址关注AdjunctName这个字段 看看处理
				String a_path = cursor.getString(cursor.getColumnIndex(path));
				String b_name = cursor.getString(cursor.getColumnIndex(name));
				sb.append(parent).append("/"+adjunct_pathName+"/").append(a_path).append("/").append(b_name);
				
				File sourceFile = new File(sb.toString());
				
				File destFile = new File(zdbpath.getAbsolutePath() + "/附件/"+a_path+"/"+b_name);
				
				// Files that are listed but missing on disk are skipped without a message.
				if (sourceFile.exists()) {
					DataServiceUtils.copyfile(sourceFile,destFile, true);
				}
			}
			cursor.close();
		}
		if (helper.tabbleIsExist("FS_DOCUMENT_U")) {
			Cursor cursor = helper.rawQuery("SELECT * FROM FS_DOCUMENT_U");
			StringBuilder sbU = new StringBuilder();
			File fileU = new File(zdbName);
			String parentU = fileU.getParent();
			while (cursor.moveToNext()) {
				sbU.delete(0, sbU.length());
				//表中的地址关注AdjunctName这个字段 看看处理
				String a_path = cursor.getString(cursor.getColumnIndex("ADJUNCT_PATH"));
				String b_name = cursor.getString(cursor.getColumnIndex("ADJUNCT_NAME"));
				sbU.append(parentU).append("/"+adjunct_pathName+"/").append(a_path).append("/").append(b_name);
				
				File sourceFile = new File(sbU.toString());
				
				File destFile = new File(zdbpath.getAbsolutePath() + "/附件/"+a_path+"/"+b_name);
				
				if (sourceFile.exists()) {
					DataServiceUtils.copyfile(sourceFile,destFile, true);
				}
			}
			cursor.close();
		}
	}
	 
	/**
	 * 生成增量包
	 * @param zoneCode 增量包名称，为空时使用默认名称
	 * @param strDir 数据库路径
	 * @param tables
	 * @return 
	 * -2生成脚本文件失败
	 * -3没有需要生成的增量或生成结果失败
	 * 0成功
	 * -5创建回填信息表失败
	 * -6系统表没有FS_SYN_COPYBACKTABLES
	 */
	public int CreateIncrementPackage(String zoneCode,String strDir, String[] tables,int recordstate)
	{
		// Returns 0 on success or a negative code as listed above. The work runs in order: check
		// the copy-back table, pick the tables, reset and test the _M rows, name the output,
		// generate into a new zdb, add the registration table, attachments and copy-back tables,
		// zip, then adjust the _M rows again.
		incrementPackageZipPath = "";
		IDataProvider dataProvider=DataManager.getInstance().getMetaDataProvider();
		//判断FS_SYN_COPYBACKTABLES是否存储，不存在则返回-6
		RecordSet rs=dataProvider.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name ='FS_SYN_COPYBACKTABLES' ");
		if (rs.size()==0) {
			return -6;
		}
		MZLog.MZStabilityLog("生成增量包:FS_SYN_COPYBACKTABLES存在");
		//判断tables是否存在，不存在则读取几何表中的表名
		if (tables==null) {
			// When no tables are given, every value of the table-name column of the geometry
			// system table is used, with null values becoming "".
			final List<String> copybacktables = new ArrayList<>();
			String sql="select "+ExDataServiceDefine.SysGeomTb_TableName+" from "+ExDataServiceDefine.SysGeomTbName;
			dataProvider.rawQuery(new ICursorParse() {
				@Override
				public void parseNativeCursor(UniNativeDBCursor c) {
					if (c.isClosed()) {
						return;
					}
					String[] columnNames = c.getColumnNames();
					int length = columnNames.length;

					while (c.moveToNext()) {
						for (int i = 0; i < length; i++) {
							columnNames[i].toLowerCase();
							String value = c.getValue(i);
							if (value == null)
								value = "";
							copybacktables.add(value);
						}
					}
				}

				@Override
				public void parseCursor(Cursor c) {

				}
			}, sql);
			// Copies the collected names into the array that the rest of the method uses.
			tables= new String[copybacktables.size()];
			for (int i =0;i<copybacktables.size();i++) {
				tables[i]=copybacktables.get(i);
			}
		}
		//判断获取的表在m中是否有值，没有则返回-3
		MZLog.MZStabilityLog("生成增量包:获得生成增量表"+tables.toString());
		
		// Every listed _M table is reset to RecordState 0, so all tracked changes count as
		// pending, including those sent in earlier packages.
		int length2 = tables.length;
		for (int i = 0; i < length2; i++) {
			dataProvider.execSql("UPDATE ["+tables[i]+"_M] SET RecordState = 0");//将m状态标记重置为0
		}
		
		boolean existChanged=false;
		// The scan stops at the first _M table that exists and has pending rows. A count that
		// cannot be parsed counts as 0, and -3 is returned if no table has pending rows.
		for (int i = 0; i < length2; i++) {
			String tbName=tables[i];
			RecordSet rc=dataProvider.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name ='"+tbName+"_M' ");
			if (rc.size()>0) {//判断表是否存在
				int size =0;
				RecordSet record_M = dataProvider.rawQuery("SELECT count(*) FROM ["+tbName+"_M] where RecordState='0'");
				try {
					size = Integer.parseInt(record_M.get(0).getValue("count(*)"));
				} catch (Exception e) {
				
				}
				if (size>0) {//表存在状态为0的记录
					existChanged=true;
					break;
				}
			}
		}
		if (!existChanged) {
			return -3;
		}
		MZLog.MZStabilityLog("生成增量包:m表不为空 需要生成增量");
		//生成文件的存放路径
		m_diffZipPath = "";
		// Output goes under the increment folder in a subfolder named after the folder that holds
		// the source database.
		File outPath = new File(DIR_INCREMENT_PACKAGE+"/"+new File(strDir).getParentFile().getName()+"/");
		
		// The default name is 0_默认副本_U_<n>, where n is one more than the highest such number among
		// the files already in the output folder.
		if (TextUtils.isEmpty(zoneCode)) {//当没有传递名称的时候
			//0_默认副本_U_序号
			zoneCode="0_默认副本_U_"+getMax(outPath);
		}
		// Mode 1 names the package after the source folder plus a yyyyMMddHHmmss stamp and empties
		// the output folder first, so only this package remains there.
		if (recordstate==1) {
			
			zoneCode = new File(strDir).getParentFile().getName()+"增量包"+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			//删除集合下的数据
			deleteDir(outPath);
			outPath.mkdirs();
		}
		
		
		// Each package gets its own working folder that holds <name>.zdb; the folder is zipped and
		// removed at the end.
		File filepath = new File(outPath.getAbsolutePath()+File.separator+zoneCode+File.separator);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		
		String outPutZdbPath=filepath.getAbsolutePath()+File.separator+zoneCode+".zdb";
		File outZdbPath = new File(outPutZdbPath);//生成文件的路径 上一级+zip 和zbd
		try {
			outZdbPath.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Mode 1 resets every _M row to 0. Any other mode deletes the rows already marked 1.
		if (recordstate==1) {
			updateRecordStateM(tables);
		}
		else{
			//删除表M中状态为1的表
			clearTableM(tables);
		}
		
		MZLog.MZStabilityLog("生成增量包:删除标记为1的记录");
		//开启内核数据库
		mzReplicaConnection con = IncrementPackageManager.CreateDBConnection(strDir,null);
		if (con == null)
		{
			File[] listFiles = filepath.listFiles();
			for (File file : listFiles) {
				file.delete();
			}
			filepath.delete();
			return -2;
		}
		MZLog.MZStabilityLog("生成增量包:內核开启数据库连接");
		//生成脚本文件，最后生成要用		
		boolean blRes = IncrementPackageManager.Generate(con, tables,outPutZdbPath,message);
		
		if (!blRes) {
			File[] listFiles = filepath.listFiles();
			for (File file : listFiles) {
				file.delete();
			}
			filepath.delete();
			return -3;
		}		
		MZLog.MZStabilityLog("生成增量包:生成adu文件");
		//生成提送表信信息
		createDataRegTable(outPutZdbPath,getIncreTableNames(outPutZdbPath));
		ExSqliteDatabaseHelper helper = new ExSqliteDatabaseHelper(outPutZdbPath);
		// Attachments are copied into <package folder>/附件 so that they end up in the zip.
		CreateIncrementAdjunct(helper, new File(strDir).getParentFile().getName(), filepath, strDir);
		MZLog.MZStabilityLog("生成增量包:生成附件包");
		try {
			
			List<String> copybacktables= new ArrayList<>();
			// Reads the copy-back table names from the metadata database; each table's structure
			// and rows are then copied into the package zdb.
			dataProvider.rawQuery(new ICursorParse() {
				@Override
				public void parseNativeCursor(UniNativeDBCursor c) {

					if (c.isClosed())
						return;

					String[] columnNames = c.getColumnNames();
					int length = columnNames.length;

					ArrayList<String> rows = null;
					while (c.moveToNext()) {
						rows = new ArrayList<String>();
						for (int i = 0; i < length; i++) {
							String value = c.getValue(i);
							if (value == null)
								value = "";
							rows.add(value);

						}
						copybacktables.add(rows.get(0));
					}
				}

				@Override
				public void parseCursor(Cursor c) {

				}
			}, "SELECT C_TABLENAME FROM FS_SYN_COPYBACKTABLES");
			
			for (String string : copybacktables) {
				createTableTo_COPYBACKTABLES(dataProvider, helper, string);
			}
			// The helper is closed and set to null before zipping, so the zdb file is complete and
			// the finally block does not close it again.
			helper.close();//关闭helper
			helper = null;
			MZLog.MZStabilityLog("生成增量包:添加FS_SYN_COPYBACKTABLES表");	
			// The zip sits next to the working folder and takes its name, for example
			// <outPath>/<name>.zip.
			incrementPackageZipPath = outPath.getAbsolutePath()+"/"+filepath.getName()+".zip";
			//压缩
			DataServiceUtils.Zip(filepath.getAbsolutePath(), incrementPackageZipPath);
			// Repeats the record-state step from before generation, now after the package exists.
			if (recordstate==1) {
				updateRecordStateM(tables);
			}
			else{
				//删除表M中状态为1的表
				clearTableM(tables);
			}
			//删除原路径文件
			FileUtils.deleteDir(filepath.getAbsolutePath());
			return 0;
		} catch (Exception e) {
			File[] listFiles = filepath.listFiles();
			for (File file : listFiles) {
				file.delete();
			}
			filepath.delete();
			IncrementPackageManager.SetMRecsToEdit(con, tables);
			return -5;
		} 
		finally
		{
			// The connection opened for Generate is released on every path that reaches the try
			// block.
			if (con != null)
			{
				con.Close();
		        con.dispose();
		        IncrementPackageManager.ReleaseDbConnection(null);
			}
			if (helper != null) {
				helper.close();
			}
		}
	}
	//创建表
	private void createTableTo_COPYBACKTABLES(IDataProvider helper,ExSqliteDatabaseHelper sh,String tbName){
		//创建表结构
		//获取表结构
		final List<String> name = new ArrayList<>();
		final List<String> type = new ArrayList<>();
		helper.rawQuery(new ICursorParse() {
			
			@Override
			public void parseNativeCursor(UniNativeDBCursor c) {
				if (c.isClosed())
					return;

				String[] columnNames = c.getColumnNames();
				int length = columnNames.length;

				ArrayList<String> rows = null;
				while (c.moveToNext()) {
					rows = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						String colName = columnNames[i];
						String value = c.getValue(i);
						if (value == null)
							value = "";
						if ("name".equals(colName)) {
							name.add(value);
						}else if ("type".equals(colName)) {
							type.add(value);
						}
						rows.add(value);

					}
				}
				
			}
			
			@Override
			public void parseCursor(Cursor c) {
				
			}
		}, "PRAGMA table_info(["+tbName+"])");
		//拼接字段定义
		String allname ="";
		for (int i = 0; i < name.size(); i++) {
			if (i==name.size()-1) {
				allname+=name.get(i)+" "+type.get(i)+" ";
			} else {
				allname+=name.get(i)+" "+type.get(i)+" ,";
			}
		}
		
		// The new table has the declared column types only; keys, defaults and constraints are not
		// carried over.
		sh.exeSql("CREATE TABLE ["+tbName+"]("+allname+");");
		//获取表数据
		final List<String > allSql = new ArrayList<>();
		// Every row becomes one INSERT in which the column names and all values are single-quoted
		// strings. Nulls become '', and quotes are doubled, so O'Neil is written as 'O''Neil'.
		helper.rawQuery(new ICursorParse() {
			
			@Override
			public void parseNativeCursor(UniNativeDBCursor c) {
				if (c.isClosed())
					return;
				
				String[] columnNames = c.getColumnNames();
				int length = columnNames.length;
				
				ArrayList<String> rows = null;
				while (c.moveToNext()) {
					rows = new ArrayList<String>();
					String sname ="";
					String stype ="";
					for (int i = 0; i < length; i++) {
						String colName = columnNames[i];
						String value = c.getValue(i);
						if (value == null)
							value = "";
						String su = value.replace("'", "''");
						if (i==length-1) {
							sname+="'"+colName+"'";
							stype+="'"+su+"'";
						} else {
							sname+="'"+colName+"',";
							stype+="'"+su+"',";
						}						
					}
					String strSql="INSERT INTO "+tbName+" ("+sname+") "+"VALUES ("+stype+")";
					allSql.add(strSql);
					
				}
				
			}
			
			@Override
			public void parseCursor(Cursor c) {
				
			}
		},"SELECT * FROM ["+tbName+"];");	
		for (String string : allSql) {
			sh.exeSql(string);
		}
	}
	/**
	 * 获取某个文件现有增量包的最大值
	 * @param strDir
	 * @return
	 */
	private int getMax(File strDir){
		// Creates the folder if it is missing. Only files count, and each name is split on "_"
		// with the fourth part read up to its last '.'. For "0_默认副本_U_3.zip" the part is 3 and the
		// result is 4. Names that do not fit are skipped, and an empty folder gives 0.
		if (!strDir.exists()) {
			strDir.mkdirs();
		}
		
		File[] listFiles = strDir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return false;
				}
				return true;
			}
		});
		if (listFiles!=null&&listFiles.length>0) {
			int strValue=0;
			for (File file : listFiles) {
				String name = file.getName();
				String[] split;
				try {
					split = name.split("_");
					String value = split[3];
					int indexOf = value.lastIndexOf('.');
					String substring = value.substring(0, indexOf);
					int parseInt = Integer.parseInt(substring);
					if (parseInt>strValue) {
						strValue=parseInt;
					}
				} catch (Exception e) {
					
					continue;
				}
			}
			
			return strValue+1;
		}else {
			return 0;
		}
	}
	
	/**
	 * 
	 * @param package_
	 * @param helper
	 * @param strFileName 准备生成的文件的名称
	 * @param recordState
	 * @param code 编码
	 * @return 是否成功创建
	 */
	private boolean CreateJsonTables(ExDataPackage package_,ExSqliteDatabaseHelper helper,String strFileName,int recordState,String code) {
		//根据tablename创建所需表
		SqliteTableReader insertRows = new SqliteTableReader();
		
		// Opens readers over the _A, _U and _D tables of one data table. Each Read returns the
		// next batch or null when that table is done. The loop writes one ExTable per round, named
		// <table>_0.json, <table>_1.json and so on, until all three readers are exhausted. Rows to
		// delete are read through the MZ_GUID column index.
		SqliteTableReader deleteRows = new SqliteTableReader();
		
		SqliteTableReader updateRows = new SqliteTableReader();
		
		//里面的表名 + “_A””_D””_U”
		if (!insertRows.StartReader(helper, strFileName + "_A", "")) {
			return false;
		}
		if (!deleteRows.StartReader(helper, strFileName + "_D","")) {
			return false;
		}
		if (!updateRows.StartReader(helper, strFileName + "_U", "")) {
			return false;
		}
		//列类型集合
		List<ExField> fields = helper.GetFieldsInfo(strFileName + "_A");//第一个A的表结构
		if (fields == null) {
			return false;
		}
		//获取是否有PK_UID字段 用于分场景建表
		boolean hasPK_UID =false;
		for (ExField exField : fields) {
			if (exField.fieldName.toUpperCase().equals(ExDataServiceDefine.StrPK_UID)) {
				hasPK_UID=true;
				break;
			}
		}
		//获取MZ_GUID字段的索引
		int mzguidIndex  =GetGUIDFieldIndex(fields);
		// A table without an MZ_GUID field cannot be exported, because deleted rows are identified
		// by it.
		if (mzguidIndex<0) {
			return false;
		}
		
		String geomName = GetGeomFieldName(helper, strFileName);

		String tablptype = GetTableType(helper, strFileName);
		
		int srid = GetSrid(helper);
		
		//获取数据
		JSONArray jsonExportDataA = insertRows.Read(fields,recordState,true);
		
		JSONArray jsonExportDataD = deleteRows.Read(fields,mzguidIndex,recordState);
		
		JSONArray jsonExportDataU = updateRows.Read(fields,recordState,true);
		
		int lastIndex=0;
		
		while (jsonExportDataA != null || jsonExportDataD != null || jsonExportDataU != null) {
			ExTable table = new ExTable();
			table.setHasPkuid(hasPK_UID);
			table.setVersion("1.0");
			table.setDataName(strFileName);
			table.setTableName(strFileName);
			table.setFields(fields);
			table.setSrid(srid);
			
			// Only point, polyline and polygon tables keep their geometry field name; other types
			// export without one.
			if (!tablptype.equals(ExDataServiceDefine.TPOINT) &&
					!tablptype.equals(ExDataServiceDefine.TPOLYLINE) &&
					!tablptype.equals(ExDataServiceDefine.TPOLYGON)) {
				table.setGeomertyFieldName("");
			}else {
				table.setGeomertyFieldName(geomName);
			}
			
			table.setTableType(tablptype);
			
			table.setInsertRow(jsonExportDataA);
			
			table.setDeleteRow(jsonExportDataD);
			
			table.setUpdateRow(jsonExportDataU);
			
			table.setFileName(strFileName + "_"+(lastIndex)+".json");			
			
			// An empty code leaves the table's code unset rather than writing "".
			if (!TextUtils.isEmpty(code)) {
				table.setCode(code);
			}
			sendMsg(35, ExDataServiceDefine.GENERATETABLE+table.getFileName());
			package_.addTable(table);
			
			lastIndex++;
			
			jsonExportDataA = insertRows.Read(fields,recordState,true);
			
			jsonExportDataD = deleteRows.Read(fields,mzguidIndex,recordState);
			
			jsonExportDataU = updateRows.Read(fields,recordState,true);
		}
		return true;
	}
	/**
	 * 获取坐标系srid
	 * @param helper
	 * @return
	 */
	private int GetSrid(ExSqliteDatabaseHelper helper)
	{
		// Takes the SRID of the first row in the geometry system table, so one SRID stands for the
		// whole database. No rows or an empty value give 0.
		String sql = "select [" + ExDataServiceDefine.SysGeomTb_Srid + "] from [" + ExDataServiceDefine.SysGeomTbName + "]";
		Cursor ct = helper.rawQuery(sql);
		if (ct == null){
			return 0;
		}
		if (ct.getCount() == 0){
			return 0;
		}
		int iRes = 0;
		if (ct.moveToNext()) {
			String srid = ct.getString(ct.getColumnIndex(ExDataServiceDefine.SysGeomTb_Srid));
			if (!srid.isEmpty()) iRes = Integer.parseInt(srid);
		}
		return iRes;
	}
	/**
	 * 获取要素图层的点线面类型
	 * @param helper
	 * @param tbnName 表名
	 * @return
	 */
	private String GetTableType(ExSqliteDatabaseHelper helper,String tbnName)
	{
		// A table with no row in the geometry system table is treated as a plain table; otherwise
		// the stored geometry description is mapped to a type by DataServiceUtils.
		String sql = "select [" + ExDataServiceDefine.SysGeomTb_GeomType + "] from [" + ExDataServiceDefine.SysGeomTbName + "]"
				+ " where [" + ExDataServiceDefine.SysGeomTb_TableName + "] = '" + tbnName + "'";
		String iRes = ExDataServiceDefine.TUNKNOW;
		Cursor ct = helper.rawQuery(sql);
		if (ct != null && ct.getCount() > 0)
		{
			if (ct.moveToNext()) {
				String strGeomDes = ct.getString(ct.getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomType));
				iRes = DataServiceUtils.GetTableTypeByGeomDes(strGeomDes);
			}
		}
		else
		{
			iRes = ExDataServiceDefine.TPURETABLE;
		}
		return iRes;
	}
	/**
	 * 获取要素图层的几何字段名
	 * @param helper
	 * @param tbnName 表名
	 * @return
	 */
	private String GetGeomFieldName(ExSqliteDatabaseHelper helper,String tbnName)
	{
		// Returns the geometry column of the first matching row, or "" when the table is not
		// registered.
		String sql = "select [" + ExDataServiceDefine.SysGeomTb_GeomName + "] from [" + ExDataServiceDefine.SysGeomTbName + "]" +
				" where " + ExDataServiceDefine.SysGeomTb_TableName + "='"+ tbnName + "'";
		String fl = "";
		Cursor ct = helper.rawQuery(sql);
		if (ct != null)
			while (ct.moveToNext()) {
				fl = ct.getString(ct.getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomName));
				break;
			}
		return fl;
	}
	/**
	 * 获取GUID索引
	 */
	private int GetGUIDFieldIndex(List<ExField> fields)
	{
		// Returns the zero-based position of the MZ_GUID field, matched case-insensitively, or -1
		// when there is none.
		int i = -1;
		for (ExField field : fields) {
			i = i + 1;
			if (field.fieldName.toUpperCase().equals(ExDataServiceDefine.StrMZ_GUID)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取增量表名称
	 * @param helper
	 */
	private List<String> GetIncreTableNames(ExSqliteDatabaseHelper helper)
	{
		// Strips the _A, _U or _D suffix, compared case-insensitively, and keeps the first
		// occurrence of each base name. For tables ROAD_A, ROAD_U and ROAD_M the result is [ROAD].
		// Names shorter than two characters are skipped.
		List<String> tableNames = new ArrayList<String>();
		List<String> allTableNames = helper.GetTableNames();
		for (String tableName : allTableNames) {
			
			if (tableName.length() < 2) continue;
			
			String endTableName = tableName.substring(tableName.length() - 2);
			
			if (endTableName.toUpperCase().equals("_A") ||
					endTableName.toUpperCase().equals("_U") ||
					endTableName.toUpperCase().equals("_D") ) {
				
				String incretableName = tableName.substring(0, tableName.length() - 2);
				
				boolean exist = false;
				
				for (String name : tableNames) {
					if (name.equals(incretableName)) {
						exist = true;
						break;
					}
				}
				
				if (!exist)	
					tableNames.add(incretableName);
			}
		}
		return tableNames;
	}
	
	public boolean CreateDiff(String zdbpath, int zoneCode, String uuid) {
		// A missing database returns false before the diff table names are looked up.
		if (!new File(zdbpath).exists()) {
			return false;
		}
		return CreateDiff(zdbpath, ExDataAnalysisUtils.GetDiffTableNames(DataManager.getInstance().getZDBDataProvider()), zoneCode, uuid);
	}
	
	private void createDataRegTable(String pathname,List<String> tableNames) {
		// Only S_TABLEID and S_TABLENAME are filled, both with the table name; the other columns
		// stay null.
		ExSqliteDatabaseHelper helper = new ExSqliteDatabaseHelper(pathname);
		String sqlString = "CREATE TABLE [FL_SYS_DATAREG]"
				+ "(OBJECTID INT64,I_GROUPNAME VARCHAR(50),I_VERSION INT64,S_TABLEID VARCHAR(50),S_TABLENAME VARCHAR(50)"
				+ ",S_SERVICEID VARCHAR(50),S_CONNECTIONID VARCHAR(50),S_TABLEALIASNAME VARCHAR(50));";
		helper.exeSql(sqlString);
		for (String string : tableNames) {
			helper.exeSql("INSERT INTO [FL_SYS_DATAREG] (S_TABLEID,S_TABLENAME) VALUES ('"+string+"','"+string+"')");
		}
		helper.close();
	}
	
	/**
	 * 导出增量包，使用默认包名
	 * @param strDir 数据库路径
	 * @param tables
	 * @param recordstate
	 * @return 同CreateIncrementPackage(String, String, String[], int)
	 */
	public int CreateIncrementPackage(String strDir ,String[] tables,int recordstate)
	{
		// An empty name makes CreateIncrementPackage use its default numbered name.
		return CreateIncrementPackage("", strDir, tables, recordstate);
	}
	
	//清空M表数据
	private void clearTableM(String []tables){
		//删除tables
		IDataProvider provider = DataManager.getInstance().getMetaDataProvider();
		int length = tables.length;
		for (int i = 0; i < length; i++) {
			String tableName = tables[i];
			provider.execSql("delete from ["+tableName+"_M] where RecordState = 1");
		}
	}
	//修改M表数据
	private void updateRecordStateM(String []tables){
		//重置状态
		IDataProvider provider = DataManager.getInstance().getMetaDataProvider();
		int length = tables.length;
		for (int i = 0; i < length; i++) {
			String tableName = tables[i];
			provider.execSql("UPDATE ["+tableName+"_M] SET RecordState = 0");
		}
	}
	
	/**
	 * 获取增量表名称
	 * @param pathname 数据库路径
	 */
	private List<String> getIncreTableNames(String pathname)
	{
		// Same rules as GetIncreTableNames, but it opens and closes its own helper on the given
		// file.
		ExSqliteDatabaseHelper helper = new ExSqliteDatabaseHelper(pathname);
		List<String> tableNames = new ArrayList<String>();
		List<String> allTableNames = helper.GetTableNames();
		for (String tableName : allTableNames) {
			
			if (tableName.length() < 2) continue;
			
			String endTableName = tableName.substring(tableName.length() - 2);
			
			if (endTableName.toUpperCase().equals("_A") ||
					endTableName.toUpperCase().equals("_U") ||
					endTableName.toUpperCase().equals("_D") ) {
				
				String incretableName = tableName.substring(0, tableName.length() - 2);
				
				boolean exist = false;
				
				for (String name : tableNames) {
					if (name.equals(incretableName)) {
						exist = true;
						break;
					}
				}
				
				if (!exist)	
					tableNames.add(incretableName);
			}
		}
		helper.close();
		return tableNames;
	}
	
	
	//上传差分包和附件包，成功后清理m表
	public boolean Upload(String zdbpath)throws InterruptedException{
		// Needs a diff zip or an attachment zip left by CreateDiff in this instance.
		if (!TextUtils.isEmpty(m_diffZipPath) && new File(m_diffZipPath).exists()
				|| !TextUtils.isEmpty(m_photoZipPath) && new File(m_photoZipPath).exists()) {
			
			String[] usedTables = new String[]{};
			// Reads the config written beside the diff zip; a config that cannot be read stops the
			// upload.
			Object[] objs = DataServiceUtils.GetUploadedInfo(m_diffZipPath,false,"",usedTables);
			boolean blRes = (boolean)objs[3];
	    	if (!blRes) {
				sendMsg(0, ExDataServiceDefine.GETCONFIGRROR);
				return false;
			}
	    	blRes = (boolean)objs[0];
	    	// A package already marked uploaded is not sent again.
	    	if (blRes) {
	    		sendMsg(0, ExDataServiceDefine.NOTUPLOADZIP);
	    		return false;
			}
	    	// The uuid stored in the config is used as the user id for the channel and as the
	    	// upload key.
	    	String datakey = (String)objs[1];
	    	if (TextUtils.isEmpty(datakey)) {
	    		sendMsg(0, ExDataServiceDefine.GETDATAKEYERROR);
	    		return false;
			}
	    	//上传json文件压缩包
	    	String roturl = GetRootUrl(mUrl);
	    	if (TextUtils.isEmpty(roturl)) {
	    		sendMsg(0, ExDataServiceDefine.GETURLERROR);
	    		return false;
			}
	    	//执行上传结果包  如果有附件包  再上传附件
	    	int upres = httpUpload(datakey);
	    	// On full success the sent _M rows are removed, the config is marked uploaded, and the
	    	// local 附件 folder is deleted so the files are not zipped again.
	    	if (upres==1) {
				//表已上传 清除m表中为1的内容
	    		UploadedOkClear(zdbpath,usedTables);
	    		//生成配置文件
	    		DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), true);
	    		//删除上传过的附件文件
	    		if (new File(GetUpZipPath()+"/附件/").exists()) {
	    			DataServiceUtils.deleteFile(new File(GetUpZipPath()+"/附件/"));
				}
	    		sendMsg(100, ExDataServiceDefine.UPLOADSUC);
	    		return true;
	    	}else if (upres==-1) {
				//上传失败    将m表中为1的信息置为0
	    		mzReplicaConnection con= IncrementPackageManager.CreateDBConnection(zdbpath,null);
	    		// On -1 the exported rows return to edit and the config is marked not uploaded, so
	    		// the next CreateDiff rebuilds and resends them.
	    		IncrementPackageManager.SetMRecsToEdit(con, usedTables);
				if (con != null) {
					con.Close();
			        con.dispose();
			        IncrementPackageManager.ReleaseDbConnection(null);
				}
	    		DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), false);
	    		sendMsg(0, ExDataServiceDefine.UPLOADERROR);
	    		return false;
			} else if (upres==-20) {
				//json包上传成功  附件包上传失败   清理m表中为1的数据 标记json包上传成功
	    		UploadedOkClear(zdbpath,usedTables);
	    		DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), true);
	    		sendMsg(0, ExDataServiceDefine.UPLOADTABLESUCPHOTOERROR);
				return false;
			}else {
	    		// Codes -21 to -25 land here: handled like -20, but httpUpload has already sent
	    		// the specific message.
	    		UploadedOkClear(zdbpath,usedTables);
	    		DataServiceUtils.MarkUploadedIsSuccess(m_diffZipPath.replace(".zip", ".config"), true);
	    	}
	    	
		}else {
			//没有待上传的zip包  或者没有附件包
			return false;
		}
		return false;
	}
	/**
	 * 上传过 修改表m中的内容
	 * @param zdbpath
	 * @param tables
	 * @return
	 */
	private boolean UploadedOkClear(String zdbpath,String[] tables) {
		// A missing path or file returns false before any connection is opened.
		if (TextUtils.isEmpty(zdbpath)||!new File(zdbpath).exists()) {
			return false;
		}
		mzReplicaConnection con = IncrementPackageManager.CreateDBConnection(zdbpath,null);
		if (con == null)
		{
			return false;
		}
		boolean blRes = false;
		// An empty table array clears the sent rows of every _M table. A null or non-empty array
		// goes to the per-table call.
		if (tables!=null && tables.length<=0) {
			blRes = IncrementPackageManager.DeleteMSuccessRecs(con);
		}else {
			blRes = IncrementPackageManager.DeleteMSuccessRecs(con, tables);
		}
		if (con != null) {
			con.Close();
	        con.dispose();
	        IncrementPackageManager.ReleaseDbConnection(null);
		}
		return blRes;
	}
	
	/**
	 * 上传差分包，成功后上传附件包
	 * @param uuid
	 * @return 1成功，-1上传失败，-20及以下为附件上传失败
	 */
	private int httpUpload(String uuid)throws InterruptedException {
		// -1 is kept when subscription or file upload fails or a JSON or encoding error occurs.
		int res = -1;
		try {
			// A zero-length diff zip (File.length also gives 0 for a missing file) means only
			// attachments are sent. Attachment results map as 0 to 1, -5 to -25, -4 to -24, -3 to
			// -23, -2 to -22, -1 to -21, and any other value to -20.
			if (new File(m_diffZipPath).length() == 0) {
				if (!TextUtils.isEmpty(m_photoZipPath)) {
					if (attachmentBean.getToCAS()==0) {
						res = httpUploadAttachment();
					} else if(attachmentBean.getToCAS()==1){
						res= httpUploadAttachmentCAS();//开启cas上传
					}else {
						res = -1;
					}
					if (res==0) {
						return 1;
					}else if (res==-5) {
						res=-25;
						sendMsg(0, "token过期,请重新登陆");
					} else if (res==-4) {
						res=-24;
						sendMsg(0, "附件服务器连接超时");
					}
					else if (res==-3) {
						res=-23;
						sendMsg(0, "解析附件服务器返回内容错误");
					}else if (res==-2) {
						res=-22;
						sendMsg(0, "附件服务器异常");
					}else if (res==-1) {
						res=-21;
						sendMsg(0, "附件服务器连接失败");
					}else {
						res=-20;
					}
				} else {
					// Neither a diff nor attachments means nothing to send, which counts as
					// success.
					return 1;
				}
				
			}
			else {
				sendMsg(65, ExDataServiceDefine.STARTUPLOAD);
				String roturl = GetRootUrl(mUrl);
				//订阅
				String url1 = roturl + "/dataissue/pushlet.srv?p_event=join-listen&p_format=xml-strict&p_mode=pull&p_subject=/"+ExDataServiceDefine.OnlineUrlTail_Generate+"&userId="+uuid;
				
				// Joins the event channel under the package uuid before uploading, so the server
				// can report the import result for that id.
				Request subscribe = new Request.Builder().url(url1).build();
				Response response = okHttpClient.newCall(subscribe).execute();
				if (response == null)
				{
					sendMsg(0,ExDataServiceDefine.SUBSCRIBEERROR);
					return res;
				}
				if (response.code() == 200)
				{
					sendMsg(70,ExDataServiceDefine.SUBSCRIBESUCCESS);
					// After the zip is accepted, the loop polls every 3 seconds until the server
					// reports dataKey (imported) or errorKey (rejected); any other answer keeps
					// polling.
					if (httpUploadFile(uuid)) {
						while (true) {
							sendMsg(80,ExDataServiceDefine.REFRESHGENERATE);
							String state = refreshUpdate(roturl,uuid);
							if ("refresh".equals(state)) {
								Thread.sleep(3000);
							}else if("errorKey".equals(state)) {
								// The detailed per-record errors are fetched; if none can be read,
								// the generic upload error is shown instead.
								List<ErrorItemInfo> itemsMsg = GetErrorItemsMsg(uuid);
								if(itemsMsg!=null&&itemsMsg.size()>0){
									StringBuffer bs = new StringBuffer();
									bs.append("服务器返回错误:");
									for (ErrorItemInfo itemInfo : itemsMsg) {
										bs.append(itemInfo.errorMsg+"\r");
									}
									message.onReceiveMessage(0, bs.toString(), null);
									message.onFail(bs.toString(), null);
								}else{
									message.onReceiveMessage(0, ExDataServiceDefine.UPLOADERROR, null);
									message.onFail(ExDataServiceDefine.UPLOADERROR, null);
								}
								//销毁
								String furl = roturl+"/dataissue/pushlet.srv?p_event=leave&p_id=" + uuid;
								destroySubscribe(furl);
								return -1;
							}else if("dataKey".equals(state)){
								//上传zip  
								sendMsg(85,ExDataServiceDefine.REFRESHGENERATE);
								//销毁
								String furl = roturl+"/dataissue/pushlet.srv?p_event=leave&p_id=" + uuid;
								destroySubscribe(furl);
								// Attachments are sent only after the tables are confirmed, with
								// the same code mapping as the attachment-only branch.
								if (!TextUtils.isEmpty(m_photoZipPath)) {
									if (attachmentBean.getToCAS()==0) {
										res = httpUploadAttachment();
									} else if(attachmentBean.getToCAS()==1){
										res= httpUploadAttachmentCAS();//开启cas上传
									}else {
										res = -1;
									}
									if (res==0) {
										return 1;
									}else if (res==-5) {
										res=-25;
										sendMsg(0, "token过期,请重新登陆");
									} else if (res==-4) {
										res=-24;
										sendMsg(0, "附件服务器连接超时");
									}
									else if (res==-3) {
										res=-23;
										sendMsg(0, "解析附件服务器返回内容错误");
									}else if (res==-2) {
										res=-22;
										sendMsg(0, "附件服务器异常");
									}else if (res==-1) {
										res=-21;
										sendMsg(0, "附件服务器连接失败");
									}else {
										res=-20;
									}
									return res;
								}
								else {
									return 1;
								}
								
							}
						}
					}else {
						message.onReceiveMessage(0, ExDataServiceDefine.UPLOADERROR, null);
						message.onFail(ExDataServiceDefine.UPLOADERROR, null);
						return -1;
					}
					
				}
				else
				{
					// A non-200 subscription leaves res at -1.
					sendMsg(0,ExDataServiceDefine.SUBSCRIBEERROR+" code="+response.code());
				}
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Network errors anywhere in the upload count as a failed table upload.
			res = -1;
			sendMsg(0, "与服务器连接错误");
		}
		return res;
	}
	
	private List<ErrorItemInfo> GetErrorItemsMsg(String uuid) {
		// Queries the same state endpoint as GetUploadResStatusFromService. The answer's "json"
		// field is a string that holds an array, one entry per uploaded JSON file.
		List<ErrorItemInfo> errorItemInfos=new ArrayList<>();
		JSONObject requestJson1;
		try {
			requestJson1 = new JSONObject();
			requestJson1.put("uuid", uuid);
	        String json = requestJson1.toString();
	        MediaType JSONTYPE = MediaType.parse("application/x-www-form-urlencoded");
	        RequestBody body = null;
	        Request request=null;
	        Response response = null;
	        String newUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_GetStateByUUID;
	        body = RequestBody.create(JSONTYPE, "");
	        String datakeyORErrorMsg=String.format("%s?%s=%s", newUrl,"data", URLEncoder.encode(json, "UTF-8"));
			request = new Request.Builder()
					.url(datakeyORErrorMsg)
					.post(body)
					.build();
			response=okHttpClient.newCall(request).execute();
			InputStream is = response.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s = "";
			while ((s = br.readLine()) != null) 
				sb.append(s);
			br.close();
			is.close();
			JSONObject object = new JSONObject(sb.toString());
			String jsonS = object.getString("json");
			JSONArray errors = new JSONArray(jsonS);
			for (int i = 0; i < errors.length(); i++) {
				JSONObject data = errors.getJSONObject(i);
				String return_string = data.toString();
				String fileName = data.getString("FileName");
				// The layer name is the file name up to its last "_"; "ROAD_0.json" gives "ROAD".
				int index = fileName.lastIndexOf("_");
				String leyerName = fileName.substring(0, index);
				// Each entry is searched as text for the insert, update and delete keys in that
				// order; only the first key found is read, tagged 0, 1 or 2.
				if (return_string.contains(ExDataServiceDefine.OnlineDataField_InsertRecs)) {
					JSONArray insertRecs = new JSONArray(data.getString(ExDataServiceDefine.OnlineDataField_InsertRecs));
					errorItemInfos.addAll(GetItemDetailInfo(insertRecs,leyerName,0));
				}else if (return_string.contains(ExDataServiceDefine.OnlineDataField_UpdateRecs)) {
					JSONArray updateRecs = new JSONArray(data.getString(ExDataServiceDefine.OnlineDataField_UpdateRecs));
					errorItemInfos.addAll(GetItemDetailInfo(updateRecs,leyerName,1));
				} else {
					JSONArray deleteRecs = new JSONArray(data.getString(ExDataServiceDefine.OnlineDataField_DeleteRecs));
					errorItemInfos.addAll(GetItemDetailInfo(deleteRecs,leyerName,2));
				}
			}
			// On a parse or network error the items gathered so far are returned; an empty list
			// makes the caller show the generic error.
			return errorItemInfos;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return errorItemInfos;
	}
	/**
	 * 上传附件到CAS
	 * @return
	 */
	private int httpUploadAttachmentCAS() {
		// Sends the attachment zip as the request body. Token, project id, the zip's MD5 (fjHash)
		// and the version travel as a JSON "param" in the query string.
		JSONObject requestJson1 = new JSONObject();
		File file = new File(m_photoZipPath);
		try {
			requestJson1.put("token", attachmentBean.getToken());
			requestJson1.put("projectId", attachmentBean.getProjectId());
			JSONObject actionParam = new JSONObject();
			actionParam.put("fjHash", attachmentHASH);
			actionParam.put("version", "1001");
			requestJson1.put("actionParam", actionParam);
			JSONObject projectParam = new JSONObject();
			projectParam.put("version", "1001");
			requestJson1.put("projectParam", projectParam);
			
	        String json = requestJson1.toString();
	        MediaType JSONTYPE = MediaType.parse("application/x-zip");
	        RequestBody body = null;
	        Request request=null;
	        Response response = null;
	        body = RequestBody.create(JSONTYPE,file);
	        String url = attachmentBean.getAttachmentURL();
	        String formatAttachmentURL=String.format("%s?%s=%s&%s=%s",url,"version",URLEncoder.encode("1001", "UTF-8"),"param", URLEncoder.encode(json, "UTF-8"));
			request = new Request.Builder()
					.url(formatAttachmentURL)
					.post(body)
					.build();
			response=okHttpClient.newCall(request).execute();
			// Any status other than 200 gives -1.
			if (response.code()!=200) {
				return -1;
			}
			InputStream is = response.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s = "";
			while ((s = br.readLine()) != null)
				sb.append(s);
			br.close();
			is.close();
			// The answer is matched as text in this order: 服务器异常 gives -2, 上传成功 gives 0, 无效的token
			// gives -5, anything else -1. JSON errors give -3 and network errors -4.
			if (sb.toString().contains("服务器异常")) {
				return -2;
			}else if (sb.toString().contains("上传成功")) {
				return 0;
			}else if (sb.toString().contains("无效的token")){
				return -5;
			}
			return -1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -3;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -4;
		} 
		return -1;
	}
	/**
	 * 上传附件到服务器
	 * @return
	 */
	private int httpUploadAttachment() {
		// Like the CAS upload, but the param also carries action "uploadFile" and the login name,
		// and the answer is not checked for an invalid token, so -5 does not occur here.
		JSONObject requestJson1 = new JSONObject();
		File file = new File(m_photoZipPath);
		try {
			//token action projectId
			requestJson1.put("token", attachmentBean.getToken());
			requestJson1.put("action", "uploadFile");
			requestJson1.put("projectId", attachmentBean.getProjectId());
			//actionParam fjHash附件zip文件hash值
			JSONObject actionParam = new JSONObject();
			actionParam.put("fjHash", attachmentHASH);
			requestJson1.put("actionParam", actionParam);
			//projectParam userName version
			JSONObject projectParam = new JSONObject();
			projectParam.put("version", "1001");
			projectParam.put("userName", attachmentBean.getLoginName());
			requestJson1.put("projectParam", projectParam);
			
	        String json = requestJson1.toString();
	        MediaType JSONTYPE = MediaType.parse("application/x-zip");
	        RequestBody body = null;
	        Request request=null;
	        Response response = null;
	        body = RequestBody.create(JSONTYPE,file);
	        String url = attachmentBean.getAttachmentURL();
	        String formatAttachmentURL=String.format("%s?%s=%s&%s=%s",url,"version",URLEncoder.encode("1001", "UTF-8"),"param", URLEncoder.encode(json, "UTF-8"));
			request = new Request.Builder()
					.url(formatAttachmentURL)
					.post(body)
					.build();
			response=okHttpClient.newCall(request).execute();
			if (response.code()!=200) {
				return -1;
			}
			InputStream is = response.body().byteStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s = "";
			while ((s = br.readLine()) != null)
				sb.append(s);
			br.close();
			is.close();
			if (sb.toString().contains("服务器异常")) {
				return -2;
			}else if (sb.toString().contains("上传成功")) {
				return 0;
			}
			return -1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -3;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return -4;
		} 
		return -1;
	}

	private List<ErrorItemInfo> GetItemDetailInfo(JSONArray array,String layerName ,int operType)
			throws JSONException {
		// Each element must have MZGUID and ERROR strings; a missing one throws, and the caller
		// stops parsing there.
		List<ErrorItemInfo> errorInfos = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ErrorItemInfo info = new ErrorItemInfo();
			JSONObject object_info = array.getJSONObject(i);
			info.LayerName = layerName;
			info.OperType = operType;
			info.MZGUID = object_info.getString("MZGUID");
			info.errorMsg = object_info.getString("ERROR");
			errorInfos.add(info);
		}
		return errorInfos;
	}

	/**
	 * Every failure, whether a null response, a network error or bad XML, yields "refresh", so the
	 * upload loop keeps polling. The status code is not checked.
	 */
	private String refreshUpdate(String url, String id) {

		try {
			String furl = url + "/dataissue/pushlet.srv?p_event=refresh&p_id=" + id;

			Request request = null;
			request = new Request.Builder().url(furl).build();

			Response response = okHttpClient.newCall(request).execute();
			if (response == null)
				return "refresh";
			InputStream is = response.body().byteStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s1 = "";
			while ((s1 = br.readLine()) != null)
				sb.append(s1);
			br.close();
			is.close();
			try {
				return loadRefreshUpdateXml(sb.toString());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
		return "refresh";
	}

	private String loadRefreshUpdateXml(String params) throws XmlPullParserException, IOException {

		// Scans every event tag. The presence of a dataKey or errorKey attribute sets the result,
		// a later tag overrides an earlier one, and each errorKey value is also sent with code 0.
		// With neither attribute the result is "refresh".
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(params.getBytes()), "UTF-8");
		int eventType = parser.getEventType();
		String key="";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equalsIgnoreCase("event")) {
					for (int  i = 0;  i < parser.getAttributeCount(); i++) {
						String name = parser.getAttributeName(i);
						if("dataKey".equals(name)){
							key = "dataKey";
						}else if("errorKey".equals(name)){
							String value = parser.getAttributeValue(null,"errorKey");
							sendMsg(0,value);
							key="errorKey";
						}
					}
					
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		if("".equals(key)){
			return "refresh";
		}else if("dataKey".equals(key)){
			return "dataKey";
		}else if("errorKey".equals(key)){
			return "errorKey";
		}
		return "refresh";
	}
	/**
	 * 上传差分文件
	 * @param dataKey
	 * @return
	 */
	private boolean httpUploadFile(String dataKey)throws JSONException, IOException {
        
        // POSTs the diff zip as application/zip, with {"uuid":<dataKey>} URL-encoded as the "data"
        // query parameter.
        JSONObject requestJson1 = new JSONObject();
        File file = new File(m_diffZipPath);
		requestJson1.put("uuid", dataKey);
        String json = requestJson1.toString();
        MediaType JSONTYPE = MediaType.parse("application/zip");
        RequestBody body = null;
        Request request=null;
        Response response = null;
        body = RequestBody.create(JSONTYPE,file);
        String newUrl = mUrl + "/" + ExDataServiceDefine.OnlineUrlTail_Upload;
        String datakeyORErrorMsg=String.format("%s?%s=%s",newUrl,"data", URLEncoder.encode(json, "UTF-8"));
		request = new Request.Builder()
				.url(datakeyORErrorMsg)
				.post(body)
				.build();
		response=okHttpClient.newCall(request).execute();
        if (response!=null) {
        	// Any 200 answer counts as accepted; the body is read only to drain it, and the import
        	// result comes later from the event channel.
        	if(response.code()==200){
        		InputStream is = response.body().byteStream();
        		
        		BufferedReader br = new BufferedReader(new InputStreamReader(is));
        		StringBuilder sb = new StringBuilder();
        		String s = "";
        		while ((s = br.readLine()) != null) 
        			sb.append(s);
        		br.close();
        		is.close();
        		return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
    }
	
	/**
	 * 删除文件夹
	 * @param dir
	 * @return
	 */
	private boolean deleteDir(File dir) {  
	    
	    // Deletes children depth-first and stops at the first failure. It returns the result of
	    // deleting dir itself, which is false for a path that does not exist.
	    if (dir.isDirectory()) {  
	        String[] children = dir.list();  
	        //递归删除目录中的子目录下  
	        for (int i=0; i<children.length; i++) {  
	        	boolean success = deleteDir(new File(dir, children[i]));  
	            if (!success) {  
	                return false;  
	            }  
	        }  
	    }  
	    // 目录此时为空，可以删除  
	    return dir.delete();  
	}
	
	/**
	 * 按指定的附件目录名拷贝FS_DOCUMENT_A中记录的附件
	 */
	private void CreateIncrementAdjunct(ExSqliteDatabaseHelper helper,String fileName,File zdbpath,String zdbName,String parentPath) {
		// Copies the files listed in FS_DOCUMENT_A only, using parentPath as both the source and
		// the destination subfolder: <database folder>/<parentPath>/<path>/<name> goes to
		// <zdbpath>/<parentPath>/<path>/<name>.
		if (helper.tabbleIsExist("FS_DOCUMENT_A")) {
			Cursor cursor = helper.rawQuery("SELECT * FROM FS_DOCUMENT_A");
			StringBuilder sb = new StringBuilder();
			File file = new File(zdbName);
			String parent = file.getParent();
			while (cursor.moveToNext()) {
				sb.delete(0, sb.length());
				//表中的地址关注AdjunctName这个字段 看看处理
				String a_path = cursor.getString(cursor.getColumnIndex("ADJUNCT_PATH"));
				String b_name = cursor.getString(cursor.getColumnIndex("ADJUNCT_NAME"));
				sb.append(parent).append("/"+parentPath+"/").append(a_path).append("/").append(b_name);
				
				File sourceFile = new File(sb.toString());
				
				File destFile = new File(zdbpath.getAbsolutePath() + "/"+parentPath+"/"+a_path+"/"+b_name);
				
				if (sourceFile.exists()) {
					DataServiceUtils.copyfile(sourceFile,destFile, true);
				}
			}
		}
	}

	public void setmUrl(String mUrl) {
		// Needed before the status, diff and upload calls when DownloadRequest has not set it.
		this.mUrl = mUrl;
	}
	
	public void setAttachmentBean(AttachmentBean attachmentBean) {
		this.attachmentBean = attachmentBean;
	}
	public String getIncrementPackageZipPath() {
		// "" after a failed run; the path of the last package zip once a run reaches its zipping
		// step.
		return incrementPackageZipPath;
	}
}
