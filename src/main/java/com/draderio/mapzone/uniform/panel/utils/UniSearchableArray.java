/*
 * Loads a GBK-encoded comma-separated file into memory. The first line gives the column names,
 * mapped both ways to their indexes, and each later line becomes a String[] row. Queries return
 * the first row whose given column equals a value.
 */
package com.draderio.mapzone.uniform.panel.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UniSearchableArray {
	
	public Map<Integer,String> index2NameMap = new HashMap();
	public Map<String,Integer> name2indexMap = new HashMap();
	public ArrayList<String[]> arrayContent = new ArrayList();
	
	/**
	 * Holds the title line of the file loaded into this instance.
	 */
	private String titleLine;         //标题栏字串
	
	public static UniSearchableArray createFromCSV(String path){
		UniSearchableArray usa = new UniSearchableArray();
		
		//read file
		try{
			// Any exception is printed and the partly filled instance is returned, so a missing
			// file gives an empty instance with a null title line.
			InputStreamReader in = new InputStreamReader(new FileInputStream(path),"GBK");
			BufferedReader br = new BufferedReader(in); 
			int i = 0;
			while(true){
				String l = br.readLine();
				if(l == null)
					break;
				
				if(i == 0){//index 0 is title column
					
					// split drops trailing empty fields, so "a,b,," gives two columns, and rows
					// can be shorter than the title.
					String[] sp = l.split(",");
					usa.titleLine = l;
					for(int k = 0; k < sp.length; k ++){
						usa.index2NameMap.put(k, sp[k]);
						// When a column name repeats, the later index wins in name2indexMap.
						usa.name2indexMap.put(sp[k], k);
					}
					
				}else{
					String[] sp = l.split(",");
					usa.arrayContent.add(sp);
				}
				
				i += 1;
			}
			in.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}	
		
		return usa;
	}
	
	public String getFieldName(int index){
		return index2NameMap.get(index);
	}
	
	public int getFieldIndex(String fieldName){
		int index = -1;
		
		try{
			// An unknown name makes the null lookup fail on unboxing; that is caught and -1 is
			// returned.
			index = name2indexMap.get(fieldName);
		}catch(Exception e){
			e.printStackTrace();
		}
		return index;
	}
	
	public String getValue(int lineNumber,int columnNumber){
		return arrayContent.get(lineNumber)[columnNumber];
	}
	

	public String[] query(int keyColumnIndex,String keyValue){
		for(int i = 0; i < arrayContent.size(); i ++){
			String[] l = arrayContent.get(i);
			// Linear scan that returns the first matching row, or null after the last row.
			if(keyValue.equals(l[keyColumnIndex])){
				return l;
			}
		}
		
		return null;
	}
	
	public String[] query(String columnName,String keyValue){
		// An unknown column name throws here and is not caught.
		return query((name2indexMap.get(columnName)).intValue(),keyValue);
	}
	
	public int getCount(){
		return arrayContent.size();
	}
	
	public String getTitleLine(){
		return titleLine;
	}
	
}
