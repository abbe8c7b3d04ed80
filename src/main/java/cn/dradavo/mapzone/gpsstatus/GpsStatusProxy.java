package cn.dradavo.mapzone.gpsstatus;

/**
 * Holder of the main screen's GNSS status (MainActivity keeps one).
 */
public class GpsStatusProxy {
}
