// Stand-in for the platform: the sharding config of a table.
package kd.bos.xdb.sharding.config;

import java.util.HashSet;
import java.util.Set;

public class ShardingConfig {
    private final String table;
    private final int shardCount;
    private final String[] shardingFields;
    private final Options options;

    public ShardingConfig(String table, String dbRouteKey, int shardCount, String... shardingFields) {
        this.table = table;
        this.shardCount = shardCount;
        this.shardingFields = shardingFields;
        this.options = new Options(dbRouteKey);
    }

    public String getTable() {
        return table;
    }

    public int getShardCount() {
        return shardCount;
    }

    public String[] getShardingFields() {
        return shardingFields;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {
        private final String dbRouteKey;
        private final Set<String> indexNameSet = new HashSet<>();

        Options(String dbRouteKey) {
            this.dbRouteKey = dbRouteKey;
        }

        public String getDbRouteKey() {
            return dbRouteKey;
        }

        /** The fast-index fields. */
        public Set<String> getIndexNameSet() {
            return indexNameSet;
        }
    }
}
