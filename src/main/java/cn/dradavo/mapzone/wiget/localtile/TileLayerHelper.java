/*
 * Finds local tile layers on storage and wraps each one in a TileLayerBean with the coordinate
 * system read from its own source. Three kinds are recognized: subdirectories holding a
 * TileMetaData.txt with an SRID line, .zti files whose SRID comes from the tblayerinfo table
 * through the shared ExternalDBHelper, and .edom files. getTileLayers scans the configured
 * screenage roots directly, while getTileLayerGroups looks one level down in the internal app root
 * and builds one group bean per kind per subdirectory. The field idxFileList carries state from
 * the idx filter callback to the code that runs right after it.
 */
package cn.dradavo.mapzone.wiget.localtile;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * @Description 获取额外图层管理工具
 **/
public class TileLayerHelper {


    /**
     * Shared helper instance; verifyZtiFile opens one database on it at a time and closes it in
     * its finally block.
     */
    private ExternalDBHelper externalDBHelper = ExternalDBHelper.getInstance();
    /**
     * Written by the idx filter inside filterLayerGroups and read right after that filter runs; it
     * is never cleared, so its value persists between directories and between calls.
     */
    private File[] idxFileList;

    /**
     * Collects layers from the four configured roots in this order: internal app, external app,
     * external public, internal public, appending each root's results. A null coordinate system
     * throws IllegalAccessError before any disk access.
     */
    public ArrayList<TileLayerBean> getTileLayers(CoordinateSystem coordinateSystem, Context context) {
        if (coordinateSystem == null) {
            throw new IllegalAccessError("coordinateSystem is error");
        }
        MapzoneConfig systemConfig = MapzoneConfig.getInstance();
        ArrayList<TileLayerBean> tileLayers = new ArrayList<>();
        tileLayers.addAll(this.getTileLayers(coordinateSystem, context,
                systemConfig.getInternalSDCardAppScreenageDir()));
        tileLayers.addAll(this.getTileLayers(coordinateSystem, context,
                systemConfig.getExternalSDCardAppScreenageDir()));

        tileLayers.addAll(this.getTileLayers(coordinateSystem, context,
                systemConfig.getExternalSDCardPublicScreenageDir()));

        tileLayers.addAll(this.getTileLayers(coordinateSystem, context,
                systemConfig.getInternalSDCardPublicScreenageDir()));
        return tileLayers;
    }

    /**
     * Returns an empty list when dir is empty or does not exist; otherwise idx layers come first,
     * then .zti, then .edom, and each layer keeps the coordinate system read from its own file.
     */
    public ArrayList<TileLayerBean> getTileLayers(CoordinateSystem coordinateSystem, Context context,
                                                  String dir) {
        if (coordinateSystem == null) {
            throw new IllegalAccessError("coordinateSystem is error");
        }
        ArrayList<TileLayerBean> tileLayers = new ArrayList<>();
        if (!TextUtils.isEmpty(dir) && new File(dir).exists()) {
            tileLayers.addAll(this.filterIdxTileLayers(dir, coordinateSystem));
            tileLayers.addAll(this.filterZtiTileLayers(dir, coordinateSystem));
            tileLayers.addAll(filterEdomTileLayers(dir, coordinateSystem));
        }

        return tileLayers;
    }


    /**
     * Looks one level below dir: for each directory entry, every child whose name equals
     * TileMetaData.txt ignoring case is parsed, and only files that yield an SRID become layers,
     * with the metadata file itself as the layer's file.
     */
    private ArrayList<TileLayerBean> filterIdxTileLayers(String dir, CoordinateSystem coordinateSystem) {

        ArrayList<TileLayerBean> tileLayerBeans = new ArrayList<>();
        ArrayList<File> dirs = FileUtils.getCurrentDirList(dir);
        for (File d : dirs) {
            if (!d.isDirectory()) {
                continue;
            }
            for (File file : d.listFiles()) {
                if (file.getName().toLowerCase().equals("TileMetaData.txt".toLowerCase())) {
                    TileLayerBean tileLayerBean = checkIdxTileValidity(file, coordinateSystem);
                    if (tileLayerBean != null) {
                        tileLayerBeans.add(tileLayerBean);
                    }
                }
            }
        }

        return tileLayerBeans;
    }

