/*
 * Eagerly created singleton that holds the one shared IndicatorModel. IndicatorView reads it when
 * the view is constructed, so the model must be set before any such view is created.
 */
package main.com.mapzone_utils_camera.indicator;

/**
 * 方位数据管理，单例
 */

public class IndicatorManager {

    private static IndicatorManager instance = new IndicatorManager();

    private IndicatorModel indicatorModel;

    private IndicatorManager() {
    }

    public static IndicatorManager getInstance() {
        return instance;
    }

    public IndicatorModel getIndicatorModel() {
        return indicatorModel;
    }

    public void setIndicatorModel(IndicatorModel indicatorModel) {
        this.indicatorModel = indicatorModel;
    }
}
