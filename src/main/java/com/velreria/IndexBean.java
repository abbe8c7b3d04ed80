/*
 * Holds two parallel lists, file names and target folder names, matched by index, and moves each
 * named file from a source folder into its target folder. moveAndCopy returns true only when every
 * rename succeeds; if either list is empty, it does nothing and returns true.
 */
package com.velreria;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：升级文件解析bean
 * 
 */
public class IndexBean {
	private List<String> keyList = new ArrayList<String>();
	private List<String> valueList = new ArrayList<String>();

	public List<String> getKeyList() {
		return keyList;
	}

	public List<String> getValueList() {
		return valueList;
	}

	public boolean moveAndCopy(String srcPath, String oldPath) {
		boolean moved = true;
		if (keyList.size() > 0 && valueList.size() > 0) {
			for (int i = 0; i < keyList.size(); i++) {
				try {
					// Example: src "/a", key "x.db", old "/b/", value "v" moves /a/x.db to
					// /b/v/x.db, so oldPath must end with a slash.
					File file = new File(srcPath + '/' + keyList.get(i));
					File newFile = new File(oldPath + valueList.get(i) + "/");
					if (newFile.exists()) {
						// 删除旧文件夹
						newFile.delete();
					}
					/**
					 * 创建新文件夹
					 */
					if (!newFile.exists()) {
						newFile.mkdirs();
					}
					String newNewFile = oldPath + valueList.get(i) + "/"
							+ keyList.get(i);

					File target = new File(newNewFile);
					// Any existing target is deleted first, since File.renameTo can fail when the
					// target already exists.
					target.delete();
					// &= keeps the result false once any rename fails, while the loop still tries
					// the remaining files.
					moved &= file.renameTo(target);

				} catch (Exception e) {
					e.printStackTrace();
					moved = false;
				}
			}
		}
		return moved;
	}
}
