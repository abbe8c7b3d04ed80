/*
 * Stores one named list of text inputs, newest first, in a text file whose first line is a header
 * "size,maxCount,dispCount,version" and whose other lines are one record each. The constructor
 * reads only the header limits. The first getRecords loads the records, and after that the
 * in-memory list is used and every change rewrites the whole file through save. maxCount caps how
 * many records are stored and dispCount caps how many getRecords and size report. The constructor
 * and setters keep dispCount no larger than maxCount.
 */
package com.draderio.mapzone.uniform.panel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 文本输入历史记录，保存在本地文件中
 */
public class TextHistory implements TextHistoryManager.IHistory {

	private String name;
	private String path;
	private int versions = 1;
	private int maxCount = 30;
	private int dispCount = 20;
	/** 历史记录数据 */
	private ArrayList<String> records = new ArrayList<String>();
	/** 是否已经加载记录到list中 */
	private boolean isLoadData = false;
	/** 算法历史版本 */
	public static final int DEFAULT_VERSIONS_NUMBER = 2;

	public TextHistory(String name, String path, int maxCount,
			int displayRecordCount) {
		this.name = name;
		this.path = path;
		this.maxCount = maxCount;
		this.dispCount = displayRecordCount;
		// The stored limit is raised to the display limit: maxCount 10 with display 20 leaves both
		// at 20.
		if (this.dispCount > this.maxCount) {
			this.maxCount = displayRecordCount;
		}
		// Reads only the header, so limits saved in an existing file replace the ones passed in
		// here.
		init(false);
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		this.dispCount = Math.min(this.maxCount, this.dispCount);
    	//当前records大于最大缓存数量，则取records的前maxCount个值
        getRecords();
        if(records.size() > maxCount){
        	records = setListSize(records, maxCount);
        }
	}
	
    /**
     * 将List中数据裁剪到指定数量
     * @param oldList
     * @param maxSize
     * @return 裁剪后的List
     */
    private ArrayList<String> setListSize(ArrayList<String> oldList, int maxSize){
        ArrayList<String> resultList = null;
        int oldSize = oldList.size();
        // Each branch builds a new list, so callers of getRecords can change the result without
        // touching records. When trimming, the first entries, which are the newest, are kept: 25
        // entries cut to 20 keeps indexes 0 to 19.
        if(oldSize == 0){
            resultList = new ArrayList<String>();
        }else if(oldSize > maxSize){
            String[] oldArray = new String[oldList.size()];
            oldList.toArray(oldArray);
            String[] newArray = new String[maxSize];
            //将oldArray数组的前maxSize个数据复制到newArray数组中
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(oldArray.length, maxSize));
            resultList = new ArrayList<String>(Arrays.asList(newArray));
        }else{
            resultList = (ArrayList<String>) oldList.clone();
        }
        return resultList;
    }

	public int getDispCount() {
		return dispCount;
	}

	public void setDispCount(int dispCount) {
		this.dispCount = dispCount;
		// Raising the display count also lifts the stored limit: dispCount 40 with maxCount 30
		// leaves both at 40.
		maxCount = Math.max(dispCount, maxCount);
	}

	private void init(boolean loadRecords) {
		File file = new File(path);
		File pFile = file.getParentFile();
		// The parent directory is made even when the file is missing, so a later save can create
		// the file there.
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		if (!file.exists()) {
			return;
		}
		BufferedReader bufferedReader = null;
		ArrayList<String> tempRecords = new ArrayList<String>();
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			String line = null;
			line = bufferedReader.readLine();
			if (line != null) {
				// Field 0, the record count, is not read. Fields 1 and 2 go through Double so a
				// value like "30.0" also parses. Field 3, the version, is read only when the
				// header has it.
				String[] values = line.split(",");
				maxCount = Double.valueOf(values[1]).intValue();
				dispCount = Double.valueOf(values[2]).intValue();
				//读取版本信息
				if(values.length > 3){
					versions = Integer.valueOf(values[3]);
				}
			}
			// The remaining lines are taken as records in file order, which save writes newest
			// first.
			while ((line = bufferedReader.readLine()) != null) {
				tempRecords.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With loadRecords false only the header limits are applied, and records and isLoadData
		// stay as they were.
		if(loadRecords){
			records = tempRecords;
			isLoadData = true;
		}
	}

	@Override
	public ArrayList<String> getRecords() {
		if (!isLoadData) {
			init(true);
		}
		// Returns a copy of at most dispCount newest records.
		return setListSize(records, dispCount);
	}

	@Override
	public boolean saveRecord(String record) {
		boolean canAddNew = true;
		// 查找是否已存在该记录了
		String input = record;
		// getRecords also loads the file before records is touched. The duplicate check sees
		// every stored entry.
		getRecords();
		if (records.contains(input)) {
			records.remove(input);
		}
		// 当等于或超过最大记录数时，在保存记录前清除历史记录
		while (records.size() >= maxCount) {
			records.remove(records.size() - 1);
		}
		records.add(0, input);
		// 保存到本地历史记录文件中
		save();
		// canAddNew is never changed, so this returns true.
		return canAddNew;
	}

	@Override
	public String removeRecord(int index) {
		// size() counts at most dispCount records, so an index past the displayed range returns
		// null even when that many records are stored.
		if (index >= size()) {
			return null;
		}
		String record = records.remove(index);
		// 保存到本地历史记录文件中
		save();
		return record;
	}
	@Override
	public String removeRecord(String str) {
		String record = null;
		// The loop bound is the displayed count and only the first match is removed; the file is
		// rewritten only when something was removed.
		for(int i = 0,length = size(); i < length; i++){
			if(records.get(i).equals(str)){
				record = records.remove(i);
				save();
				break;
			}
		}
		return record;
	}

	@Override
	public boolean clear() {
		boolean result = false;
		// isLoadData stays as it is, so an emptied list is not reloaded. The result is true only
		// when a file existed and was deleted.
		records.clear();
		// 清除文件记录
		File file = new File(path);
		if (file.isFile() && file.exists()) {
			result = file.delete();
		}
		return result;
	}

	private void save() {
		// Saving an empty list deletes the file rather than writing a header on its own.
		if (size() <= 0) {
			clear();
		} else {
			StringBuilder stringRecord = new StringBuilder();
			stringRecord.append("");
			// The header carries DEFAULT_VERSIONS_NUMBER, not the versions value read from the
			// file.
			stringRecord
					.append(Integer.toString(size())
							+ ","
							+ Integer.toString(maxCount)
							+ ","
							+ Integer.toString(dispCount)
							+","
							+ Integer.toString(DEFAULT_VERSIONS_NUMBER));
			for (String string : records) {
				stringRecord.append(System.getProperty("line.separator"));
				stringRecord.append(string);
			}
			File file = new File(path);
			PrintWriter pw = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// Opened without append, so the file is replaced by the header and the current
				// records.
				pw = new PrintWriter(new FileOutputStream(file, false));
				pw.write(stringRecord.toString().toCharArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != pw) {
					pw.flush();
					pw.close();
				}
			}
		}
	}

	@Override
	public int size() {
		// Goes through getRecords, so it loads the file on demand and counts the trimmed view.
		return getRecords().size();
	}
}
