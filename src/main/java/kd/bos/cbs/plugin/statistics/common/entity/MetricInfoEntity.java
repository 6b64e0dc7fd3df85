/*
 * Immutable holder of the flag, SQL text and call stack of one collected sharding metric row,
 * built by the metric query service from the stored fields of the same names.
 */
package kd.bos.cbs.plugin.statistics.common.entity;

/**
 * 分片指标采集数据
 */
public class MetricInfoEntity {
    private final String flag;
    private final String sql;
    private final String stack;

    public MetricInfoEntity(String flag, String sql, String stack) {
        this.flag = flag;
        this.sql = sql;
        this.stack = stack;
    }

    public String getFlag() {
        return flag;
    }

    public String getSql() {
        return sql;
    }

    public String getStack() {
        return stack;
    }
}
