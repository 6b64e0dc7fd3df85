// Stand-in for the platform: the field a column expression names.
package kd.bos.xdb.sharding.sql;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLName;

public class PropertyInfo {
    private final String field;

    private PropertyInfo(String field) {
        this.field = field;
    }

    public static PropertyInfo of(SQLExpr column, boolean lowerCase) {
        String name = SQLUtils.normalize(column instanceof SQLName ? ((SQLName) column).getSimpleName() : column.toString());
        return new PropertyInfo(lowerCase ? name.toLowerCase() : name);
    }

    public String getField() {
        return field;
    }
}
