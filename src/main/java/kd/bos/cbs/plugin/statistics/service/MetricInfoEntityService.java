/*
 * Reads collected sharding metric rows from bos_cbs_shard_metric through one shared instance. One
 * query lists the bill numbers seen; the other turns every row of one bill into MetricInfoEntity
 * objects.
 */
package kd.bos.cbs.plugin.statistics.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.cbs.plugin.statistics.common.entity.MetricInfoEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 分片指标采集数据查询
 */
public class MetricInfoEntityService {
    private static final String ENTITY_METRIC = "bos_cbs_shard_metric";
    private static final MetricInfoEntityService INSTANCE = new MetricInfoEntityService();

    public static MetricInfoEntityService get() {
        return INSTANCE;
    }

    /**
     * 采集到指标的所有单据编号，去重
     */
    public List<String> queryDistinctMetricBillNumber() {
        // An empty filter array loads every row, but only its billnumber field; distinct keeps
        // first-seen order, so rows A, B, A give [A, B].
        return Arrays.stream(BusinessDataServiceHelper.load(ENTITY_METRIC, "billnumber", new QFilter[0]))
            .map(row -> row.getString("billnumber")).distinct().collect(Collectors.toList());
    }

    /**
     * 单据的所有指标
     */
    public List<MetricInfoEntity> queryMetricInfoByBillNumber(String billNumber) {
        // Exact match, with one entity per stored row and no deduplication, so two rows with the
        // same SQL give two entries.
        QFilter filter = new QFilter("billnumber", "=", billNumber);
        return Arrays.stream(BusinessDataServiceHelper.load(ENTITY_METRIC, "flag,sql,stack", filter.toArray()))
            .map(row -> new MetricInfoEntity(row.getString("flag"), row.getString("sql"), row.getString("stack")))
            .collect(Collectors.toList());
    }
}
