// Stand-in for the platform: the sharding engine, one statement per shard with the table named by shard number.
package kd.bos.xdb.engine;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;

import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.ShardingConfig;
import kd.bos.xdb.sharding.sql.SQLInfo;
import kd.bos.xdb.sharding.sql.parser.SQLParser;

public class ShardingEngineFactory {
    private static final ShardingEngine ENGINE = new ShardingEngine();

    public static ShardingEngine get() {
        return ENGINE;
    }

    public static class ShardingEngine {
        public ShardingResult sharding(String sql) {
            String table = SQLParser.parse1_stmtInfo(false, sql).getTableInfos().get(0).getName();
            ShardingConfig config = XDBConfig.getShardingConfigProvider().getConfig(table);
            if (config == null) {
                throw new IllegalArgumentException("no sharding config for table " + table);
            }
            SQLInfo[] sqlInfos = new SQLInfo[config.getShardCount()];
            for (int i = 0; i < sqlInfos.length; i++) {
                String shard = table + "$" + (i + 1);
                SQLStatement statement = SQLUtils.parseSingleStatement(sql, DbType.mysql);
                statement.accept(new MySqlASTVisitorAdapter() {
                    @Override
                    public boolean visit(SQLExprTableSource x) {
                        if (table.equalsIgnoreCase(x.getTableName())) {
                            x.setExpr(shard);
                        }
                        return true;
                    }
                });
                sqlInfos[i] = new SQLInfo(SQLUtils.toSQLString(statement, DbType.mysql));
            }
            return new ShardingResult(sqlInfos);
        }
    }
}
