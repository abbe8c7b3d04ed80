/*
 * Wraps a native feature cursor so callers can walk query results through IFeatureCursor. getNext
 * returns the feature at the current position and then advances. MoveNext, IsEOF, GetID and the
 * geometry getters work on the current position without reading a feature, so mixing getNext with
 * MoveNext skips records. close must be called to release the native cursor.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.spatialdatabase.mzFeature;
import com.lorvetec.api.spatialdatabase.mzFeatureCursor;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class ZDBFeatureCursor implements IFeatureCursor {

    private mzFeatureCursor m_mzFeatureCursor;

    private String[] fields;
    private IFeatureClass featureClass;

    public ZDBFeatureCursor(IFeatureClass featureClass, mzFeatureCursor featureCursor, String[] fields) {
        m_mzFeatureCursor = featureCursor;
        this.fields = fields;
        this.featureClass = featureClass;
    }

    @Override
    public IFeature getNext() {
        // At the end getNext returns null rather than throwing, so callers loop until null.
        if (m_mzFeatureCursor.IsEOF()) {
            return null;
        }

        mzFeature dbFeature = m_mzFeatureCursor.GetFeature();
        // Each feature is wrapped with the owning feature class before the native cursor moves on.
        ZDBFeature featureImp = new ZDBFeature(featureClass, dbFeature);

        m_mzFeatureCursor.MoveNext();
        return featureImp;
    }

    @Override
    public IGeometry getGeometryBuffer(IGeometry geom) {
        if (m_mzFeatureCursor.IsEOF()) {
            return null;
        }
        if (geom == null) {
            // A null geom passes null as the buffer; otherwise the caller's native geometry is
            // handed to the library as the buffer to read into. The position does not advance.
            return GeometryUtils.mzGeometry2IGeometry(m_mzFeatureCursor.GetGeometryBuffer(null));
        }
        return GeometryUtils.mzGeometry2IGeometry(m_mzFeatureCursor.GetGeometryBuffer((mzGeometry) geom.getInternalObject()));
    }

    /**
     * 将游标指向下一条游标
     */
    @Override
    public boolean MoveNext() {
        return m_mzFeatureCursor.MoveNext();
    }

    @Override
    public boolean IsEOF() {
        return m_mzFeatureCursor.IsEOF();
    }

    @Override
    public String GetID() {
        return Integer.toString(m_mzFeatureCursor.GetID());
    }

    @Override
    public void close() {
        // Close runs before dispose, and the wrapper should not be used afterwards.
        m_mzFeatureCursor.Close();
        m_mzFeatureCursor.dispose();
    }

    @Override
    public IGeometry getGeometry() {
        if (m_mzFeatureCursor.IsEOF()) {
            return null;
        }
        return GeometryUtils.mzGeometry2IGeometry(m_mzFeatureCursor.GetGeometry());
    }
}
