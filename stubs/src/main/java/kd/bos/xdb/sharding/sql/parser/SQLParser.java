// Stand-in for the platform: the sharding SQL parser, on druid's MySQL parser.
package kd.bos.xdb.sharding.sql.parser;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;

import kd.bos.xdb.sharding.sql.SQLInfo;
import kd.bos.xdb.util.Ternary;

public class SQLParser {
    public static StatementInfo parse1_stmtInfo(boolean b, String sql) {
        SQLStatement statement = SQLUtils.parseSingleStatement(sql, DbType.mysql);
        return new StatementInfo(statement, new SQLInfo(SQLUtils.toSQLString(statement, DbType.mysql)));
    }

    public static Ternary<SQLStatement, SQLInfo, Boolean> parse2_extractParameter(Object[] params,
        SQLStatement statement, String sql) {
        return new Ternary<>(statement, new SQLInfo(sql), params != null);
    }

    public static StatementInfo parse3_resolveObject(SQLStatement statement, SQLInfo sqlInfo) {
        return new StatementInfo(statement, sqlInfo);
    }
}
