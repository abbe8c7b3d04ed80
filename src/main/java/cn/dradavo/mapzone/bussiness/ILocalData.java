package cn.dradavo.mapzone.bussiness;

/**
 * 本地数据需要实现的接口
 */
public interface ILocalData {

}
