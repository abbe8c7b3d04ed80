package main.java.com.mz_map_adjunct;

import java.util.ArrayList;

/**
 * Told by AdjunctManager when adjuncts are added or deleted.
 */
public interface IAdjunctListen {
    void onAddAdjunctListen(AdjunctBean bean);

    void onAddAdjunctsListen(ArrayList<AdjunctBean> beans);

    void onDeleteAdjuncts();
}