    /**
     * @param file             idx 文件
     * @param coordinateSystem 坐标系
     */
    private TileLayerBean checkIdxTileValidity(File file, CoordinateSystem coordinateSystem) {
        // Reads lines until the first one starting with SRID and parses the text after the first
        // colon. Example: "SRID: 4326" splits into "SRID" and " 4326", which trims to 4326 and
        // builds the bean. A line "SRID:" splits into one element, so index 1 throws and the catch
        // leaves bean null; a non-numeric value does the same through NumberFormatException, and a
        // file with no SRID line also returns null.
        TileLayerBean bean = null;
        BufferedReader br = null;
        try {
            String srid;
            br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            while (line != null) {
                if (line.startsWith("SRID")) {
                    String[] split = line.split(":");
                    srid = split[1].trim();
                    CoordinateSystem cur = CoordinateSystem.create(Integer.parseInt(srid));
                    bean = new TileLayerBean(file, cur);
                    break;
                }
                line = br.readLine();

            }
        } catch (IOException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    /**/
                }
            }
        }

        return bean;
    }

    /**
     * Lists only the immediate files of dir whose names end with .zti, in any letter case.
     */
    private ArrayList<TileLayerBean> filterZtiTileLayers(String dir, CoordinateSystem coordinateSystem) {
        ArrayList<TileLayerBean> tileLayerBeans = new ArrayList<>();
        File file = new File(dir);
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().toLowerCase().endsWith(".zti".toLowerCase());
            }
        });

        // A file whose SRID cannot be parsed, including one whose table has no rows, is skipped so
        // the rest of the scan still runs.
        for (File f : files) {
            CoordinateSystem cur;
            try {
                cur = this.verifyZtiFile(f);
            } catch (NumberFormatException e) {
                continue;
            }
            TileLayerBean tature = new TileLayerBean(f, cur);
            String name = f.getName();
            // The display name drops the last extension, so roads.zti becomes roads; the dot is
            // always present because of the filter.
            tature.setName(name.substring(0, name.lastIndexOf(".")));
            tileLayerBeans.add(tature);
        }

        return tileLayerBeans;
    }

    /**
     * @param file zti 文件路径
     */
    private CoordinateSystem verifyZtiFile(File file) {
        // Reads l_srid from every row of tblayerinfo and keeps the last one. If the query fails or
        // returns no rows, srid stays empty and Integer.parseInt throws NumberFormatException
        // after the database has been closed, which filterZtiTileLayers catches.
        String srid = "";
        Cursor cursor = null;
        this.externalDBHelper.openExternalDB(file);
        try {
            String sql = "1=1";
            cursor = this.externalDBHelper.query("tblayerinfo", null, sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    srid = cursor.getString(cursor.getColumnIndex("l_srid"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.externalDBHelper.closeDb();
        }
        return CoordinateSystem.create(Integer.parseInt(srid));
    }

    /**
     * Same scan as for .zti, but no file is opened; each .edom file becomes a layer named without
     * its extension.
     */
    private ArrayList<TileLayerBean> filterEdomTileLayers(String dir, CoordinateSystem coordinateSystem) {
        ArrayList<TileLayerBean> tileLayerBeans = new ArrayList<>();
        File file = new File(dir);
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().toLowerCase().endsWith(".edom".toLowerCase());
            }
        });

        for (File f : files) {
            // edom layers always use SRID 4326
            CoordinateSystem cur = CoordinateSystem.create(4326);
            TileLayerBean tature = new TileLayerBean(f, cur);
            String name = f.getName();
            tature.setName(name.substring(0, name.lastIndexOf(".")));
            tileLayerBeans.add(tature);
        }

        return tileLayerBeans;
    }

    /**
     * 获取本地添加的图层组包信息
     *
     * @param coordinateSystem 坐标系
     */
    public ArrayList<TileLayerGroupBean> getTileLayerGroups(CoordinateSystem coordinateSystem, Context context) {
        if (coordinateSystem == null) {
            throw new IllegalAccessError("coordinateSystem is error");
        }
        // Any Exception while reading the configuration, listing or filtering yields an empty
        // list; the null check above throws an Error outside this try.
        try {
            MapzoneConfig systemConfig = MapzoneConfig.getInstance();
            // Only the internal app screenage root is searched for groups, unlike getTileLayers,
            // which scans four roots.
            ArrayList<File> dirs = FileUtils.getCurrentDirList(systemConfig.getInternalSDCardAppScreenageDir());
            //获取所有组包
            return this.filterLayerGroups(coordinateSystem, dirs);
        } catch (Exception e) {
            return new ArrayList<TileLayerGroupBean>();
        }
    }

    /**
     * 过滤出组包
     *
     * @param coordinateSystem 坐标系
     * @param dirs             组包所在文件夹
     */
    private ArrayList<TileLayerGroupBean> filterLayerGroups(CoordinateSystem coordinateSystem, ArrayList<File> dirs) {
        // Each directory can yield up to three group beans, one each for .zti, .edom and idx
        // content, all sharing the same directory and name; a directory with none of these adds
        // nothing.
        ArrayList<TileLayerGroupBean> tileLayerGroupBeans = new ArrayList<>();
        for (File d : dirs) {

            //zti
            File[] ztiFiles = d.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().toLowerCase().endsWith(".zti");
                }
            });
            if (ztiFiles.length != 0) {
                // The group takes the caller's coordinate system, while the layers inside it keep
                // the SRIDs read from their own files.
                TileLayerGroupBean groupBean = new TileLayerGroupBean(d, coordinateSystem);
                ArrayList<TileLayerBean> tileLayers = this.filterZtiTileLayers(groupBean.getGroupDir().getPath(),
                        coordinateSystem);

                groupBean.setTileLayers(tileLayers);
                tileLayerGroupBeans.add(groupBean);
            }

            //edom
            File[] edomFiles = d.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().toLowerCase().endsWith(".edom");
                }
            });
            if (edomFiles.length != 0) {
                TileLayerGroupBean edomGroupBean = new TileLayerGroupBean(d, coordinateSystem);
                ArrayList<TileLayerBean> tileLayers = this.filterEdomTileLayers(edomGroupBean.getGroupDir().getPath(),
                        coordinateSystem);

                edomGroupBean.setTileLayers(tileLayers);
                tileLayerGroupBeans.add(edomGroupBean);
            }

            //idx
            File[] idxDirs = d.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Accepts a child directory only if it contains TileMetaData.txt, matched
                    // ignoring case.
                    if (file.isDirectory()) {
                        File[] metaFiles = file.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                return file.getName().toLowerCase().equals("TileMetaData.txt".toLowerCase());
                            }
                        });
                        if (metaFiles.length != 0) {
                            // remember the metadata of the last idx directory found
                            idxFileList = metaFiles;
                            return true;
                        }
                    }
                    return false;
                }
            });

            if (idxDirs.length != 0) {
                // idxDirs is non-empty only if the filter just assigned idxFileList, so these
                // metadata files come from a subdirectory of the current d. Only the first file of
                // the last accepted subdirectory is checked, and if it has no readable SRID the
                // whole idx group for d is dropped.
                if (idxFileList != null && idxFileList.length != 0) {
                    TileLayerBean tileLayerBean = checkIdxTileValidity(idxFileList[0], coordinateSystem);
                    if (tileLayerBean != null) {
                        TileLayerGroupBean idxGroupBean = new TileLayerGroupBean(d, coordinateSystem);
                        // This rescans d and keeps every subdirectory whose metadata parses, so
                        // one group can hold several idx layers.
                        ArrayList<TileLayerBean> tileLayers = this.filterIdxTileLayers(idxGroupBean.getGroupDir().getPath(),
                                coordinateSystem);
                        idxGroupBean.setTileLayers(tileLayers);
                        tileLayerGroupBeans.add(idxGroupBean);
                    }
                }

            }
        }
        return tileLayerGroupBeans;
    }
}
