// Stand-in for the platform: the sharding config of a main table.
package kd.bos.xdb.sharding.config;

public class MainTableConfig extends ShardingConfig {
    public MainTableConfig(String table, String dbRouteKey, int shardCount, String... shardingFields) {
        super(table, dbRouteKey, shardCount, shardingFields);
    }
}
