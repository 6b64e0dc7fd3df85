// Stand-in for the platform: holds the sharding configs the host adds.
package kd.bos.xdb;

import java.util.HashMap;
import java.util.Map;

import kd.bos.xdb.sharding.config.ShardingConfig;

public class XDBConfig {
    private static final Provider PROVIDER = new Provider();

    public static Provider getShardingConfigProvider() {
        return PROVIDER;
    }

    public static class Provider {
        private final Map<String, ShardingConfig> configs = new HashMap<>();

        public void add(ShardingConfig config) {
            configs.put(config.getTable().toLowerCase(), config);
        }

        public ShardingConfig getConfig(String table) {
            return configs.get(table.toLowerCase());
        }
    }
}
