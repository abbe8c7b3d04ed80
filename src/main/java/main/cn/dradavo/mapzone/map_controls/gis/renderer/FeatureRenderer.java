package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import java.util.List;

/**
 * 要素渲染器：决定要素用什么符号绘制
 */
public abstract class FeatureRenderer {

    /**
     * 渲染所依据的全部取值标签；不依据属性时为 null
     */
    public abstract List<String> getAllValueTags();
}
