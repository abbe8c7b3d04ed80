package cn.dradavo.mapzone.fragment.biz;

import main.java.com.mz_map_adjunct.AdjunctBean;

/**
 * Photo-wall marker callbacks, held as one instance in BusinessManager. A later setPhotoWallListen
 * replaces it.
 */
public interface IPhotoWallListen {

    /**
     *  选中一个点
     * @param dataRow
     */
    void selectMarker(AdjunctBean dataRow);

    /**
     * 取消
     * @param dataRow
     */
    void clearSelectMarker(AdjunctBean dataRow);

    /**
     * 修改选中的点
     * @param oldAdjunct
     * @param newDataRow
     */
    void changeSelectMarker(final AdjunctBean oldAdjunct, final AdjunctBean newDataRow);

    /**
     * 执行删除指定 图标框 的附属点位，
     * @param dataRow
     */
    void afterDelete(final AdjunctBean dataRow);
}
