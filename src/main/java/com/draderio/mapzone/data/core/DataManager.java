/*
 * Opens a project database and keeps, in one shared instance, everything the app needs to reach
 * it. That includes data providers keyed by connection id, registered tables keyed by lower-cased
 * name, parent–child table relations, dictionaries, business objects, forms, lists and the
 * advanced settings. initProject clears the previous state and registers the META_DB provider. It
 * then pairs the DATAREG and TABLE system rows into Table objects and builds relations from the
 * TABLERELATION rows. Last, it loads the settings file, which can set per-layer properties on
 * tables already registered, so tables must be registered before loadProperties runs. appendZDB
 * adds tables from a further database without clearing, and close drops all state so isLoadData
 * turns false.
 */
package com.draderio.mapzone.data.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.draderio.mapzone.business.BusinessFactory;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.Dictionarys;
import com.draderio.mapzone.data.provider.ConnectionBean;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.ObjectFactory;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.TableBean;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzform.valuerule.ValueRuleUtil;
import com.draderio.mapzone.mzlistview.MzList;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.panel.DisplayWorldToPixelPointListener;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.uniform.panel.utils.UniSearchableArray;
import com.draderio.mapzone.utils.AdvancedSettingsDESUtil;
import com.draderio.mapzone.widget.query.LoadTask;
import com.draderio.mapzone.widget.query.field.FieldManager;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager implements DataTypes {
	private DisplayWorldToPixelPointListener pixelPointListener;
    private IGISPlugIn gisPlugIn;
    private SharedConfig sharedConfig;
    private Context context;

	private IQueryTableListen queryTableListen;

	/**
	 * Holds the registered business objects; registBusinessObject fills it, refreshBusinessObjects
	 * refreshes it after a project opens, and close clears it.
	 */
	private BusinessFactory businessFactory=new BusinessFactory();
	private Dictionarys dictionarys=new Dictionarys();

	/**
	 * Keyed by connection id; the main project database is always stored under metaProviderId, and
	 * other connections use the ids from the CONNECTION table or the id passed to appendZDB.
	 */
	private Map<String,IDataProvider> dataProviderMap = new HashMap<>();// 数据提供程序（连接池）
	private final String metaProviderId = "META_DB";

	/**
	 * Stored as an absolute path by setDataPath; an empty value is what isLoadData treats as "no
	 * project open".
	 */
	private String dataPath;    //收集的数据路径，一般就是项目文件、项目Access库（mdb）、项目sqlite库（zdb）
	private String dataName;    //数据名：去除扩展名的文件名
	/**
	 * Connection id of the first registered provider whose path contains "zdb";
	 * getTempDataProvider and getDataProvider with an empty id resolve through it, and clear
	 * resets it to empty.
	 */
	private String tempZDBKey="";

	/**
	 * Keyed by the lower-cased table name, so getTable ignores case; registTable adds only tables
	 * whose exists() is true.
	 */
	private Map<String, Table> tableMap = new HashMap<String, Table>();
	/**
	 * Same Table objects as tableMap, kept in registration order; getQueryTables and getTableByID
	 * scan this list.
	 */
	private ArrayList<Table> tablesList = new ArrayList<Table>();
	private Map<String, Struct> structMap = new HashMap<String, Struct>(); //存储结构体信息
	
	/**
	 * Keyed "parentId-childId"; LinkedHashMap keeps insertion order, so lookups that stop at the
	 * first match return the earliest registered relation, and a repeated key overwrites the value
	 * in place.
	 */
	private Map<String, TableRelation> relationsMap = new LinkedHashMap<String, TableRelation>();	
	
	/**
	 * Keys are upper-cased by addForm and by every lookup, so form lookups ignore case.
	 */
	private Map<String, UniForm> uniForms = new HashMap<String, UniForm>();
	private Map<String, MzList> mzLists = new HashMap<String, MzList>();
	/**
	 * Replaced with a fresh DataProperties on each loadProperties call; getQueryTables prefers it
	 * over queryTableListen whenever it is non-null.
	 */
	private DataProperties properties;
	
	/**
	 * Set from outside; getDataProvider swaps to this provider when a pooled connection points at
	 * a file with the same name.
	 */
	private IDataProvider zdbDataProvider;

	public static Object dbLockObject = new Object();

	/**
	 * 数据库引擎错误情况下重试的时间
	 */
	public static int DB_BUSY_TIMEOUT = 30000;

	private static DataManager dataManager = null;

	/**
	 * 数据连接句柄管理器
	 */
	private IDBConnections dbConnections;

	public static boolean IS_ATTACH_DATABASE = false;

	private static final String META_DB = "META_DB";

	/**
	 * Lazily creates the single instance on first call; init must still be called before
	 * getContext or getSharedConfig return non-null values.
	 */
	public static DataManager getInstance(){
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	/**
	 * 第一个初始化参数，必须调用
	 */
	public void init(Context context){
		// Only stores the context and builds SharedConfig; the engine type keeps whatever value it
		// already had, DBEngineAndroid by default.
		sharedConfig = new SharedConfig(context);
        this.context = context;
	}

	/**
     * 第一个初始化参数，必须调用
     */
    public void init(Context context, DBEngineType type){
        // Same as init(Context) but also selects the SQLite engine, so the engine is set before
        // any project is opened.
        sharedConfig = new SharedConfig(context);
        this.context = context;
        setDbEngine(type);
    }

    /**
     * Defaults to DBEngineAndroid until init(Context, DBEngineType) or setDbEngine changes it.
     */
    private DBEngineType dbEngine = DBEngineType.DBEngineAndroid;

    /***
     * 值为：DBEngineAndroid 全部使用安卓系统本身的SQLite引擎
     * 值为：DBEngineNative 此库本身的SQLite引擎加载附加数据库
     *
     * 值默认为：DBEngineAndroid
     */
    public DBEngineType getDBEngineType(){
        return dbEngine;
    }

    public void setDbEngine(DBEngineType type){
        dbEngine = type;
    }

	public enum DBEngineType{
        DBEngineAndroid, DBEngineNative
    }

	public Context getContext() {
		return context;
	}
	
	public SharedConfig getSharedConfig() {
		return sharedConfig;
	}

	/**初始化项目
	 * 
	 * @param projectPath
	 */
	public boolean initProject(Context context, String projectPath){
		// -1 means no existing native handle, so the provider for the project is created through
		// ObjectFactory instead of wrapping a handle.
		return initProject(context, projectPath, -1);
	}
	
	/**初始化项目
	 * 
	 * @param projectPath
	 */
	public boolean initProject(Context context, String projectPath, long dbHandle){
	    // Clears the previous project's providers, tables, registrations and relations before
	    // anything new is registered.
	    clear();

	    String strPostfix = projectPath.toLowerCase();

		// The check is a substring test on the lower-cased path, so any path containing "zdb"
		// passes, not just one ending in ".zdb"; every other path returns false without
		// registering anything.
		if (strPostfix.contains("zdb")){
		    return initProject(context, projectPath, getSysTableNameHeader("zdb"), dbHandle);
        }
		return false;
	}

    /**通过收集数据文件类型来 获取系统表的标识头
     * 如果找到对应的是ZMD文件，则是FS_DATA_，如果是ZDB则是FL_SYS_
     * @param dataFilePath
     */
    private String getSysTableNameHeader(String dataFilePath){
    	// Compares the whole argument, not a file extension: only "zdb" (any case) gives FL_SYS_,
    	// and every other value, including "zmd" and "mdb", gives FS_DATA_.
    	String path = dataFilePath.toLowerCase();
    	if(path.compareToIgnoreCase("zmd")==0){
    		return "FS_DATA_";
    	}else if(path.compareToIgnoreCase("zdb")==0){
    		return "FL_SYS_";
    	}else if(path.compareToIgnoreCase("mdb")==0){
    		return "FS_DATA_";
    	}else{
            return "FS_DATA_";
        }
    }
    
  //通过文件名区分数据库
  	private void setDataName(String dataPath){
  		// For "/sdcard/proj/survey.v2.zdb" the name after the last '/' is "survey.v2.zdb", and
  		// splitting on '.' keeps only "survey", so everything after the first dot is dropped.
  		if(!TextUtils.isEmpty(dataPath)){
  			String curName = dataPath.substring(dataPath.lastIndexOf('/') + 1);
  			dataName = curName.split("\\.")[0];
  		}else{
  			dataName = "";
  		}
  	}
    
	/**
	 * 返回数据名称，一般是去除扩展名的文件名
	 */
	public String getDataName() {
		return dataName;
	}
    
    public String getDataPath(){
        return  dataPath;
    }
    
	/**
	 * 初始化字段管理器中的字段数据，数据保存到字段管理器，方便使用，使用完毕清除
	 * @param dataPath 工程数据路径
	 */
	public void initTableFieldData(String dataPath){
		// Delegates to FieldManager; per the method's own note, the data there is meant to be
		// cleared by the caller after use.
		FieldManager.getInstance().initData(dataPath);
	}
	
	//初始化项目数据
	private void clear(){
		// Resets only the project registries and the provider pool; forms, lists, dictionaries and
		// business objects are reset by close, not here.
		dataProviderMap.clear();  
		tempZDBKey = "";
		tableMap.clear();
		tablesList.clear();
		tableRegs.clear();
		structMap.clear(); 
		relationsMap.clear();  
		ObjectFactory.clearProvidersPool(); //清理数据连接池
	}

	//关闭数据源，清理实例
	public void close() {
		// The meta provider is closed before clear() empties the map, because after that
		// getMetaDataProvider can no longer find it.
		MZLog.MZStabilityLog("DataManager.close()");

		IDataProvider provider = getMetaDataProvider();
		if(provider!=null){
			provider.close();
		}
		// Empties dataPath and dataName, which makes isLoadData return false from here on.
		setDataPath("");
		
		//清理窗体数据
		uniForms.clear();
		mzLists.clear();
		dictionarys.reset();
		businessFactory.clearBusinessObjects();
		
		clear();
	}

	//判断是否自描述文件
	private boolean isSelfDescription(String dataPath){
	    // Substring test, so "zdb" anywhere in the lower-cased path counts as a self-describing
	    // database.
	    String path = dataPath.toLowerCase();
		return (!TextUtils.isEmpty(path) && path.contains("zdb"));// 判断工程文件是否支持ZDB
	}
	
	private boolean initProject(Context context, String dataPath, String sysTablePrefix, long dbHandle){
		// The path is stored before the existence check below, so dataPath is set and a provider
		// is registered even when the method then returns false.
		setDataPath(dataPath);
		IDataProvider dataProvider;
		
		// The project database is always registered under metaProviderId and opened as SQLite.
		ConnectionBean conBean = new ConnectionBean(metaProviderId, dataPath, ProviderFormat.SQLite); 
		// With a handle, the provider wraps the already open native database; otherwise
		// ObjectFactory opens the file and the provider is stored in dataProviderMap.
		if (dbHandle !=-1){
		    dataProvider = new SQLiteDataProvider(dbHandle, dataPath, true);
		    registDataProvider(conBean.connectionId, dataProvider);
        }else{
			dataProvider = registDataProvider(context, conBean);
        }
		
		// Only the first zdb connection seen becomes the temp provider; clear() emptied
		// tempZDBKey, so for a zdb project path this is always META_DB.
		if (tempZDBKey.isEmpty()) {
			String path = dataPath.toLowerCase();
			if (path.contains("zdb")) {
				tempZDBKey = metaProviderId;
			}
		}
		
		File dataFile = new File(dataPath);
		if(!dataFile.exists()){
			return false;
		}
		
		//历史记录存储路径
		String projectFileDir = dataFile.getParent() + File.separator;
		// History files go into a fixed-named subfolder of the project directory; the path ends
		// with a separator so file names can be appended directly.
		String projectHistoryDir = projectFileDir + "历史记录" + File.separator;
		TextHistoryManager.getInstance().setOldHistoryDir(projectHistoryDir);
		
		
		//判断是否自描述ZDB
		boolean isSelfDescription = isSelfDescription(dataPath);

		//支持FL_SYS_CONNECTION及相关连接表
		if(!isSelfDescription){
			// Only non-self-describing projects read a CONNECTION table and open each listed
			// database; a connection whose target file is missing is skipped silently.
			RecordSet connSet = dataProvider.query(sysTablePrefix+"CONNECTION", "*", null, null, null);
			for (int i = 0; i < connSet.size(); i++) {
				String connectionId = connSet.get(i).getValue("s_connectionid");
				ConnectionBean connBean = ConnectionBean.createFrom(connSet.get(i), projectFileDir);
				// connectionStr is resolved by ConnectionBean.createFrom against the project
				// directory passed in, so relative paths are taken from the project folder.
				if(!new File(connBean.connectionStr).exists()){
					continue;
				}
				registDataProvider(context, connBean);
				
				String path = connSet.get(i).getValue("s_connectionstr");
				// A connection becomes the temp provider only if none was chosen yet and its
				// stored connection string contains "zdb".
				if (tempZDBKey.isEmpty() && path.toLowerCase().contains("zdb")) {
					tempZDBKey = connectionId;
				}
				
			}
		}
		
		// Filled only for self-describing databases, where geometry types from FL_SYS_GEODATASET
		// override the registered table types.
		Map<String, Integer> hashMap = new HashMap<>();
		if(isSelfDescription(dataPath)){
			//若是ZDB,获取sqlite类型
			getFeatureClassesTypes(dataProvider, hashMap);
		}
		
		// Both system tables come from the same provider and share the prefix; for a zdb project
		// that prefix is FL_SYS_.
		RecordSet tableSet = dataProvider.query(sysTablePrefix+"TABLE", "*", null, null, null);
		RecordSet tableRegSet = dataProvider.query(sysTablePrefix+"DATAREG", "*", null, null, null);
		
		// Replaced rather than cleared, so registrations from an earlier project are gone even if
		// clear() had not run; appendZDB later adds to this same map.
		tableRegs = new HashMap<>();
		for (int i = 0; i < tableRegSet.size(); i++) {
			DataRow regRow = tableRegSet.get(i);
            String tableId = regRow.getValue("s_tableid");
            tableRegs.put(tableId, regRow);

			// Each DATAREG row is paired with the first TABLE row whose s_tableid matches ignoring
			// case, then the inner loop breaks; a registration with no matching TABLE row
			// registers nothing.
			for (int j = 0; j < tableSet.size(); j++) {
				String tableId2 = tableSet.get(j).getValue("s_tableid");
				if(!tableId2.equalsIgnoreCase(tableId)){
					continue;
				}

				String tableType = tableSet.get(j).getValue("i_tabletype");
				// A missing or empty i_tabletype counts as 0, which getTableEnumType maps to
				// TableOrdinary; a non-numeric value throws NumberFormatException.
				int i_tabletype = (tableType != null && !"".equals(tableType)) ? Integer.valueOf(tableType) : 0;

				// When the geodataset map has an entry under this id, its derived code (3, 4 or 5,
				// or 1) replaces the value from the TABLE row.
				if(hashMap.containsKey(tableId2)){
					//若注册表与表格不一致时,数据已sqlite表为准
					i_tabletype = hashMap.get(tableId2);
				}

				TableType type = TableType.TableOrdinary;
				type = getTableEnumType(i_tabletype);
		           
            	TableBean tableBean = null;
            	// For a self-describing database the table's data and its description both live in
            	// META_DB, so both connection ids passed are metaProviderId.
            	if(isSelfDescription){
            		//若是ZDB ,则使用同一个Connection
            		tableBean = TableBean.createFrom(type, tableRegSet.get(i), tableSet.get(j), metaProviderId, metaProviderId);
            	}else{
            		tableBean = TableBean.createFrom(type, tableRegSet.get(i), tableSet.get(j), metaProviderId);
            	}
            	registTable(tableBean);
            	break;
			}
		}
		
		//补丁
		File[] files = listZDBFiles(projectFileDir);
		// Non-self-describing projects take any tables missing so far from another connection's
		// FL_SYS_ tables; initProjectPatch skips names already in tableMap.
		if(!isSelfDescription(dataPath))
			initProjectPatch();
		
		// Dictionaries are rebuilt for the new data file, replacing the instance reset by close.
		dictionarys = new Dictionarys(dataFile.getName(), dataFile.getAbsolutePath());
		refreshBusinessObjects();
        loadProperties(context, dataFile.getAbsolutePath());
        
        // Relations are parsed after tables are registered, because initTableRelation checks
        // parent tables through getTable.
        initTableRelation(sysTablePrefix, dataProvider);  //解析表关系
        
		// Field check rules and default value rules are both read from files next to the data
		// file, so dataPath must already point at the project.
		DataCheckHelper.getInstance().initData(dataPath);
		//初始化默认值规则标记
		initDefaultValueRule(dataPath);

		//创建删除记录
		initDeleteTable(dataProvider);
		return true;
	}

	/**
	 * 初始化创建删除标记表
	 * @param dataProvider
	 */
	private void initDeleteTable(IDataProvider dataProvider){

		// Creates a bookkeeping table with an autoincrement key plus table name, record guid and
		// value columns; the statement has no IF NOT EXISTS clause and its outcome is left to
		// execSql.
		String strSql ="CREATE TABLE [FS_DELETE_RECORD] (" +
				"PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"'DELETE_RECORD_TABLENAME' TEXT, " +
				"'DELETE_RECORD_MZGUID' TEXT," +
				"'DELETE_RECORD_VALUE' TEXT" +
				");";
		dataProvider.execSql(strSql);
	}

	/**
	 * 添加ZDB 软连接文件
	 * @param context
	 * @param dataPath 需要添加的ZDB路径
	 * @param sysTablePrefix ZDB的TDS结构
	 * @param dbHandle
	 * @param connectID MetaDB 注册的ID
	 */
	public boolean appendZDB(Context context, String dataPath, String sysTablePrefix, long dbHandle, String connectID){
		// Unlike initProject this does not clear anything, so tables, registrations and providers
		// from the appended database are added next to the current project; relations,
		// dictionaries and settings are not reloaded.
		File dataFile = new File(dataPath);
		if(!dataFile.exists()){
			return false;
		}
		IDataProvider dataProvider;

		// The appended database is registered under the caller's connectID, which becomes the
		// connection of every table registered from it.
		ConnectionBean conBean = new ConnectionBean(connectID, dataPath, ProviderFormat.SQLite);
		if (dbHandle !=-1){
			dataProvider = new SQLiteDataProvider(dbHandle, dataPath, true);
			registDataProvider(conBean.connectionId, dataProvider);
		}else{
			dataProvider = registDataProvider(context, conBean);
		}

		//判断是否自描述ZDB
		boolean isSelfDescription = isSelfDescription(dataPath);

		//支持FL_SYS_CONNECTION及相关连接表
		if(!isSelfDescription){
			RecordSet connSet = dataProvider.query(sysTablePrefix+"CONNECTION", "*", null, null, null);
			for (int i = 0; i < connSet.size(); i++) {

				// Relative connection strings are resolved against the appended file's own
				// directory, not the main project directory.
				ConnectionBean connBean = ConnectionBean.createFrom(connSet.get(i), dataFile.getParentFile().getAbsolutePath() + File.separator);
				if(!new File(connBean.connectionStr).exists()){
					continue;
				}
				registDataProvider(context, connBean);
			}
		}

		Map<String, Integer> hashMap = new HashMap<>();
		if(isSelfDescription(dataPath)){
			//若是ZDB,获取sqlite类型
			getFeatureClassesTypes(dataProvider, hashMap);
		}

		RecordSet tableSet = dataProvider.query(sysTablePrefix+"TABLE", "*", null, null, null);
		RecordSet tableRegSet = dataProvider.query(sysTablePrefix+"DATAREG", "*", null, null, null);
		// Same pairing as in initProject: each DATAREG row takes the first TABLE row with the same
		// id ignoring case, and geodataset types override the stored type.
		for (int i = 0; i < tableRegSet.size(); i++) {
			DataRow regRow = tableRegSet.get(i);
			String tableId = regRow.getValue("s_tableid");
			tableRegs.put(tableId, regRow);

			for (int j = 0; j < tableSet.size(); j++) {
				String tableId2 = tableSet.get(j).getValue("s_tableid");
				if(!tableId2.equalsIgnoreCase(tableId)){
					continue;
				}

				String tableType = tableSet.get(j).getValue("i_tabletype");
				int i_tabletype = (tableType != null && !"".equals(tableType)) ? Integer.valueOf(tableType) : 0;

				if(hashMap.containsKey(tableId2)){
					//若注册表与表格不一致时,数据已sqlite表为准
					i_tabletype = hashMap.get(tableId2);
				}

				TableType type = TableType.TableOrdinary;
				type = getTableEnumType(i_tabletype);

				TableBean tableBean = null;
				if(isSelfDescription){
					//若是ZDB ,则使用同一个Connection
					tableBean = TableBean.createFrom(type, tableRegSet.get(i), tableSet.get(j), connectID, connectID);
				}else{
					// For a non-self-describing database only one connection id is passed to
					// TableBean.createFrom.
					tableBean = TableBean.createFrom(type, tableRegSet.get(i), tableSet.get(j), connectID);
				}
				registTable(tableBean);
				break;
			}
		}

		return true;
	}

	/**
	 * 添加子表与父表关系
	 * @param sysTablePrefix
	 * @param dataProvider
	 */
	private void initTableRelation(String sysTablePrefix,IDataProvider dataProvider){
		
		// Each relation key is "parentId-childId", so for parent "P1" and child "C1" the key is
		// "P1-C1"; a later row with the same pair replaces the earlier relation.
		RecordSet relationSet = dataProvider.query(sysTablePrefix+"TABLERELATION", "*", null, null, null);
        for (int i = 0; i < relationSet.size(); i++) {
            DataRow row = relationSet.get(i);
            // 父表id
            String parentTableId = row.getValue("S_PTABLEID");
            // 子表id
			String childTableId = row.getValue("S_CTABLEID");
            String foreignKey = row.getValue("S_FOREIGNKEY");
            String relationtype = row.getValue("I_RELATIONTYPE");
            String strength = row.getValue("I_RELATIONSTRENGTH");
            Table ptable = DataManager.getInstance().getTable(parentTableId);
            // If the parent is loaded and declares a non-empty child list, the relation is kept
            // only when the child id is in that list, ignoring case; in every other case it is
            // registered unconditionally.
            if (ptable != null) {
                List<String> tableChildList = ptable.getStructInfo().getTableChildList();
                if (tableChildList.size() > 0) {
                    for (String c_tableId : tableChildList) {
                        if (c_tableId.toLowerCase().equals(childTableId.toLowerCase())) {
                            registRelation(parentTableId + "-" + childTableId, relationtype, parentTableId, childTableId, foreignKey, strength);
                            break;
                        }
                    }

                } else {
                    registRelation(parentTableId + "-" + childTableId, relationtype, parentTableId, childTableId, foreignKey, strength);
                }
            } else {
                registRelation(parentTableId + "-" + childTableId, relationtype, parentTableId, childTableId, foreignKey, strength);
            }
        }
	}

	/**
	 * 解析默认值显示规则
	 * 默认值配置文档为工程文件目录下以"字段检查规则."开头的文件
	 * @param dataPath
	 */
	private void initDefaultValueRule(String dataPath){
		// Scans the data file's directory for names that start with the field-check-rule prefix.
		File demo = new File(dataPath);
		File[] demos = demo.getParentFile().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (!name.startsWith("字段检查规则.")) {
					return false;
				}
				return true;
			}
		});

		// Only the first match returned by listFiles is parsed, and listFiles guarantees no order,
		// so with several matching files which one is used is not fixed.
		if(demos!=null&&demos.length>0) {
			File dvFile = demos[0];

			ValueRuleUtil.parseDefaultConfig(dvFile.getAbsolutePath());
		}
	}
	
    
    private void setDataPath(String dataPath){
		// Non-empty paths are made absolute before the name is derived, so dataName comes from the
		// resolved path; null or empty is stored unchanged and yields an empty dataName.
		if(!TextUtils.isEmpty(dataPath)){
			this.dataPath = new File(dataPath).getAbsolutePath();
		}else{
			this.dataPath = dataPath;
		}
		setDataName(this.dataPath);
	}
    
    /**
     * 针对ZDB格式版本兼容性的问题，ZDB格式低版本的问题，只能先对工程文件进行扩展连接操作
     * 此方法不会对工程文件操作，等表数据全部读取完成后对工程文件进行连接
     */
    private void initProjectPatch(){
		// Takes the first provider that is not META_DB in HashMap iteration order; with several
		// such connections, which one is chosen is not fixed.
		String dbConnectionID = "";
		IDataProvider dataProvider = null;
		for (Iterator<Map.Entry<String, IDataProvider>> iterator = dataProviderMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, IDataProvider> entry = iterator.next();
			if (entry.getKey().compareToIgnoreCase(metaProviderId) != 0) {
				dbConnectionID = entry.getKey();
				dataProvider = entry.getValue();
				break;
			}
		}
		// Geometry types come from the chosen connection, and its FL_SYS_ tables are read
		// regardless of the project's own prefix.
		Map<String, Integer> hashMap = new HashMap<>();
		getFeatureClassesTypes(dataProvider,hashMap);
		
		String sysTablePrefix = getSysTableNameHeader("zdb");
		RecordSet tableSet = dataProvider.query(sysTablePrefix+"TABLE", "*", null, null, null);
		RecordSet tableRegSet = dataProvider.query(sysTablePrefix+"DATAREG", "*", null, null, null);
		for (int i = 0; i < tableRegSet.size(); i++) {
			String tableId = tableRegSet.get(i).getValue("s_tableid");
			String tableName = tableRegSet.get(i).getValue("s_tablename");
			// tableMap keys are lower-cased names, so a table already registered from the project
			// itself is never registered again here.
			if(tableMap.containsKey(tableName.toLowerCase())){
				continue;
			}
			for (int j = 0; j < tableSet.size(); j++) {
				String tableId2 = tableSet.get(j).getValue("s_tableid");
				if(tableId2.equalsIgnoreCase(tableId)){
					
					String tableType = tableSet.get(j).getValue("i_tabletype");
					int i_tabletype = (tableType != null && !"".equals(tableType)) ? Integer.valueOf(tableType) : 0;
					if(hashMap.containsKey(tableId2)){
						i_tabletype = hashMap.get(tableId2);
					}
					
					TableType type = TableType.TableOrdinary;
					type = getTableEnumType(i_tabletype);
					
					// Both connection ids are set to the chosen connection, so these tables read
					// data and description from that database.
					TableBean tableBean = TableBean.createFrom(type, tableRegSet.get(i), tableSet.get(j),dbConnectionID, dbConnectionID);
					registTable(tableBean);
					break;
				}
			}
		}
    }

	private TableType getTableEnumType(int tableType){
		// Codes 1, 2 and anything unknown give TableOrdinary; 3 gives point, 4 polyline and 5
		// polygon, the same codes getFeatureClassesTypes writes.
		TableType type = TableType.TableOrdinary;
		switch (tableType) {
			case 1:
				type = TableType.TableOrdinary;
				break;
			case 2:
				type = TableType.TableOrdinary;
				break;
			case 3:
				//点类型
				type = TableType.TablePoint;
				break;
			case 4:
				//线类型
				type = TableType.TablePolyline;
				break;
			case 5:
				//面类型
				type = TableType.TablePolygon;
				break;
			default:
				type = TableType.TableOrdinary;
				break;
		}

		return type;

	}


	private void getFeatureClassesTypes(IDataProvider dataProvider,Map<String, Integer> hashMap){
		// Reads every FL_SYS_GEODATASET row and records a table-type code under s_table_name for
		// later use as an override.
		RecordSet geodatasetSet = dataProvider.query("FL_SYS_GEODATASET", "*", null, null, null);
		for (int i = 0; i < geodatasetSet.size(); i++) {
			String s_table_name = geodatasetSet.get(i).getValue("s_table_name");// 要素集名称
			String l_type = geodatasetSet.get(i).getValue("l_type");// 几何类型
			
			int type = -1;
			switch (l_type) {
			case "POINT":
				type =0;
				break;
			case "MULTIPOINT":
				type =1;
				break;
			case "POLYLINE":
				type =2;
				break;
			case "MULTILINESTRING":
				type =3;
				break;
			case "POLYGON":
				type =4;
				break;
			case "MULTIPOLYGON":
				type =5;
				break;

			default:
				break;
			}

			// The geometry name is first mapped to 0–5, then folded to a table-type code: for
			// example "MULTILINESTRING" gives 3, stored as 4, and getTableEnumType(4) yields
			// TablePolyline; unrecognised names store 1, which is ordinary.
			if(type == 0 || type ==1){
				//单点类型//多点类型
				hashMap.put(s_table_name,3);
			}else if(type == 2 || type ==3){
				//线类型
				hashMap.put(s_table_name,4);
			}else if(type == 4 || type ==5){
			    //面类型
				hashMap.put(s_table_name,5);
			}else{
				hashMap.put(s_table_name,1);
			}
		}
	}

    private File[] listZDBFiles(String dataPath){
    	// Returns files whose text after the last dot equals "zdb" ignoring case, or null if the
    	// path is not a readable directory; a name with no dot is compared whole, so a file named
    	// "zdb" also matches.
    	File fileDir = new File(dataPath);
        File[] files = fileDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
	            // lastIndexOf returns -1 when there is no dot, so substring starts at 0 and the
	            // entire name is tested.
	            String ext = name.substring(name.lastIndexOf(".") + 1);
	            if (ext.equalsIgnoreCase("zdb")) {
					return true;
				}
				return false;
            }
        });
        return files;
    }
    
    private void loadProperties(Context context, String zdbPath){
		// Value rules from the previous project are cleared before any new settings are read.
		ValueRuleManager.getInstance().clear();
		
    	// Settings whose version is below this number are written back with the version raised to
    	// it; a file reporting a higher version is refused through the "-" result from
    	// upgradeJsonVersion.
    	final int customVersion = 21;
    	
    	File zdbFile = new File(zdbPath);
		String dir = zdbFile.getParent();
		File file;
    	properties = new DataProperties();
    	
		// Looks first for advanced_settings.cus, then for the data file name with ".zdb" replaced
		// by ".cus" (lower-cased), for example "Survey.zdb" becomes "survey.cus".
		file = new File(dir, "advanced_settings.cus");
		if(!file.exists()){
			file = new File(dir, zdbFile.getName().toLowerCase().replace(".zdb",".cus"));
			if(!file.exists()){
				file = new File(dir, "advanced_settings.cus");
				if(!file.exists()){
					properties.load(null);
				}
			}
		}

		// A missing file reads as "", which fails JSON parsing and so counts as encrypted, but the
		// isEmpty check below keeps it from being decrypted.
		String content = fileToString(file);
		boolean isEncrypted = false; // 未加密数据
		// Content that parses as a JSON object is taken as plain text; anything else is treated as
		// 3DES-encrypted.
		try {
			new JSONObject(content);
		}catch (Exception e){
			isEncrypted = true;
		}

		// Decryption is tried only on non-empty content; a null result shows an error and stops,
		// leaving properties as the freshly created empty instance.
		if(isEncrypted && !TextUtils.isEmpty(content)){
			content = AdvancedSettingsDESUtil.getDe3DesString(content);
			// A file that does not decrypt is reported and left as it is, not replaced by defaults.
			if(content == null){
				showErrorDialog(context, "高级配置解析失败");
				return;
			}
		}

		// The upgrade step receives tableMap, so it runs against the tables already registered for
		// this project.
		String changedContent =  upgradeJsonVersion(content);
    	try {
			//返回-开头表示有问题
			if(changedContent.startsWith("-")){
				if(changedContent.contains("-1")){
					String showInfo="";
					if(changedContent.contains("_")){
						// For "-1_25" the split gives ["-1", "25"], so the message reports version
						// 25 against 21; any other number of parts leaves the version text empty.
						String[] info = changedContent.split("_");
						String version="";
						if(info.length==2){
							version =info[1];
						}

						showInfo = "当前工程中高级配置文件的版本为"+version+"，程序能够解析的版本号为"+customVersion+"，配置文件的版本高于当前程序能够解析的版本，程序无法正常使用，请更新最新版本的程序。";
					}else{
						//当前高级配置文件的版本高于当前程序能够处理的版本，程序无法使用
						showInfo = "当前高级配置文件的版本高于当前程序能够解析的版本，程序无法使用，请更新最新版本的程序。";
					}
					showErrorDialog(context, showInfo);
				}
				return;
			}

			// properties.load gets the whole object first; per-layer settings are then applied to
			// matching tables that are already registered.
			JSONObject obj = new JSONObject(changedContent);
			properties.load(obj);
	        // Each entry in the layer array is matched to a table by its table-name key through
	        // getTable, ignoring case; layers with no loaded table are skipped.
	        JSONArray arrays = obj.getJSONArray("图层");

	        for (int c = 0; c < arrays.length(); c++) {
	        	JSONObject layer = arrays.getJSONObject(c);
	        	Table table = getTable(layer.getString("表名称"));
	        	if(table!=null){
	        		table.getStructInfo().loadProperties(layer);
	        	}
	        }
			// A missing version counts as 0, so the file is rewritten with version 21; the write
			// also runs when the file did not exist, creating it with the current settings.
			int myVersion = obj.optInt("version", 0);
			if(!file.exists() || myVersion < customVersion) {
				obj.put("version", customVersion);
				StructProperties.writeFile(file, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(context, "高级配置解析失败，错误信息："+e.toString());
		}
    }
    
    /**
	 * 文件读取的内容
	 * 
	 * @param file
	 */
	private String fileToString(File file) {
		// Returns "" for a null or missing file; lines are joined with no separator, which suits
		// JSON and single-line encrypted text.
		if (file == null || !file.exists()) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line breaks, so a file of several lines becomes one continuous
				// string.
				result.append(line);
			}
			reader.close();
			inputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return result.toString();
	}
    
	/**
	 * 显示错误窗口
	 * @param context 父界面
	 * @param errorInfo 错误信息
	 */
	private void showErrorDialog(final Context context, final String errorInfo){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs through runOnUiThread, so it can be called from any thread; the cast in the
				// enclosing call means context must be an Activity, otherwise a ClassCastException
				// is thrown.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("警告").setMessage(errorInfo).setPositiveButton("确定", new MzDialogOnClickListener(context) {
					@Override
					public void onClick_try(DialogInterface dialog, int which) {
					}
				});
				dialog.create().show();
			}
		});
	}

    /**
     * 数据库结构版本升级，保证老版本数据库能够正常用新程序
     * @param inputJson 原始json串
     * @return 升级完成的json串
     */
    private String upgradeJsonVersion(String inputJson){
    	// The returned string is either upgraded JSON or a text starting with "-" that
    	// loadProperties treats as an error code.
    	String finalJson = UpgradeStructVersion.getInstance().upgradeJsonVersion(inputJson, tableMap);
        return finalJson;
    }
    
	private void refreshBusinessObjects(){
		businessFactory.refreshBusinessObjects();
	}
	
	public IDataProvider getTempDataProvider(){
		// Returns the provider chosen as temp by initProject, usually META_DB; it is null when no
		// zdb connection was registered.
		return dataProviderMap.get(tempZDBKey);
	}
	
	public IDataProvider getDataProvider(String connectionId){
		// An empty or null id falls back to the temp zdb provider instead of looking up the map.
		if(TextUtils.isEmpty(connectionId)){
			return getTempDataProvider();
		}
		// 连接池中的ZDB连接与自身连接为同一文件时，使用自身连接
		boolean exchangeAdapter = true;
		// A connection id not in the map gives null, and null is returned unless the swap below
		// applies.
		IDataProvider dataProvider = dataProviderMap.get(connectionId);
		IDataProvider zdbAdapter = getZDBDataProvider();
		if(zdbAdapter != null && dataProvider != null){
			File zdbFile1 = new File(dataProvider.getSourcePath());
			File zdbFile2 = new File(zdbAdapter.getSourcePath());
			// Only file names are compared, ignoring case and directory: "/a/proj.zdb" against
			// "/b/PROJ.ZDB" counts as the same file, and the externally set ZDB provider is
			// returned instead.
			if(zdbFile1.getName().compareToIgnoreCase(zdbFile2.getName()) == 0){
				exchangeAdapter = false;
			}
		}

		if(exchangeAdapter){
			return dataProvider;
		}else{
            return zdbAdapter;
        }
	}

	public Table getTable(String tableIdOrName){
		// The argument is lower-cased and looked up in tableMap, which is keyed by table name, so
		// passing a table id finds a table only when its id equals its name.
		if(TextUtils.isEmpty(tableIdOrName))
			return null;
		
		return tableMap.get(tableIdOrName.toLowerCase());
	}
	
	public Table getTableByName(String tableName){
		if(TextUtils.isEmpty(tableName))
			return null;
		// First tries tableMap; on a miss it scans tablesList by entity name ignoring case and
		// caches the hit under the name exactly as passed.
		Table table =tableMap.get(tableName.toLowerCase());
		if(table!=null) {
            return table;
        }
		
		for (Table table2 : tablesList) {
			if(table2.tableEntity.tableName.equalsIgnoreCase(tableName)){
				table=table2;
				tableMap.put(tableName, table);
				break;
			}
		}
		
		return table;
	}

	public Table getTableByID(String tableId){
		if(TextUtils.isEmpty(tableId))
			return null;

		// Linear scan of tablesList comparing ids ignoring case; returns the first match or null.
		for (Table table2 : tablesList) {
			if(table2.tableEntity.tableId.equalsIgnoreCase(tableId)){
				return table2;
			}
		}
		return null;
	}
	
	public ArrayList<Table> getTables(){
		return tablesList;
	}
	
	public void registDataProvider(String dbConnectionId, IDataProvider dataProvider){
		// Replaces any provider already stored under the same id without closing it.
		dataProviderMap.put(dbConnectionId, dataProvider);
	}

	public IDataProvider registDataProvider(Context context, ConnectionBean connection){
		// Creates the provider through ObjectFactory and stores it under the bean's connectionId,
		// replacing any existing entry.
		IDataProvider dataProvider = ObjectFactory.createDataProviderClass(context, connection);
		dataProviderMap.put(connection.connectionId, dataProvider);
		
		return dataProvider;
	}
	
	public void registTable(TableBean tableBean){
		// A table whose exists() is false is dropped here and never reaches tableMap or
		// tablesList; a name seen again adds a second list entry while the map keeps the newer
		// one.
		Table table = new Table(tableBean);
		if(table.exists()){
			tableMap.put(tableBean.tableName.toLowerCase(), table);
			tablesList.add(table);
		}
	}
	
	public void registStruct(String tableId, Struct struct){
	    structMap.put(tableId, struct);
	}
	
	/**
	 * 给指定的数据库添加表
	 * @param newTable 表结构
	 * @return 添加结果，true表示成功，false表示失败
	 */
	public boolean createTable(String connectionId, TableBean newTable, Struct structInfo){
		// The create statement wraps the column text from buildCreateSQL; the method returns true
		// whatever execSql does.
		String sql = structInfo.buildCreateSQL();
		IDataProvider dataProvider = getInstance().getDataProvider(connectionId);
		sql = "CREATE TABLE [" + newTable.tableName + "] (" + sql + " );";
		dataProvider.execSql(sql); // 创建表
		// The index is on PK_UID, so the generated columns must include it; for table "roads" the
		// index is named "idx_roads_PK_UID".
		sql = "CREATE INDEX [idx_" +newTable.tableName+"_PK_UID"+ "] ON [" + newTable.tableName + "] ([PK_UID]);";
		dataProvider.execSql(sql); // 创建索引
		return true;
	}

	/**
	 * 给指定的数据库替换或者创建表
	 * @param newTable 表结构
	 * @return 添加结果，true表示成功，false表示失败
	 */
	public boolean createTableOrReplace(String connectionId, TableBean newTable, Struct structInfo){
		String sql = structInfo.buildCreateSQL();
		IDataProvider dataProvider = getInstance().getDataProvider(connectionId);
		// Drops any existing table of the same name first, so its rows are lost before the new
		// structure is created.
		dataProvider.execSql("DROP TABLE IF EXISTS [" + newTable.tableName + "];"); // 删除旧表
		sql = "CREATE TABLE [" + newTable.tableName + "] (" + sql + " );";
		dataProvider.execSql(sql); // 创建表
		sql = "CREATE INDEX [idx_" +newTable.tableName+"_PK_UID"+ "] ON [" + newTable.tableName + "] ([PK_UID]);";
		dataProvider.execSql(sql); // 创建索引
		return true;
	}
	
	/**
	 * 兼容旧版本使用的方法，始终返回false
	 * @param connectionId
	 * @param type
	 * @param structInfo
	 * @return 添加结果，true表示成功，false表示失败
	 */
	public boolean createTableOrRematch(String connectionId, TableType type, Struct structInfo){
		return false;
	}

	/**获取字典
     *
     * @param structField
     */
    public Dictionary getDictionary(StructField structField){
        // Configured dictionaries are looked up by name in the shared cache; other fields let
        // Dictionarys build the dictionary from the field itself.
        if (structField.isConfigDictionary) {
        	return dictionarys.getDictionaryCache(structField.configDictionaryName);
        }else{
            return dictionarys.getDictionary(structField);
        }
    }
    
    /** 获取字典管理列表实例
     */
    public Dictionarys getDictionarys() {
        return dictionarys;
    }
	
	/**获取字典
     *
     * @param structField
     * @param tableName
     */
    public Dictionary getDictionary(StructField structField, String tableName){
        if (structField.isConfigDictionary) {
        	return dictionarys.getDictionaryCache(structField.configDictionaryName, tableName);
        }else{
            return dictionarys.getDictionary(structField, tableName);
        }
    }

    /**
     * 注册业务对象
     * @param businessObj
     * @return true 成功 false 失败
     */
    public boolean registBusinessObject(BusinessObject businessObj){
		// Custom fields are applied only while a project is open (dataPath non-empty);
		// registration happens either way.
		if (isLoadData()) {
			businessObj.customStructFields();//只有打开工程之后，才自定义字段
		}
    	return businessFactory.registBusinessObject(businessObj);
    }

	public BusinessObject getBusinessObject(Table table) {
    	return businessFactory.getBusinessObject(table);
    }

	public BusinessObject getBusinessObject(String tableName) {
		return businessFactory.getBusinessObject(tableName);
	}
	
	public BusinessObject getBusinessObject(DataRow dataRow) {
    	return businessFactory.getBusinessObject(dataRow);
    }

	/**记录表关系
	 *
	 * @param key
	 */
	public void registRelation(String key,String relationtype, String parentTableId, String childTableId, String strForeignKey, String strRelationstrength){
		// Uses the caller's key as-is, so a key already present replaces its relation.
		TableRelation tableRelation = new TableRelation(key, relationtype, parentTableId, childTableId, strForeignKey, strRelationstrength);
        relationsMap.put(key, tableRelation);
	}

    /**获取子表
     */
    public ArrayList<Table> getSubRelationTables(String tableName) {
        // Matches relations whose parent id equals tableName ignoring case and resolves children
        // by id; children with no loaded table are left out.
        ArrayList<Table> subtables = new ArrayList<>();
        Iterator<Map.Entry<String, TableRelation>> iterator = relationsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TableRelation> entry = iterator.next();
            TableRelation relation = entry.getValue();
            String parentTableId = relation.getTableA();
            String childTableId = relation.getTableB();
            if (parentTableId.toLowerCase().equals(tableName.toLowerCase())) {
                Table table = dataManager.getTableByID(childTableId);
                if(table!=null) subtables.add(table);
            }
        }

        return subtables;
    }
	
	//获取父表对应的子表表名
	public List<String> getChildTables(String parentTabledName) {
	        // Returns the raw child ids of matching relations, including ids with no loaded table,
	        // in relation insertion order.
	        List<String> childTableNames = new ArrayList<>();
	        Iterator<Map.Entry<String, TableRelation>> iterator = relationsMap.entrySet().iterator();
	        while (iterator.hasNext()) {
	            Map.Entry<String, TableRelation> entry = iterator.next();
	            TableRelation relation = entry.getValue();
	            String parentTableId = relation.getTableA();
	            String childTableId = relation.getTableB();
	            if (parentTableId.toLowerCase().equals(parentTabledName.toLowerCase())) {
	                childTableNames.add(childTableId);
	            }
	        }
		return childTableNames;
	}

    /**获取父表的子表关系
     */
    public ArrayList<TableRelation> getSubRelations(String parentTabledName) {
        // Collects each relation whose parent id matches ignoring case, in insertion order; empty
        // when none match.
        ArrayList<TableRelation> tableRelations = new ArrayList<>();
        Iterator<Map.Entry<String, TableRelation>> iterator = relationsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TableRelation> entry = iterator.next();
            TableRelation relation = entry.getValue();
            String parentTableId = relation.getTableA();
            if (parentTableId.toLowerCase().equals(parentTabledName.toLowerCase())) {
                tableRelations.add(relation);
            }

        }

        return tableRelations;
    }

    /**获取父表
     */
    public ArrayList<Table> getParentTables(String childTableName) {
        // Matches on the child id ignoring case, so a child with several parents yields one entry
        // per relation.
        ArrayList<Table> parentTables = new ArrayList<>();
        Iterator<Map.Entry<String, TableRelation>> iterator = relationsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TableRelation> entry = iterator.next();
            TableRelation relation = entry.getValue();
            String parentTableId = relation.getTableA();
            String childTableId = relation.getTableB();
            if (childTableId.toLowerCase().equals(childTableName.toLowerCase())) {
                // Adds null when no loaded table has the parent id.
                parentTables.add(dataManager.getTableByID(parentTableId));
            }
        }

        return parentTables;
    }
	
	public String getParentTableName(String childTabledName) {
        // Returns the parent id of the first relation in insertion order whose child matches, or
        // "" when none does.
        String parentTableName = "";
        Iterator<Map.Entry<String, TableRelation>> iterator = relationsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TableRelation> entry = iterator.next();
            TableRelation relation = entry.getValue();
            String parentTableId = relation.getTableA();
            String childTableId = relation.getTableB();
            if (childTableId.toLowerCase().equals(childTabledName.toLowerCase())) {
                parentTableName = parentTableId;
                break;
            }
        }

        return parentTableName;
    }
	
	public TableRelation getTableRelation(String parentTabledName,String childTabledName){
		// Both ids are compared ignoring case; returns null when the pair has no registered
		// relation.
		Iterator<Map.Entry<String, TableRelation>> iterator = relationsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TableRelation> entry = iterator.next();
            TableRelation relation = entry.getValue();
            String parentTableId = relation.getTableA();
            String childTableId = relation.getTableB();
            if (parentTabledName.toLowerCase().equals(parentTableId.toLowerCase()) && childTabledName.toLowerCase().equals(childTableId.toLowerCase())) {
                return relation;
            }
        }
		
		return null;
	}
	
	public String createRelationQueryFilter(String parentTabledName,String childTabledName,DataRow dataRow){
		// A relation for this pair must be registered, since getTableRelation returns null
		// otherwise and the filter is built from its result directly.
		return getTableRelation(parentTabledName,childTabledName).createQueryRelationFilter(dataRow);
	}

    /**获取字段的输入方式
     *
     * @param tableName
     * @param fieldName
     */
    public UniInputType getInputType(String tableName, String fieldName) {
        // An unknown table or field falls back to plain text input.
        Table table = getTable(tableName);
        if (table == null) {
            return UniInputType.UniValueFormatText;
        }
        StructField instruct = table.getField(fieldName);
        if (instruct == null) {
            return UniInputType.UniValueFormatText;
        }
        return instruct.getInputType();
    }

    /**
	 * 添加字典项
	 */
	public void registDictionary(String code, Dictionary dictionary){
		dictionarys.addDictionaryCache(code, dictionary);
	}
	
	/**
	 * 获取字典项
	 */
	public Dictionary getDictionary(String code){
		return dictionarys.getDictionaryCache(code);
	}
	
	public void setGISPlugIn(IGISPlugIn igisPlugIn) {
		gisPlugIn = igisPlugIn;
	}
	
	public IGISPlugIn getGISPlugIn() {
		return gisPlugIn;
	}
	
	public boolean locateFeature(DataRow row) {
		// Returns false when no GIS plugin is set; this variant sends the row's pk_uid value,
		// while the select and detail variants use getId().
		if (gisPlugIn == null) {
			return false;
		} 
		String tableName = row.getTableName();
		String guid = row.getValue("pk_uid");
		return gisPlugIn.locateFeature(tableName, guid);
	}
	
	public boolean locateAndSelectFeature(DataRow row) {
		// Without a plugin nothing is located and false is returned.
		if (gisPlugIn == null) {
			return false;
		} 
		String tableName = row.getTableName();
		String guid = row.getId();
		return gisPlugIn.locateAndSelFeature(tableName, guid);
	}

	/**
	 * 定位选中元素
	 * @param dataRows 需要查询的列表
	 * @param page 游标当前的页
	 * @param queryBean 查询项
	 */
	public boolean locateAndSelectFeature(ArrayList<DataRow> dataRows, int page, LoadTask.QueryBean queryBean){
		// Delegates the page of rows and the query to the plugin directly, with no check for a
		// missing plugin.
		return gisPlugIn.locateAndSelFeature(dataRows, page, queryBean);
	}

	public boolean openDetailView(DataRow row) {
		if (gisPlugIn == null) {
			return false;
		} 
		String tableName = row.getTableName();
		String guid = row.getId();
		// An empty id returns false without calling the plugin.
		if(TextUtils.isEmpty(guid)){
			return false;
		}
		return gisPlugIn.openDetailActivity(tableName, guid);
	}
    
	public IDataProvider getMetaDataProvider(){
		// Null after close() or before initProject has registered the meta provider.
		return dataProviderMap.get(metaProviderId);
	}
	
	public void addForm(String tableId, UniForm form){
		// Upper-cased so that getForm and containsForm, which also upper-case, ignore case.
		uniForms.put(tableId.toUpperCase(), form);
	}
	
	public UniForm getForm(String tableName) {
		UniForm form = null;
		// A table with no registered form returns null.
		String tableId = tableName.toUpperCase();
		if (uniForms.containsKey(tableId)) {
			form = uniForms.get(tableId);
		}
		return form;
	}
	
	public void addMzList(String tableId, MzList mzList){
		mzLists.put(tableId.toUpperCase(), mzList);
	}
	
	public MzList getMZList(String tableName) {
		// Keys are stored upper-cased and the lookup key is upper-cased too, so lookup ignores
		// case.
		String key = (tableName + "-" + "LIST").toUpperCase();
		// For "parcel" the key is "PARCEL-LIST", so a list is found only if addMzList was called
		// with an id carrying the "-LIST" suffix.
		return mzLists.get(key);
	}

	/**
	 * 判定当前字符串是否存在于配表中
	 * @param tableName
	 */
	public boolean containsForm(String tableName) {
		boolean ret = false;
		if(TextUtils.isEmpty(tableName))
			return false;
		// Null or empty names return false before upper-casing.
		String tableId = tableName.toUpperCase();
		ret = uniForms.containsKey(tableId);
		return ret;
	}

    /**加载CSV配置文件
     * 会返回一个内建检索功能推荐词框
     * @param path
     */
    public UniSearchableArray loadCSVConfig(String path) {
        return UniSearchableArray.createFromCSV(path);
    }
	
	public DisplayWorldToPixelPointListener getPixelPointListener() {
		return pixelPointListener;
	}

	public void setPixelPointListener(DisplayWorldToPixelPointListener pixelPointListener) {
		this.pixelPointListener = pixelPointListener;
	}
	
	public DataProperties getProperties() {
		return properties;
	}
	
	public Struct getStruct(String tableName){
		// Exact-key lookup with no case folding; a key that is not present gives null.
		if(structMap.containsKey(tableName)){
			return structMap.get(tableName);
		}
		return null;
	}

	/**
	 * 是否包含此表
	 * @param tableName
     */
	public boolean isHaveTable(String tableName){
		// False for an unknown name and for a registered table whose exists() is now false.
		Table table = getTable(tableName);
		if(table == null || !table.exists()){
			return false;
		}
		return true;
	}
	
	/**获取查询的表数据
	 * 工程查询的表应该与普通版本一致（区别于获取工程下的所有表数据）
	 */
	public ArrayList<Table> getQueryTables(){
		// Starts from the feature-layer list; settings, when loaded, replace it entirely,
		// otherwise a set listener may filter it, and with neither it is returned as is.
		ArrayList<Table> tables = getQueryTables(true);
		//进行图层过滤
		if(properties!=null){
			// loadProperties always creates properties, so after a project has opened the listener
			// branch is not reached.
			tables = (ArrayList<Table>) properties.getQueryableTables();
		}else if(queryTableListen!=null){
			tables = queryTableListen.getQueryTables(getQueryTables(true));
		}
		return tables;
	}

	/**
	 * 获取查询的表
	 * 工程查询的表应该与普通版本一致（区别于获取工程下的所有表数据）
	 */
	public ArrayList<Table> getQueryTables(boolean justFeatureClass) {
		ArrayList<Table> results = new ArrayList<Table>();
		// Keeps only existing tables with at least one field, whose names do not start with FL_ or
		// FS_, and, when the flag is set, only feature layers.
		int size = tablesList.size();
		for (int i = 0; i < size; ++i) {
			Table tb = tablesList.get(i);
			if (!tb.exists()) {
				continue;
			}
			//空表不列入图表清单
			if(tb.getStructFields().size()==0){
				continue;
			}

			// 去掉fl_sys_ zdb中特殊的需要参与查询的表
			String tblName = tb.getTableName().toUpperCase();
			// Prefixes are compared after upper-casing, so "fl_sys_table" is excluded too.
			if (tblName.startsWith("FL_") || tblName.startsWith("FS_")) {
				continue;
			}
			
			if(justFeatureClass && !tb.isFeatureLayer()){
				continue;
			}
			
			results.add(tb);
		}

		return results;
	}

	public void setZDBDataProvider(IDataProvider dataProvider) {
		// Stores the provider that getDataProvider hands out in place of a pooled connection to a
		// file with the same name.
		zdbDataProvider = dataProvider;
	}
	
	public IDataProvider getZDBDataProvider() {
		return zdbDataProvider;
	}

	/**
	 * 判断是否打开了工程
	 * @return true 打开 False
	 */
	public boolean isLoadData(){
		// True exactly while setDataPath holds a non-empty path, which holds from initProject
		// until close.
		String dataPath = getDataPath();
		if(TextUtils.isEmpty(dataPath)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 返回指定图层的名称，未找到时返回图层ID
	 * @param layerId
	 */
	public String getTableNameByTableId(String layerId){
		// For an id with a registration row but an empty S_TABLENAME, or with no row at all, the
		// id itself is returned.
		String name="";
		DataRow tableRow = tableRegs.get(layerId);
		if(tableRow!=null){
			name=tableRow.getValue("S_TABLENAME");
		}
		if(TextUtils.isEmpty(name)){
			name=layerId;
		}
		return name;
	}

    /**
     *  获取表关系
     * @param relationName
     */
    public TableRelation getRelationByRelationName(String relationName) {
		return relationsMap.get(relationName);
    }

	/**
	 * Registration rows keyed by s_tableid exactly as read; initProject replaces the map, and
	 * appendZDB adds to it.
	 */
	private HashMap<String,DataRow> tableRegs = new HashMap<>();

	public long getDBHandle(String connectionID){
		// 0 is returned when no connection manager has been set through setDbConnections.
		if(dbConnections == null){
			return 0;
		}

		return dbConnections.getDBHandle(connectionID);
	}

	public void setDbConnections(IDBConnections dbConnections) {
		this.dbConnections = dbConnections;
	}

	private void loadStructProperties(){
	}

	public boolean isEditAutoSave(){
		// Returns false unconditionally.
		return false;
	}

	public void showCheckInfo(ArrayList<UniCheckRule> checkResults){

	}
}
