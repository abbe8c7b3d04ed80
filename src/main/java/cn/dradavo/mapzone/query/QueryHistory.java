/*
 * Persists two recent-query lists, fuzzy and advanced, in SharedPreferences, each as one string
 * under its own key in the form ｜oldest｜…｜newest｜. One instance is shared, and setDataName picks
 * the preferences file (the data name, or history_sp when empty); it is the only place
 * mSharePreference is assigned, so it must run before any add, get or clear. Reads return
 * HistoryBean lists newest first, and adds skip exact duplicates and keep at most maxHistorySize
 * entries.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradavo.mapzone.query.field.HistoryBean;

import java.util.ArrayList;

public class QueryHistory {
    private static QueryHistory instance;

    public static QueryHistory getInstance(Context context) {
        // The first Context passed is kept for the life of the instance; later arguments are
        // ignored.
        if (instance == null) {
            instance = new QueryHistory(context);
        }
        return instance;
    }

    private final Context context;

    private QueryHistory(Context context) {
        this.context = context;
    }

    private static final String PRE_SEARCH_HISTORY = "history_sp";
    private SharedPreferences mSharePreference;
    /**
     * A full-width bar, not a regex metacharacter, so split in getHistories treats it literally.
     */
    private static final String SPLIT_CHAR = "｜";
    private static final String SELECT_FUZZY_HISTORY = "fuzzy_history_key";
    private static final String SELECT_ADVANCED_HISTORY = "advanced_history_key";
    private int maxHistorySize = 10;

    public void putString(String key, String value) {
        mSharePreference.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return mSharePreference.getString(key, "");
    }

    private boolean addHistory(String historyKey, String queryStr) {
        String tempHistory = mSharePreference.getString(historyKey, "");
        if (TextUtils.isEmpty(tempHistory)) {
            // The first entry is written wrapped on both sides so every entry sits between two
            // separators.
            putString(historyKey, SPLIT_CHAR + queryStr + SPLIT_CHAR);
            return true;
        }

        // Looking for the entry wrapped in separators makes "ab" not match inside "xab"; an
        // existing entry is neither moved nor added again, and every path returns true.
        if (!tempHistory.contains(SPLIT_CHAR + queryStr + SPLIT_CHAR)) {
            tempHistory = tempHistory + queryStr + SPLIT_CHAR;
            putString(historyKey, tempHistory);

            // With 11 entries after the append, the newest-first list loses index 10, the oldest,
            // and setHistories rewrites the other ten.
            ArrayList<HistoryBean> advavcendHis = getHistories(historyKey);
            if (advavcendHis.size() > maxHistorySize) {
                int size = advavcendHis.size();
                for (int i = size - 1; i >= maxHistorySize; i--) {
                    advavcendHis.remove(i);
                }
                setHistories(historyKey, advavcendHis);
            }
        }
        return true;
    }

    private ArrayList<HistoryBean> getHistories(String historyKey) {
        String tempHistory = mSharePreference.getString(historyKey, "");
        if (tempHistory.isEmpty()) {
            return new ArrayList<HistoryBean>();
        }
        // Drops the outer separators before splitting: "｜a｜b｜" becomes "a｜b", splits to [a, b] and
        // is returned reversed as [b, a].
        tempHistory = tempHistory.substring(1, tempHistory.length() - 1);
        String[] arrStrings = tempHistory.split(SPLIT_CHAR);

        int size = arrStrings.length;
        ArrayList<HistoryBean> arrayList = new ArrayList<HistoryBean>(size);
        for (int i = size - 1, j = 0; j < size; j++) {
            arrayList.add(new HistoryBean(arrStrings[i - j]));
        }
        return arrayList;
    }

    private void clear(String historyKey) {
        putString(historyKey, "");
    }

    private void initHistories(String key) {
    }

    private HistoryBean getLastHistory(String historyKey) {
        // Takes the last element of the newest-first list, the oldest stored entry, or null when
        // empty.
        ArrayList<HistoryBean> arrayList = getHistories(historyKey);
        if (arrayList.size() >= 1)
            return arrayList.get(arrayList.size() - 1);
        else
            return null;
    }

    public boolean addFuzzyHistory(String query) {
        return addHistory(SELECT_FUZZY_HISTORY, query);
    }

    public ArrayList<HistoryBean> getFuzzyHistories() {
        return getHistories(SELECT_FUZZY_HISTORY);
    }

    public void clearFuzzyHistories() {
        clear(SELECT_FUZZY_HISTORY);
    }

    public boolean addAdvancedHistory(String query) {
        return addHistory(SELECT_ADVANCED_HISTORY, query);
    }

    public ArrayList<HistoryBean> getAdavancedHistories() {
        return getHistories(SELECT_ADVANCED_HISTORY);
    }

    public void clearAdavancedHistories() {
        clear(SELECT_ADVANCED_HISTORY);
    }

    // dataName 用来分库存储历史记录
    private String dataName = "";

    public void setDataName(String dataName) {
        this.dataName = dataName;
        String spName = TextUtils.isEmpty(dataName) ? PRE_SEARCH_HISTORY : dataName;
        mSharePreference = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        initHistories(SELECT_FUZZY_HISTORY);
        initHistories(SELECT_ADVANCED_HISTORY);
    }

    public void setAdavancedHistories(ArrayList<HistoryBean> arrayList) {
        setHistories(SELECT_ADVANCED_HISTORY, arrayList);
    }

    private void setHistories(String historyKey, ArrayList<HistoryBean> arrayList) {
        StringBuffer stringBuffer = new StringBuffer();
        // Walks the list backwards, so a newest-first list is stored oldest first, matching the
        // order addHistory appends in; an empty list stores "", which reads back as no entries.
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            HistoryBean historyBean = arrayList.get(i);
            stringBuffer.append(SPLIT_CHAR);
            stringBuffer.append(historyBean.toHistoryStr());
        }
        if (arrayList.size() > 0) {
            stringBuffer.append(SPLIT_CHAR);
        }
        putString(historyKey, stringBuffer.toString());
    }
}
