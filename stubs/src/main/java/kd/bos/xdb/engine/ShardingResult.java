// Stand-in for the platform: the statements of a sharded SQL.
package kd.bos.xdb.engine;

import kd.bos.xdb.sharding.sql.SQLInfo;

public class ShardingResult {
    private final SQLInfo[] sqlInfos;

    ShardingResult(SQLInfo[] sqlInfos) {
        this.sqlInfos = sqlInfos;
    }

    public SQLInfo[] getSQLInfos() {
        return sqlInfos;
    }
}
