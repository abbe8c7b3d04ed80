/*
 * Keeps one shared registry that hands out a TextHistory for each lower-cased name, backed by the
 * file "<name>_input_history.cfg" in historyDir, and forwards get, save, remove and clear calls to
 * it. The path and the default limits are taken when a name is first looked up and are cached with
 * that history. historyDir therefore needs to be set before first use, and later limit changes
 * affect only new names. Setting either directory also starts a migration that copies files from
 * the old directory into an empty new one.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文本输入历史记录管理
 */
public class TextHistoryManager {
	/**
	 * Created eagerly, so getInstance always returns this same object.
	 */
	private static final TextHistoryManager instance = new TextHistoryManager();
	/** 版本控制文件 */
	private String configName = "history_version.cfg";
	/** 最大保存的记录数 */
	private int maxRecordCount = 30;
	/** 最大显示的记录数 */
	private int displayRecordCount = 20;
	/** 记录保存的路径 */
	private String historyDir ;
	private String oldHistoryDir ;
	/** 缓存记录的Map<name, History> */
	private HashMap<String, IHistory> historyMap = new HashMap<String, IHistory>();

	private TextHistoryManager() {
	};

	public static TextHistoryManager getInstance() {
		return instance;
	}
	
	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	public void setMaxRecordCount(int maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}

	public int getDisplayRecordCount() {
		return displayRecordCount;
	}

	public void setDisplayRecordCount(int displayRecordCount) {
		this.displayRecordCount = displayRecordCount;
	}

	public String getHistoryDir() {
		return historyDir;
	}

	public void setHistoryDir(String historyDir) {
		File temp = new File(historyDir);
		if(!temp.exists()){
			temp.mkdirs();
		}
		// Stored as an absolute path with a trailing separator, so getHistoryPath and copyFile can
		// append file names directly.
		this.historyDir = temp.getAbsolutePath() + File.separator;
		copyOldHistory();
	}

	public void setOldHistoryDir(String oldHistoryDir) {
        String nameStringTemp = oldHistoryDir;
        // A separator is appended unless the path ends with a backslash or is the root "/". For
        // example, "/data/old" becomes "/data/old/".
        if (!oldHistoryDir.endsWith("\\") && !oldHistoryDir.equals("/")) {
            nameStringTemp += File.separator;
        }
		this.oldHistoryDir = nameStringTemp;
		copyOldHistory();
	}
	
	/**
	 * 迁移旧版本记录文件
	 */
	private void copyOldHistory(){
		// Runs only once both directories are known, so the two setters can be called in either
		// order.
		if(TextUtils.isEmpty(oldHistoryDir) || TextUtils.isEmpty(historyDir)){
			return ;
		}
		File file = new File(historyDir);
		// Any entry already in the new directory skips the whole copy.
		if(file.exists()){
			if(file.list().length > 0){
				return;
			}
		}
		file = new File(oldHistoryDir);
		if(!file.exists()){
			return;
		}
		// Each entry of the old directory that is not already in the new one is copied by name.
		for(File child : file.listFiles()){
			String fileName = child.getName();
			file = new File(historyDir,fileName);
			if(!file.exists()){
				copyFile(child,historyDir);
			}
		}
		
	}

	/**
	 * 获取缓存的记录
	 * 
	 * @return 历史记录
	 */
	public ArrayList<String> getRecords(String name) {
		return getHistory(name).getRecords();
	}

	/**
	 * 保存一条历史记录
	 * 
	 * @param name
	 *            缓存记录的标签名称
	 * @param input
	 *            输入的最新记录
	 * @return 保存结果<br>
	 *         如果保存成功返回true，如果保存失败返回false
	 */
	public boolean saveHistoryRecord(String name, String input) {
		// Empty or null input is rejected before any history is looked up or created for the name.
		if(TextUtils.isEmpty(input)){//原则上算法输入不应该为空
			return false;
		}
		IHistory history = getHistory(name);
		return history.saveRecord(input);
	}

	/**
	 * 根据历史记录name删除一条历史记录
	 * 
	 * @param name
	 *            缓存记录的标签名称
	 * @param index
	 *            需要删除的历史记录所在顺序
	 * @return 被删除的记录，索引越界时返回null
	 */
	public String removeHistoryRecord(String name, int index) {
		IHistory history = getHistory(name);
		return history.removeRecord(index);
	}

	public String removeHistoryRecord(String name, String str) {
		IHistory history = getHistory(name);
		return history.removeRecord(str);
	}

	public boolean clearHistory(String name) {
		return getHistory(name).clear();
	}
	
	/**
	 * 根据name获取记录控制类;不同的条件查询有不同的name，作为历史记录缓存标记
	 * @param name
	 * @return IHistory
	 */
	private IHistory getHistory(String name){
		//为兼容低版本的TextView记录路径，原来命名记录路径时用的字段名转小写保存，统一记录名称的大小写
		name = name.toLowerCase();
		IHistory history = historyMap.containsKey(name) ? historyMap.get(name) : null;
		if (history == null) {
			String path = getHistoryPath(name);
			history = new TextHistory(name, path, maxRecordCount,
					displayRecordCount);
			historyMap.put(name, history);
		}
		return history;
	}
	
	/** 
	 * 根据name获取历史文件路径
	 * @param name
	 * @return 历史文件路径
	 */
	private String getHistoryPath(String name){
		// historyDir already ends with a separator, so the name is appended directly.
		String path = historyDir + name + "_input_history.cfg";
		return path;
	}

	/**
	 * 是否存在历史记录
	 * @return 有记录返回true
	 */
	public boolean hasHistory(String name){
		// Looking the name up creates and caches a history even when none exists yet. size()
		// counts only the displayed records.
		IHistory textHistory = getHistory(name.toLowerCase());
		return textHistory != null && textHistory.size() > 0;
	}

	public interface IHistory {
		public ArrayList<String> getRecords();

		public boolean saveRecord(String record);

		public String removeRecord(int index);
		
		public String removeRecord(String str);

		public boolean clear();

		public int size();

	}

	/**
	 * 文件拷贝
	 * @param file 源文件
	 * @param path 目标目录
	 * @return 拷贝是否成功
	 */
	public  boolean copyFile(File file,String path){
		
		if(file != null && path != null){
			// The target is path plus the source name, so path must end with a separator, as
			// historyDir does.
			File file_copy = new File(path + file.getName());
			if(file_copy.exists()){
				file_copy.delete();
			}
			try {
				file_copy.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileChannel srcFileChannel = null;
			FileChannel dstFileChannel = null;
			try {
				srcFileChannel = new FileInputStream(file).getChannel();
				dstFileChannel = new FileOutputStream(file_copy).getChannel();
				// Copies the whole source, from position 0 for its full size, into the freshly
				// created target.
				srcFileChannel.transferTo(0,srcFileChannel.size(),dstFileChannel);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			try {
				srcFileChannel.close();
				dstFileChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns true once the transfer has finished, even if closing a channel threw.
			return true;
		}
		return false;
	
	}
	
}
