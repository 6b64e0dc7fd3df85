// Stand-in for the platform: a SQL text and whether it is a sharding SQL.
package kd.bos.xdb.sharding.sql;

public class SQLInfo {
    private final String sql;
    private boolean shardingSQL;

    public SQLInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public void setShardingSQL(boolean shardingSQL) {
        this.shardingSQL = shardingSQL;
    }
}
