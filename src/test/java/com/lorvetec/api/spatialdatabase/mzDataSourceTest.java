/*
 * Builds .zdb files through mzProviderManager and mzDataSource, then checks that a layer's
 * definition, features, bounds and queries are kept when written and reopened, and that edits and
 * deletes reach the spatial lookup. The public static helpers square, field, createLayer and add
 * are also used by the replica and shapefile tests, so a change to their shapes, names or srid
 * changes what those tests expect. Other tests check that the program's data manager finds a new
 * layer in a file that already holds registry tables, and that a layer name can be taken once per
 * file.
 */
package com.lorvetec.api.spatialdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A .zdb layer made, written, read and queried through the engine's data classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class mzDataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The ring starts at the lower-left corner and runs counter-clockwise without a closing point;
     * its area is side squared, so side 50 gives 2500.
     */
    public static mzPolygon square(double x, double y, double side) {
        mzRing ring = new mzRing();
        ring.AddPoint(x, y);
        ring.AddPoint(x + side, y);
        ring.AddPoint(x + side, y + side);
        ring.AddPoint(x, y + side);
        mzPolygon polygon = new mzPolygon();
        polygon.setSrid(4528);
        polygon.AddRing(ring);
        return polygon;
    }

    /**
     * Only name, type code and size are set on the field description.
     */
    public static mzFieldInfo field(String name, int type, int size) {
        mzFieldInfo f = new mzFieldInfo();
        f.SetFieldName(name);
        f.SetFieldType(type);
        f.SetFieldSize(size);
        return f;
    }

    /** A polygon layer "parcels" (srid 4528) with the fields NAME and OWNER, in a new file. */
    public static mzDatasetVector createLayer(mzDataSource ds) {
        // The file is created before the layer; the assertion stops the calling test if that
        // fails.
        assertTrue(ds.Create());
        mzFieldInfos fields = new mzFieldInfos();
        fields.AddFieldInfo(field("NAME", mzFieldInfo.mzFieldVarchar, 50));
        fields.AddFieldInfo(field("OWNER", mzFieldInfo.mzFieldVarchar, 50));
        // MZGUID is declared as text here but add never fills it; the read test expects a
        // 36-character value in it.
        fields.AddFieldInfo(field("MZGUID", mzFieldInfo.mzFieldVarchar, 50));
        // As DTCreator hands it on through ZDBWorkspace: shape code, srid, dimension, 1.
        return ds.CreateDatasetVector(fields, "parcels", "Parcels", mzGeometry.mzGeometryMultiPolygon, 4528, 2, 1);
    }

    /**
     * Only the geometry and NAME are set; the returned id is what the tests use to fetch, update
     * or delete the feature.
     */
    public static int add(mzDatasetVector layer, String name, mzPolygon shape) {
        mzFeature f = new mzFeature();
        f.SetGeometry(shape);
        f.SetValueString("NAME", name);
        return layer.AddFeature(f);
    }

    @Test
    public void layerIsWrittenReadBackAndQueriedByBounds() {
        String path = new File(tmp.getRoot(), "survey.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, path);
        mzDatasetVector layer = createLayer(ds);
        assertNotNull(layer);
        // Squares of side 100, 50 and 10 start at x 40500000, 40500500 and 40501000, all at y
        // 3000000.
        int a = add(layer, "A", square(40500000, 3000000, 100));
        int b = add(layer, "B", square(40500500, 3000000, 50));
        int c = add(layer, "C", square(40501000, 3000000, 10));
        // Ids are positive and grow in the order the features were added.
        assertTrue(a > 0 && b > a && c > b);
        ds.dispose();

        // Reopened from the file, as ZDBWorkspace opens it.
        ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, path);
        // The checks from here read through a new data source, so they see only what reached the
        // file.
        assertEquals(1, ds.GetDatasetCount());
        layer = ds.GetDatasetByIndex(0);
        assertEquals("parcels", layer.GetName());
        assertEquals("Parcels", layer.GetAlias());
        assertEquals(4528, layer.GetSrid());
        assertEquals(mzDatasetVector.mzDatasetPolygon, layer.GetType());

        mzFeature fb = layer.GetFeature(b);
        assertEquals("B", fb.GetValueString("NAME"));
        // add never set MZGUID, yet it reads back with 36 characters, so the layer fills it on
        // insert.
        assertEquals(36, fb.GetValueString("MZGUID").length());
        mzGeometry shape = fb.GetGeometry();
        // B is 50 by 50, area 2500.
        assertEquals(2500.0, ((mzPolygon) shape).getArea(), 1e-6);

        mzEnvelope bounds = layer.GetBounds();
        assertEquals(40500000, bounds.getXMin(), 0);
        // The right edge is C's start plus its side: 40501000 + 10 = 40501010.
        assertEquals(40501010, bounds.getXMax(), 0);

        // Only A and B reach into x 40500050..40500600.
        mzQueryDef q = new mzQueryDef();
        // The window x 40500050..40500600 overlaps A (40500000..40500100) and holds B
        // (40500500..40500550) but ends before C at 40501000; y 3000010..3000020 lies inside every
        // square.
        q.SetQueryType(mzQueryDef.mzQueryGeometry);
        q.SetQueryOption(1);
        q.SetQueryBounds(new mzEnvelope(40500050, 3000010, 40500600, 3000020));
        mzFeatureCursor cursor = layer.DisplayQuery(q, 0);
        List<String> names = new ArrayList<>();
        // As ZDBFeatureCursor.getNext reads it.
        while (!cursor.IsEOF()) {
            names.add(cursor.GetFeature().GetValueString("NAME"));
            cursor.MoveNext();
        }
        cursor.Close();
        cursor.dispose();
        assertEquals(java.util.Arrays.asList("A", "B"), names);

        // The attribute filter narrows the same query.
        q.SetQueryFilter("NAME = 'B'");
        // With the filter only B is left: the new cursor stands on it at once and MoveNext finds
        // no second row.
        cursor = layer.DisplayQuery(q, 0);
        assertEquals(b, cursor.GetID());
        assertTrue(cursor.GetGeometry() != null);
        assertFalse(cursor.MoveNext());
        ds.dispose();
    }

    @Test
    public void updatesAndDeletesReachTheFileAndItsSpatialLookup() {
        String path = new File(tmp.getRoot(), "edit.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, path);
        mzDatasetVector layer = createLayer(ds);
        // A covers 0..10 and B 100..110 on both axes.
        int a = add(layer, "A", square(0, 0, 10));
        int b = add(layer, "B", square(100, 100, 10));

        mzFeature f = new mzFeature();
        f.SetID(a);
        f.SetValueString("OWNER", "Lee");
        // The update sets only OWNER; A's NAME is expected unchanged below.
        assertTrue(layer.UpdateFeature(f));
        // A's shape moves to the square from 500 to 520.
        assertTrue(layer.UpdateGeometry(a, square(500, 500, 20)));
        assertTrue(layer.DeleteFeature(b));
        // A second delete of the same id returns false, and GetFeature then gives null.
        assertFalse(layer.DeleteFeature(b));
        assertNull(layer.GetFeature(b));

        mzFeature back = layer.GetFeature(a);
        assertEquals("A", back.GetValueString("NAME"));
        assertEquals("Lee", back.GetValueString("OWNER"));

        mzQueryDef q = new mzQueryDef();
        q.SetQueryType(mzQueryDef.mzQueryGeometry);
        q.SetQueryBounds(new mzEnvelope(-1, -1, 200, 200));
        // The window -1..200 covered A's old shape and B; an empty result means the lookup dropped
        // both.
        assertTrue(layer.DisplayQuery(q, 0).IsEOF());
        q.SetQueryBounds(new mzEnvelope(510, 510, 511, 511));
        // The window 510..511 lies inside A's new square, so A is found at its new place.
        assertEquals(a, layer.DisplayQuery(q, 0).GetID());
        ds.dispose();
    }

    @Test
    public void aNewLayerIsFoundByTheProgramsDataManager() {
        File zdb = new File(tmp.getRoot(), "project.zdb");
        // A project file with its table registry, as the program's project files hold it.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(zdb, null);
        // The registry tables are made empty with plain SQLite and the file closed before the
        // engine opens it, so the layer is added to a file that already holds them.
        db.execSQL("CREATE TABLE FL_SYS_DATAREG (OBJECTID INTEGER, I_VERSION INTEGER, I_GROUPNAME TEXT, S_TABLEID TEXT, "
                + "S_TABLENAME TEXT, S_CONNECTIONID TEXT, S_TABLEALIASNAME TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_TABLE (I_VERSION INTEGER, S_TABLEID TEXT, S_TABLEALIASNAME TEXT, "
                + "S_TREETABLEFIELD TEXT, S_CODETABLEFIELD TEXT, I_TABLETYPE INTEGER, S_TABLEGROUP TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_TABLEMETADATA (I_VERSION INTEGER, I_FIELDID INTEGER, S_TABLEID TEXT, S_FIELDNAME TEXT, "
                + "S_FIELDALIASNAME TEXT, S_DATATYPE TEXT, S_CODETABLEPK TEXT, S_CODETABLEWHERE TEXT, I_MAXLEN INTEGER, "
                + "I_DECIMALDIGITS INTEGER, S_RELATIONGROUP TEXT, I_RELATIONINDEX INTEGER, S_CANSHOW TEXT, S_ISKEY TEXT, S_CONTROLTYPE TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_TABLERELATION (S_RELATIONNAME TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_BACKUPDICTS (I_ID INTEGER PRIMARY KEY AUTOINCREMENT, I_PARID BIGINT, C_CODE NVARCHAR(20), "
                + "C_DESCRIBE NVARCHAR(20), I_JB INT, I_ISUSED SMALLINT, I_ISEDIT SMALLINT, I_BH INT, C_DOMAINNAME NVARCHAR(50))");
        db.close();

        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, zdb.getPath());
        mzDatasetVector layer = createLayer(ds);
        add(layer, "A", square(40500000, 3000000, 100));

        // The configuration singleton is made for the application before the data manager is
        // initialised and set to the native engine.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.calvira.dradavo.utils.MapzoneConfig.getInstance(app);
        com.draderio.mapzone.data.core.DataManager dm = com.draderio.mapzone.data.core.DataManager.getInstance();
        dm.init(app);
        dm.setDbEngine(com.draderio.mapzone.data.core.DataManager.DBEngineType.DBEngineNative);
        // initProject is given both the file path and the data source's inner pointer.
        assertTrue(dm.initProject(app, zdb.getPath(), ds.GetDataSourceInnerPtr()));
        // The layer is found by its name, with the alias and fields createLayer gave it.
        com.draderio.mapzone.data.core.Table table = dm.getTable("parcels");
        assertNotNull(table);
        assertEquals("Parcels", table.getTableAliasName());
        assertNotNull(table.getStructField("NAME"));
        // The first row matching NAME = 'A' is the feature added above.
        assertEquals("A", table.Query("*", "NAME = 'A'", "", "1").get(0).getValue("NAME"));
        ds.dispose();
    }

    @Test
    public void aLayerNameIsTakenOnce() {
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite,
                new File(tmp.getRoot(), "twice.zdb").getPath());
        assertNotNull(createLayer(ds));
        mzFieldInfos fields = new mzFieldInfos();
        // "PARCELS" differs from the existing "parcels" only in case, yet creation returns null
        // and the count stays 1, so layer names clash regardless of case.
        assertNull(ds.CreateDatasetVector(fields, "PARCELS", "again", 7, 4528, 2, 1));
        assertEquals(1, ds.GetDatasetCount());
        ds.dispose();
    }
}
