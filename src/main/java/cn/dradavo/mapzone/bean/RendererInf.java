package cn.dradavo.mapzone.bean;

/**
 * The renderer kept with a data class (DataClassBean).
 */
public class RendererInf {
}
