package com.lorvetec.api.replica;

/**
 * 副本对象创建器
 * <p>
 * 可以创建 mzReplica, mzReplicaCollection, mzMCDBDataManager, mzReplicaManager对象
 */
public class mzReplicaFactory {

    /**
     * 创建  副本对象
     * 
     * @return 返回 mzReplica 对象，创建失败时返回 null
     */
    public static mzReplica CreateReplica() {
    	// Each factory method turns a 0 handle into null and wraps any other handle with bDispose
    	// true. The caller owns the result and must call dispose().
    	long pReplica = mzReplicaFactory_CreateReplica();
    	
    	return (pReplica == 0) ? null : new mzReplica(pReplica, true);
    }

    /**
     * 创建  副本容器 对象
     * 
     * @return 返回 mzReplicaCollection 对象，创建失败时返回 null
     */
    public static mzReplicaCollection CreateReplicaCollection() {
    	// The caller owns the collection. Disposing it also ends the replicas it hands out.
    	long pCollection = mzReplicaFactory_CreateReplicaCollection();
    	
    	return (pCollection == 0) ? null : new mzReplicaCollection(pCollection, true);
    }

    /**
     * 创建  副本多空间库数据管理器 对象
     * 
     * @return 返回 mzMCDBDataManager 对象，创建失败时返回 null
     */
    public static mzMCDBDataManager CreateMCDBDataManager() {
    	// The caller owns the manager and must dispose it.
    	long pMCDBDataManager = mzReplicaFactory_CreateMCDBDataManager();
    	
    	return (pMCDBDataManager == 0) ? null : new mzMCDBDataManager(pMCDBDataManager, true);
    }

    /**
     * 创建  副本管理器 对象
     * 
     * @return 返回 mzReplicaManager 对象，创建失败时返回 null
     */
    public static mzReplicaManager CreateReplicaManager() {
    	// The caller owns the manager and must dispose it.
    	long pReplicaManager = mzReplicaFactory_CreateReplicaManager();
    	
    	return (pReplicaManager == 0) ? null : new mzReplicaManager(pReplicaManager, true);
    }

   
	// define the native method   
    private static native long mzReplicaFactory_CreateReplica();
    private static native long mzReplicaFactory_CreateReplicaCollection();
    private static native long mzReplicaFactory_CreateMCDBDataManager();
    private static native long mzReplicaFactory_CreateReplicaManager();
    
}
