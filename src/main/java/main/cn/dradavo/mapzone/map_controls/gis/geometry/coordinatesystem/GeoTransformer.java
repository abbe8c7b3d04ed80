/*
 * Transforms geometries and raw coordinate arrays between two coordinate systems given by their
 * srids. It does this through one of two mzCoordinateTransform objects built for the same srid
 * pair. One is set up with the caller's parameter array and the other with a seven-element zero
 * array, and the isUseParameters flag picks which one each transform call uses. setParameters
 * reconfigures only the parameterised transform, so switching the flag needs no rebuild.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.spatialreference.mzCoordinateTransform;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

public class GeoTransformer {
    // whether the transform applies the configured parameters
    private   boolean isUseParameters=true;
    /**
     * Reconfigured by setParameters and used while isUseParameters is true.
     */
    private mzCoordinateTransform coordinateTransformWithParams = new mzCoordinateTransform();
    /**
     * Uses the same srid pair with all-zero parameters and is not changed after construction.
     */
    private mzCoordinateTransform coordinateTransformWithoutParams;
    private final CoordinateSystem fromCoordinateSystem;
    private final CoordinateSystem toCoordinateSystem;

    /**
     * Returns the stored array itself, as last passed to the constructor or to setParameters.
     */
    public double[] getParams() {
        return parameters;
    }

    private double[] parameters;
    public GeoTransformer(CoordinateSystem fromCoordinateSystem, CoordinateSystem toCoordinateSystem,
                          EllipsoidTransParamType paramType, double[] params) {
        coordinateTransformWithParams.setCoordinateSystem(fromCoordinateSystem.getSrid(), toCoordinateSystem.getSrid()
                , params);
        coordinateTransformWithoutParams=new mzCoordinateTransform();
        coordinateTransformWithoutParams.setCoordinateSystem(fromCoordinateSystem.getSrid(),
                toCoordinateSystem.getSrid(), new double[]{0.0, 0.0, 0.0,0.0,0.0,0.0,0.0});
        this.fromCoordinateSystem=fromCoordinateSystem;
        this.toCoordinateSystem=toCoordinateSystem;
        this.parameters=params;

    }

    public void setUseParameters(boolean useParameters) {
        isUseParameters = useParameters;
    }

    public boolean isUseParameters() {
        return isUseParameters;
    }

    private mzCoordinateTransform getCoordinateTransform()
    {

        if (isUseParameters)
        {
            return  coordinateTransformWithParams;
        }
        else
        {
            return coordinateTransformWithoutParams;
        }
    }
    /**
     * Returns false without touching the geometry when the two systems are equal or its internal
     * object is not an mzGeometry. Otherwise it returns the transform's own result flag.
     */
    public boolean transform(IGeometry geometry) {
        boolean bFlag = false;
        if(fromCoordinateSystem.equals(toCoordinateSystem))
        {
            return bFlag;
        }

        // The mzGeometry is changed in place, and its resulting srid then becomes the wrapper's
        // coordinate system.
        if (geometry.getInternalObject() instanceof mzGeometry) {
            mzGeometry _geometry = (mzGeometry) geometry.getInternalObject();

            bFlag = getCoordinateTransform().transform(_geometry);
            geometry.setCoordinateSystem(CoordinateSystem.create(_geometry.getSrid()));
            // geometry type 1: point
            if (_geometry.getGeometryType() == 1) {
                // A type-1 geometry must be wrapped by a GeoPoint, or this cast throws. Copying X
                // and Y from the transformed point keeps the wrapper in step with it.
                GeoPoint point = (GeoPoint) geometry;
                mzPoint mPoint = (mzPoint) _geometry;
                point.setX(mPoint.getX());
                point.setY(mPoint.getY());
            }
        }

        return bFlag;
    }

    /**
     * Delegates directly to the selected transform and, unlike transform(IGeometry), does not skip
     * equal systems.
     */
    public boolean transform(double[] point) {
        return getCoordinateTransform().transform(point);
    }

    /**
     * Only the parameterised transform is reconfigured; the zero-parameter one stays as it was
     * built.
     */
    public void setParameters(double[] params) {
        coordinateTransformWithParams.setCoordinateSystem(fromCoordinateSystem.getSrid(), toCoordinateSystem.getSrid()
                , params);
        this.parameters=params;
    }
}
