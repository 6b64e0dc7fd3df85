// Stand-in for the platform: the kinds of SQL statement.
package kd.bos.xdb.sharding.sql;

public enum StatementType {
    select, insert, update, delete, other
}
