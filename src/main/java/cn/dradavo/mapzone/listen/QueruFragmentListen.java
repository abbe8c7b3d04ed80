package cn.dradavo.mapzone.listen;

/**
 * Told which page the query fragment shows (1 filter, 4 results, 7 closed) and for which table.
 */
public interface QueruFragmentListen {
    void setQueruFragmentCurrentType(int type, String tableName);
}
