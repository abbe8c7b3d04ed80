package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * 功能：loadMap中需用到的接口实例
 */
public interface ITileBusiness {

	/**
	 * 获取瓦片的加载类型
	 *
	 * @param tileUrl
	 *            瓦片地址
	 * @return 瓦片的加载类型
	 */
	int getLoadWebTileType(String tileUrl);
}
