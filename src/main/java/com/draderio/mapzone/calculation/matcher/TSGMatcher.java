/*
 * Loads the pipe-delimited SG-TS.csv from a given directory into an in-memory list, then maps a
 * code to its group ID. The constructor does all the file reading, and GetTSGroupID only scans the
 * list it filled, so every lookup is a linear pass.
 */
package com.draderio.mapzone.calculation.matcher;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jxl.read.biff.BiffException;

/**
 * 读取 SG-TS.csv，按编码查找组ID
 */
public class TSGMatcher
{

    /**
     * Filled only by the constructor and kept in file order, which decides which row wins when
     * codes repeat.
     */
    private List<SGTSBase> sgtsBases=new ArrayList<>();

    /**
     * Returns the SG_ID of the first row whose CODE equals tsid, or an empty string when tsid is
     * null or empty or nothing matches.
     */
    public String GetTSGroupID(String tsid)
    {
        if(TextUtils.isEmpty(tsid))
        {
            return "";
        }
        for (SGTSBase sgb : sgtsBases)
        {
            if(!TextUtils.isEmpty(sgb.CODE))
            {
                if(sgb.CODE.equals(tsid))
                {
                    return sgb.SG_ID;
                }
            }
        }
        return "";
    }

    public TSGMatcher(File databaseDir) throws IOException, BiffException
    {
        File sgts_file=new File(databaseDir.getAbsolutePath()+"/SG-TS.csv");
        InputStreamReader rreader=new InputStreamReader(new FileInputStream(sgts_file), "UTF-8");
        BufferedReader reader=new BufferedReader(rreader);
        try
        {
        String line;
        int rowindex=0;
        while ((line=reader.readLine())!=null)
        {
            // 第一行为表头
            if(rowindex!=0)
            {
                // split drops trailing empty fields, so a row needs a non-empty fifth field for
                // index 4 to exist; columns 0 and 3 are never read.
                String[] datas=line.split("\\|");

                SGTSBase sgt=new SGTSBase();
                sgt.SG_ID=datas[1];
                sgt.TS_ID=datas[2];
                sgt.CODE=datas[4];
                sgtsBases.add(sgt);
            }
            rowindex++;
        }
        }
        finally
        {
            reader.close();
            rreader.close();
        }
    }

    class SGTSBase{
        public String TS_ID;
        public String SG_ID;
        public String CODE;
    }
}
