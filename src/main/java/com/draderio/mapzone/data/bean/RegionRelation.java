/*
 * Describes how the region layers of one domain are stacked, with top and bottom level bounds and
 * the list of RegionLayerBean layers. getLayerBeanByLevel looks up a layer by its level number.
 * sortRegionLayerList first stamps the chosen sort rule onto every bean, then orders the held list
 * with the beans' own compareTo, and reverses it for bottom-to-top. Sorting reorders the stored
 * list in place, so anything holding getRegionLayerBeans sees the new order. copyRegionLayers
 * makes a new list that holds the same bean objects.
 */
package com.draderio.mapzone.data.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 区域层级关系实体类
 *
 */
public class RegionRelation {

    /**
     * 区域层级对应域名称
     */
    private String domainName ;

    /**
     * 对应最高层级
     */
    private int topLevel = -1;

    /**
     * 对应最低层级
     */
    private int bottomLevel = -1;

    /**
     * 区域层级列表
     */
    private List<RegionLayerBean> regionLayerBeans ;

    /**
     * 从最顶层到底层
     */
    public static final int SORT_TOP_TO_BOTTOM_LEVEL = 1 ;

    /**
     * 从最低层到顶层
     */
    public static final int SORT_BOTTOM_TO_TOP_LEVEL = 2;

    /**
     * 默认
     */
    public RegionRelation() { }

    /**
     * The list reference is stored as given, so later sorting reorders the caller's list too.
     */
    public RegionRelation(String domainName,
                          int topLevel ,
                          int bottomLevel  ,
                          List<RegionLayerBean> regionLayerBeans) {
        this.domainName = domainName ;
        this.topLevel = topLevel ;
        this.bottomLevel = bottomLevel ;
        this.regionLayerBeans = regionLayerBeans ;
    }

    /**
     * 获取区域层级对应域名称
     * @return /
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * 设置 区域层级对应域名称
     * @param domainName /
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * 获取最高层
     * @return /
     */
    public int getTopLevel() {
        return topLevel;
    }

    /**
     * 设置最高层
     * @param topLevel /
     */
    public void setTopLevel(int topLevel) {
        this.topLevel = topLevel;
    }

    /**
     * 获取最低层
     * @return /
     */
    public int getBottomLevel() {
        return bottomLevel;
    }

    /**
     * 设置最低层
     * @param bottomLevel /
     */
    public void setBottomLevel(int bottomLevel) {
        this.bottomLevel = bottomLevel;
    }

    /**
     * 获取区域层级列表
     * @return /
     */
    public List<RegionLayerBean> getRegionLayerBeans() {
        return regionLayerBeans;
    }

    /**
     * 设置区域层级列表
     * @param regionLayerBeans /
     */
    public void setRegionLayerBeans(List<RegionLayerBean> regionLayerBeans) {
        this.regionLayerBeans = regionLayerBeans;
    }

    /**
     * 根据层级获取层级对象
     * @param layerLevel 层级
     * @return 未找到时返回null
     */
    public RegionLayerBean getLayerBeanByLevel(int layerLevel){
        // A missing or empty layer list gives null, the same result as a level that is not found.
        if(regionLayerBeans == null || regionLayerBeans.isEmpty()){
            return null ;
        }
        for(RegionLayerBean layerBean : regionLayerBeans){
            // The linear scan returns the first bean with a matching level, so later beans with
            // the same level can never be returned.
            if(layerBean.getLevel() == layerLevel){
                return layerBean ;
            }
        }
        return null ;
    }

    /**
     * 排序区域层级列表
     * @param sortRule 排序规则 1 从最顶层到底层 ；2 从最低层到顶层
     * @return 列表为空时返回null
     */
    public List<RegionLayerBean> sortRegionLayerList(int sortRule){
        if(regionLayerBeans == null || regionLayerBeans.isEmpty()){
            return null ;
        }
        // The rule is set on every bean before sorting; Collections.sort then relies entirely on
        // RegionLayerBean's compareTo for the order.
        regionLayerBeans = setSortRule(regionLayerBeans , sortRule) ;
        // The sort works in place on the held list, and that same list object is what gets
        // returned.
        Collections.sort(regionLayerBeans);
        // Only rule 2 reverses the list; rule 1 and any other value keep the order compareTo
        // produced.
        if(sortRule == RegionRelation.SORT_BOTTOM_TO_TOP_LEVEL){
            Collections.reverse(regionLayerBeans);
        }
        return regionLayerBeans ;
    }

    /**
     * 设置排序规则
     */
    private List<RegionLayerBean> setSortRule(List<RegionLayerBean> regionLayers ,int sortRule){
        if(regionLayers == null || regionLayers.isEmpty()){
            return null ;
        }
        for(RegionLayerBean regionLayerBean : regionLayers){
            regionLayerBean.setSortRule(sortRule);
        }
        return regionLayers ;
    }

    /**
     * 复制区域层级列表
     * @param source /
     * @return /
     */
    public List<RegionLayerBean> copyRegionLayers(List<RegionLayerBean> source ){
        // An empty source gives null, not an empty list.
        if(source.isEmpty()){
            return null ;
        }

        // Collections.copy needs the destination to be at least as long as the source, so dest is
        // pre-filled with source.size() null slots. Those slots are then overwritten with the same
        // bean references, making this a shallow copy.
        List<RegionLayerBean> dest = new ArrayList<RegionLayerBean>(Arrays.asList(new RegionLayerBean[source.size()]));
        Collections.copy(dest, source);
        return dest;
    }
}
