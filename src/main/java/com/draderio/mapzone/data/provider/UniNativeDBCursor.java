/*
 * Wraps a native query result held as a long handle, where 0 means closed or never opened. Callers
 * advance with moveToNext, read the current row as strings by zero-based column index, and call
 * close to free the native result. close is safe to repeat.
 */
package com.draderio.mapzone.data.provider;

public class UniNativeDBCursor {
	private long nativeHandle = 0;
	
	/**
	 * 初始化
	 * @param nativeHandler
	 */
	public UniNativeDBCursor(long nativeHandler) {
		this.nativeHandle = nativeHandler;
	}
	/**
	 * 关闭连接
	 * 
	 * 注意close的时机
	 */
	public void close() {
		if (nativeHandle != 0) {
			native_cursor_close(nativeHandle);
			nativeHandle = 0;
		}
	}
	
	/**
	 * 是否已关闭
	 * @return
	 */
	public boolean isClosed() {
		return nativeHandle==0;
	}
	
	/**
	 * 获取字段数量
	 * @return
	 */
	public int getColumnCount() {
		int count = native_cursor_getColumnCount(nativeHandle);
		return count;
	}
	/**
	 * 获取所有字段
	 * @return
	 */
	public String[] getColumnNames() {
		// Asks for each index from 0 to getColumnCount()-1 in turn, so the array order matches the
		// column order.
		int count = getColumnCount();
		String[] fields = new String[count];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = getColumnName(i);
		}
		
		return fields;
	}
	
	/**
	 * 移动到下一行
	 * @return
	 */
	public boolean moveToNext() {
		int code = native_cursor_moveToNext(nativeHandle);
		// Only native code 100 counts as a new row. Every other code, whether end of rows or an
		// error, returns false and ends a read loop.
		if (code==100) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取当前行某列的值,索引从零开始
	 * @param col
	 * @return
	 */
	public String getValue(int col) {
		return native_cursor_getValue(nativeHandle, col);
	}
	
	/**
	 * 根据字段索引获取字段名,索引从零开始
	 * @param col
	 * @return
	 */
	public String getColumnName(int col) {
		return native_cursor_getColumnName(nativeHandle, col);
	}
	
	private native void native_cursor_close(long nativeHandle);
	private native int native_cursor_getColumnCount(long nativeHandle);
	private native String native_cursor_getColumnName(long nativeHandle,int col);	
	private native String native_cursor_getValue(long nativeHandle,int col);	
	private native int native_cursor_moveToNext(long nativeHandle);	
	

}
