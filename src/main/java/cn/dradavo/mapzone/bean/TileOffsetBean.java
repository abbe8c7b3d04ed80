package cn.dradavo.mapzone.bean;

/**
 * Offset of an image layer of a project (read from the project's offset file).
 */
public class TileOffsetBean {
    private String layerName;
    private double offsetX;
    private double offsetY;

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }
}
