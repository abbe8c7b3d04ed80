/*
 * Round-trips a polygon layer through mzShapeIO: ZdbToShape writes a shapefile set from a .zdb
 * layer, and ShapeToZdb loads it into a layer of another .zdb, each call reporting an SHPIO_
 * status code. A second import into the same layer checks that features are appended. The other
 * tests check that point shapes are refused by a polygon layer and that a missing shapefile gives
 * the path error code.
 */
package com.lorvetec.api.spatialdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiPolygon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A layer exported to a shapefile and read back into another .zdb, as the export and import screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class mzShapeIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportedLayerComesBackWithItsShapesAndValues() {
        String zdb = new File(tmp.getRoot(), "source.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, zdb);
        mzDatasetVector layer = mzDataSourceTest.createLayer(ds);
        // One NAME is non-ASCII, so the UTF-8 export and the import are checked to keep it intact.
        mzDataSourceTest.add(layer, "东区", mzDataSourceTest.square(40500000, 3000000, 100));
        mzDataSourceTest.add(layer, "West", mzDataSourceTest.square(40400000, 3000000, 30));
        ds.dispose();

        String outDir = tmp.getRoot().getPath() + "/shape/";
        // As ExportShapeActivity calls it: zdb, layer, folder, file name, where clause, UTF-8.
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ZdbToShape(zdb, "parcels", outDir, "地块", "where NAME <> 'none'", true));
        for (String ext : new String[]{".shp", ".shx", ".dbf", ".prj", ".cpg"})
            assertTrue(ext, new File(outDir, "地块" + ext).isFile());

        // As ImportShapeAcvity calls it: shapefile, zdb, layer name, alias, srid, mode, geometry column.
        String target = new File(tmp.getRoot(), "target.zdb").getPath();
        // target.zdb does not exist yet; the layer is made there with the given name, alias and
        // srid 4528.
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(outDir + "地块.shp", target, "imported", "Imported", 4528, 2, ""));

        ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, target);
        mzDatasetVector back = ds.GetDatasetByIndex(0);
        assertEquals("imported", back.GetName());
        assertEquals("Imported", back.GetAlias());
        assertEquals(mzDatasetVector.mzDatasetPolygon, back.GetType());
        // Ids 1 and 2 follow the order the features were exported in.
        assertEquals("东区", back.GetFeature(1).GetValueString("NAME"));
        assertEquals("West", back.GetFeature(2).GetValueString("NAME"));
        mzGeometry shape = back.GetGeometry(1);
        // The 100 by 100 square reads back as a multipolygon of area 10000, and its xmin is still
        // 40500000, so the coordinates come through unchanged.
        assertEquals(10000.0, ((mzMultiPolygon) shape).getArea(), 1e-6);
        assertEquals(40500000, shape.GetEnvelope().getXMin(), 0);
        ds.dispose();

        // Mode 2 (COVEREXIST_ADD) adds to the layer that is already there.
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(outDir + "地块.shp", target, "imported", "Imported", 4528, 2, ""));
        ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, target);
        // The second import appends after ids 1 and 2, so its second feature, West, gets id 4.
        assertEquals("West", ds.GetDatasetByIndex(0).GetFeature(4).GetValueString("NAME"));
        ds.dispose();
    }

    @Test
    public void shapesOfAnotherKindDoNotGoIntoALayer() {
        String zdb = new File(tmp.getRoot(), "points.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, zdb);
        ds.Create();
        mzFieldInfos fields = new mzFieldInfos();
        fields.AddFieldInfo(mzDataSourceTest.field("NAME", mzFieldInfo.mzFieldVarchar, 20));
        // A point layer at srid 4490, then the polygon layer parcels, are made in the same file.
        mzDatasetVector points = ds.CreateDatasetVector(fields, "wells", "Wells", mzGeometry.mzGeometryPoint, 4490, 0, 1);
        mzFeature f = new mzFeature();
        f.SetGeometry(new com.lorvetec.api.geometry.mzPoint(120.5, 30.25));
        points.AddFeature(f);
        mzDatasetVector parcels = mzDataSourceTest.createLayer(ds);
        ds.dispose();
        String outDir = tmp.getRoot().getPath() + "/out/";
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ZdbToShape(zdb, "wells", outDir, "wells", "", true));
        // Loading the point shapefile into the existing polygon layer parcels gives
        // SHPIO_DATATYPEERROR.
        assertEquals(mzShapeIO.SHPIO_DATATYPEERROR, mzShapeIO.ShapeToZdb(outDir + "wells.shp", zdb, "parcels", "Parcels", 4490, 2, ""));
    }

    @Test
    public void missingShapefileIsAPathError() {
        // none.shp is never created.
        assertEquals(mzShapeIO.SHPIO_PATHERROR, mzShapeIO.ShapeToZdb(new File(tmp.getRoot(), "none.shp").getPath(),
                new File(tmp.getRoot(), "t.zdb").getPath(), "t", "t", 4490, 2, ""));
    }
}
