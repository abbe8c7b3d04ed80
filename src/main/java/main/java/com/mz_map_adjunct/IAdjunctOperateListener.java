package main.java.com.mz_map_adjunct;

import java.util.ArrayList;

/**
 * Result of an adjunct operation that AdjunctManager runs on its worker thread.
 */
public interface IAdjunctOperateListener {
    /**
     * @param count number of adjuncts added
     */
    void onAddFinish(int count);

    /**
     * @param adjuncts adjuncts found
     * @param params   the params given to the search
     */
    void onSearchFinish(ArrayList<AdjunctBean> adjuncts, Object params);
}
