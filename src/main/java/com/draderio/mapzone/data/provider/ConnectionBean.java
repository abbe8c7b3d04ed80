/*
 * Describes one database connection by id, connection string and provider format; createFrom
 * builds it from a configuration DataRow, reducing its s_connectionstr to a file path with %BIN%
 * replaced by binPath.
 */
package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;

import java.util.regex.Matcher;

/**
 * @Description 连接字符串元数据信息
 */
public class ConnectionBean {
    public ConnectionBean(String connectionId, String connectionStr, DataTypes.ProviderFormat providerFormat) {
        this.connectionId = connectionId;
        this.connectionStr = connectionStr;
        this.providerFormat = providerFormat;
    }

    public String connectionId;
    public String connectionStr;
    public DataTypes.ProviderFormat providerFormat;

    public static ConnectionBean createFrom(DataRow rowData, String binPath) {
        String connectionStr = rowData.getValue("s_connectionstr").toString();

        // Keeps the text before the first ';' and then after the first '=', so "Data
        // Source=a.db;Version=3" yields "a.db"; without a ';' indexOf gives -1 and substring
        // throws.
        int indexOfEqual = connectionStr.indexOf(";");
        connectionStr = connectionStr.substring(0, indexOfEqual);
        indexOfEqual = connectionStr.indexOf("=");
        connectionStr = connectionStr.substring(indexOfEqual + 1);
        // %BIN% matches in any case, while the rest of the string and binPath keep their own case.
        // For example, "Data Source=%BIN%/a.db;" gives binPath + "/a.db".
        connectionStr = connectionStr.replaceAll("(?i)%bin%", Matcher.quoteReplacement(binPath));
        // Runs after the substitution, so backslashes coming from binPath are dropped too.
        connectionStr = connectionStr.replace("\\", "");
        // The format is always SQLite, whatever the row holds.
        return new ConnectionBean(rowData.getValue("s_connectionid").toString(), connectionStr, DataTypes.ProviderFormat.SQLite);

    }

    public boolean equal(ConnectionBean bean) {
        return connectionId.equalsIgnoreCase(bean.connectionId)
                && connectionStr.equalsIgnoreCase(bean.connectionStr)
                && providerFormat == bean.providerFormat;
    }
}
