/*
 * Wraps one record from a zdb feature store and exposes its id, string field values and geometry
 * through IFeature. It keeps the feature class so it knows which coordinate system to store
 * geometry in. The geometry is converted from the native form on first request and then cached,
 * and setGeometry replaces both the native geometry and that cache. With no underlying feature,
 * the getters return null and setValueString does nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.spatialdatabase.mzFeature;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

/**
 * zdb数据里边记录的信息表达。
 * <p>
 * 可以获取图形，属性。
 */
public class ZDBFeature implements IFeature {
    private IGeometry geometry = null;
    private mzFeature m_mzFeature = null;
    private IFeatureClass featureClass;

    public ZDBFeature(IFeatureClass pFeatureClass, mzFeature mzfeature) {
        this.featureClass = pFeatureClass;
        this.m_mzFeature = mzfeature;
    }

    /**
     * 获取图形信息
     */
    public IGeometry getGeometry() {
        // This is the value cached by an earlier get or setGeometry, so changes made directly on
        // the internal feature afterwards are not seen.
        if (geometry != null) {
            return geometry;
        }
        if (m_mzFeature == null) {
            return null;
        } else {
            geometry = GeometryUtils.mzGeometry2IGeometry(m_mzFeature.GetGeometry());
            return geometry;
        }
    }

    @Override
    public String getValueString(String fieldName) {
        if (m_mzFeature == null) {
            return null;
        }
        return m_mzFeature.GetValueString(fieldName);
    }

    public void setValueString(String fieldName, String value) {
        if (m_mzFeature == null) {
            return;
        }
        m_mzFeature.SetValueString(fieldName, value);
    }

    @Override
    public String getId() {
        if (m_mzFeature == null) {
            return null;
        }
        // The native numeric id is returned as text, so 42 gives "42".
        return String.valueOf(m_mzFeature.GetID());
    }

    public void setGeometry(IGeometry g) {
        CoordinateSystem gcs = g.getCoordinateSystem();
        CoordinateSystem fcs = featureClass.getCoordinateSystem();
        // 图形坐标系与要素类不同时先转换到要素类坐标系
        if (gcs != fcs) {
            // The coordinate systems are compared by reference, so equal but distinct instances
            // still go through the transformer.
            CoordinateSystem.getTransformer(gcs, fcs).transform(g);
        }
        // This needs a non-null underlying feature and a geometry whose internal object is an
        // mzGeometry, and caching g lets getGeometry return it without converting again.
        m_mzFeature.SetGeometry((mzGeometry) g.getInternalObject());
        geometry = g;
    }

    /**
     * Returns the native record for callers that need the zdb API directly.
     */
    public mzFeature getInternalFeature() {
        return m_mzFeature;
    }
}
