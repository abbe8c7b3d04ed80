package cn.dradavo.mapzone.zq;

/**
 * Base of the region (administrative division) helpers.
 */
public class ZQConstance {
}
