package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps LabelDrawable objects in insertion order, with access by position.
 */
public class LabelDrawablesCache {
    
    private List<LabelDrawable> labelDrawables = new ArrayList<LabelDrawable>();
    
    public void add(LabelDrawable labelDrawable){
        labelDrawables.add(labelDrawable);
    }
    
    public int getSize(){
        return labelDrawables.size();
    }
    
    public LabelDrawable get(final int index){
        // Unlike GeometryDrawablesCache.get, an out-of-range index here throws
        // IndexOutOfBoundsException instead of returning null.
        return labelDrawables.get(index);
    }
    
    public void clear(){
        labelDrawables.clear();
    }

}
