/*
 * Holds the application number of the distributed transaction app and checks whether that app's
 * metadata is present.
 */
package kd.bos.cbs.plugin.kdtx.common;

import kd.bos.entity.AppMetadataCache;

/**
 * 分布式事务常量
 */
public class Constant {
    /** 分布式事务应用编码 */
    public static final String TCC_APP_NUMBER = "kdtx";

    /**
     * 是否部署了分布式事务应用
     */
    public static boolean isTccApp() {
        return AppMetadataCache.getAppInfo(TCC_APP_NUMBER) != null;
    }
}
