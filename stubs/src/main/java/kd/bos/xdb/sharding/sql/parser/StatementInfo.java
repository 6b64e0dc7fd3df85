// Stand-in for the platform: a parsed statement, its tables (from druid's SchemaStatVisitor) and type.
package kd.bos.xdb.sharding.sql.parser;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.statement.SQLDeleteStatement;
import com.alibaba.druid.sql.ast.statement.SQLInsertStatement;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLUpdateStatement;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;

import kd.bos.xdb.sharding.sql.SQLInfo;
import kd.bos.xdb.sharding.sql.StatementType;

public class StatementInfo {
    private final SQLStatement statement;
    private final SQLInfo sqlInfo;

    StatementInfo(SQLStatement statement, SQLInfo sqlInfo) {
        this.statement = statement;
        this.sqlInfo = sqlInfo;
    }

    public SQLStatement getSQLStatement() {
        return statement;
    }

    public SQLInfo getSQLInfo() {
        return sqlInfo;
    }

    public List<TableInfo> getTableInfos() {
        SchemaStatVisitor visitor = SQLUtils.createSchemaStatVisitor(DbType.mysql);
        statement.accept(visitor);
        return visitor.getTables().keySet().stream().map(name -> new TableInfo(name.getName()))
            .collect(Collectors.toList());
    }

    public StatementType getStatementType() {
        return statement instanceof SQLSelectStatement ? StatementType.select
            : statement instanceof SQLInsertStatement ? StatementType.insert
            : statement instanceof SQLUpdateStatement ? StatementType.update
            : statement instanceof SQLDeleteStatement ? StatementType.delete : StatementType.other;
    }
}
