/*
 * Reads a settings XML stream into a list of strings placed by setting, and extracts an XML
 * document stored in a SQLite table into a file. parse walks the document with a pull parser, and
 * for each recognised element it steps to the text and inserts it at a fixed index, from
 * showStatus at 0 to APPONLINEAUTOMATIONUPDATE at 12. copyMzmapToZmp opens the database at its
 * first argument, reads the first row of the mzmap column and writes that text to the file at its
 * second argument. It returns whether the write succeeded.
 */
package cn.dradavo.mapzone.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Xml;

import com.calvira.dradavo.utils.MZLog;
import com.tornelor.utils.ExSqliteDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils
{
    public ArrayList<String> parse(InputStream is) throws Exception
    {
        // The list stays null until START_DOCUMENT arrives, which the pull parser reports first,
        // so it exists before any element is handled.
        ArrayList<String> arrayList = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    arrayList = new ArrayList<String>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("map"))
                    {
                        // map and config only hold the settings: the loop's own next() steps onto them
                    } else if (parser.getName().equals("config"))
                    {
                    } else if (parser.getName().equals("showStatus"))
                    {
                        // This next() moves onto the element's text so getText can return it, and
                        // the loop's own next() then lands on the closing tag.
                        eventType = parser.next();
                        // add(index, value) needs the list to already hold index elements, so
                        // these elements must arrive in this order, each once. E.g. CompassColor
                        // before showStatus, or a missing showStatus, makes add(1, value) throw
                        // IndexOutOfBoundsException. An element with no text yields its END_TAG
                        // here, whose getText is null.
                        arrayList.add(0, parser.getText());
                    } else if (parser.getName().equals("CompassColor"))
                    {
                        eventType = parser.next();
                        arrayList.add(1, parser.getText());
                    } else if (parser.getName().equals("CompassBackGroundColor"))
                    {
                        eventType = parser.next();
                        arrayList.add(2, parser.getText());
                    } else if (parser.getName().equals("transparentStatus"))
                    {
                        eventType = parser.next();
                        arrayList.add(3, parser.getText());
                    } else if (parser.getName().equals("debugshowStatus"))
                    {
                        eventType = parser.next();
                        arrayList.add(4, parser.getText());
                    } else if (parser.getName().equals("trackFrequency"))
                    {
                        eventType = parser.next();
                        arrayList.add(5, parser.getText());
                    } else if (parser.getName().equals("trackStepDistance"))
                    {
                        eventType = parser.next();
                        arrayList.add(6, parser.getText());
                    } else if (parser.getName().equals("TrackLineWidth"))
                    {
                        eventType = parser.next();
                        arrayList.add(7, parser.getText());
                    } else if (parser.getName().equals("TrackCurrentColor"))
                    {
                        eventType = parser.next();
                        arrayList.add(8, parser.getText());
                    } else if (parser.getName().equals("TrackHistoryColor"))
                    {
                        eventType = parser.next();
                        arrayList.add(9, parser.getText());
                    } else if (parser.getName().equals("OnLineTileIsUseCache"))
                    {
                        eventType = parser.next();
                        arrayList.add(10, parser.getText());
                    } else if (parser.getName().equals("OnLineTileUploadIsOnlyWIFI"))
                    {
                        eventType = parser.next();
                        arrayList.add(11, parser.getText());
                    } else if (parser.getName().equals("APPONLINEAUTOMATIONUPDATE"))
                    {
                        eventType = parser.next();
                        arrayList.add(12, parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("config"))
                    {
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Holds one entry per recognised element found, in document order of insertion, which is
        // 13 when each appears once.
        return arrayList;
    }

    public static boolean copyMzmapToZmp(String inputzmpPath, String outputMzmapPath)
    {
        MZLog.MZStabilityLog("zmpPath = " + inputzmpPath + " , mzPath = " + outputMzmapPath);
        ExSqliteDatabaseHelper helper = new ExSqliteDatabaseHelper(inputzmpPath);
        // Without TB_SYS_MZMAP the helper is closed and false is returned before any file is
        // touched.
        boolean isExist = helper.tabbleIsExist("TB_SYS_MZMAP");
        if (isExist == false)
        {
            helper.close();
            return false;
        }

        boolean isSucces = false;
        Cursor cursor = helper.rawQuery(
                "SELECT [mzmap] FROM [TB_SYS_MZMAP];");
        // Only the first row is read; with no rows, or with null or empty text, nothing is written
        // and the result stays false.
        if (cursor.moveToNext())
        {
            String xmlData = cursor.getString(0);
            if (!TextUtils.isEmpty(xmlData))
            {
                FileOutputStream out = null;
                try
                {
                    File mzmapFile = new File(outputMzmapPath);
                    if (!mzmapFile.exists())
                    {
                        mzmapFile.createNewFile();
                    }
                    // FileOutputStream truncates the file, so an existing output file is
                    // overwritten.
                    out = new FileOutputStream(outputMzmapPath);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    out.write(xmlData.getBytes());
                    out.flush();
                    // This is set only after the write and flush succeed, so an IOException while
                    // creating or writing leaves it false.
                    isSucces = true;
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    // Close failures are only logged and do not change the returned result.
                    try
                    {
                        if (out != null)
                        {
                            out.close();
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Both the cursor and the helper are closed here whether or not a file was written.
        cursor.close();
        helper.close();
        return isSucces;
    }
}
