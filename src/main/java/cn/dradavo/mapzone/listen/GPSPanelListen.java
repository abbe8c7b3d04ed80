package cn.dradavo.mapzone.listen;

import com.draderio.mapzone.data.core.DataRow;

/**
 * Handed to the coordinate panel of a record (ToolBoxHelper): told after the record was saved or
 * the panel cancelled, and asked for the SRID the coordinates are shown in (null: the layer's).
 */
public interface GPSPanelListen {
    boolean afterDataRowSavedSuccessful(DataRow dataRow, boolean isOkClick);

    String getProjectionCoordinateSrid(String layerName);
}
