/*
 * Keeps a list of business rows plus an index grouping them by insertion day. dateList records
 * each "yyyy-MM-dd" day in first-seen order, and map holds each day's rows in row order. setRows
 * and addRow both parse insertDate with the pattern "yyyy-MM-dd HH:mm:ss".
 */
package com.zallabex.zmnmodule.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class DataSet {
    ArrayList<BusinessContentBean> rows = new ArrayList<>();
    LinkedHashMap<String,ArrayList<BusinessContentBean>> map = new LinkedHashMap<>();
    List<String> dateList = new ArrayList<>();

    public int size(){
        return null == rows ? 0 : rows.size();
    }

    /**
     * 获取数据项
     * @param i 索引值
     * @return 数据项
     */
    public BusinessContentBean get(int i){
        // An index past the last row returns null instead of throwing.
        if( rows != null && rows.size()-1 >= i){
            return rows.get(i);
        }
        return null;
    }

    public List<BusinessContentBean> getRows() {
        return rows;
    }

    /**
     * rows is replaced, but dateList and map are not cleared. Every day in dateList, including
     * days from earlier calls, has its map entry rebuilt from the new rows only, so a day that is
     * no longer present maps to an empty list. A ParseException stops the work at that row, and
     * later rows and days are left out.
     */
    public void setRows(ArrayList<BusinessContentBean> rows) {
        this.rows = rows;

        try {
            for (BusinessContentBean curr : rows) {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(curr.getInsertDate());
                String d = new SimpleDateFormat("yyyy-MM-dd").format(date);
                if(!dateList.contains(d)){
                    dateList.add(d);
                }
            }
            for (String date : dateList) {
                ArrayList<BusinessContentBean> temp = new ArrayList<>();
                for (BusinessContentBean curr : rows) {
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(curr.getInsertDate());
                    if(date.equals(new SimpleDateFormat("yyyy-MM-dd").format(d))){
                        temp.add(curr);
                    }
                }
                map.put(date,temp);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    public LinkedHashMap<String, ArrayList<BusinessContentBean>> getMap() {
        return map;
    }

    /**
     * 添加一个数据
     *
     * @param row 数据
     */
    public void addRow(BusinessContentBean row) {
        // The row always goes into rows, even when its date fails to parse. Any exception is
        // swallowed, and the row is then left out of dateList and map.
        rows.add(row);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(row.getInsertDate());
            String d = new SimpleDateFormat("yyyy-MM-dd").format(date);
            if(!dateList.contains(d)){
                dateList.add(d);
            }
            if(map.containsKey(d)){
                map.get(d).add(row);
            }else{
                ArrayList<BusinessContentBean> temp = new ArrayList<>();
                temp.add(row);
                map.put(d,temp);
            }
        } catch (Exception e) {

        }
    }

    public List<String> getDateList() {
        return dateList;
    }
}
