/*
 * Tests the sharding metric list: grouping the collected rows into one statistics bill, deleting
 * whole bills, clearing, and opening the statistics list. Rows are seeded for bills A and B, and
 * the saved statistics bill is read back from the store to check its entries.
 */
package kd.bos.cbs.plugin.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.cbs.plugin.PluginTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.id.ID;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;

class XDBMetricListPluginTest extends PluginTestBase {
    private static final String METRIC = "bos_cbs_shard_metric";

    /** Bill A: rows 1 to 5 with sql "select 2", "select 1", "select 1", null, ""; bill B: row 6. */
    private static FormView openWithMetrics() {
        // Row 4 has a null SQL and row 5 an empty one, so grouping must treat them alike.
        String[] sqls = {"select 2", "select 1", "select 1", null, ""};
        for (int i = 0; i < sqls.length; i++) {
            save(METRIC, i + 1L, "billnumber", "A", "flag", "f" + (i + 1), "sql", sqls[i], "stack", "s" + (i + 1));
        }
        save(METRIC, 6L, "billnumber", "B", "flag", "f6", "sql", "select 3", "stack", "s6");
        return FormView.open(METRIC);
    }

    private static String sqls(DynamicObject entry) {
        // A null SQL prints as an empty string so the lists compare as text.
        return entry.getDynamicObjectCollection("subentryentity").stream()
            .map(sub -> Objects.toString(sub.get("sql"), "")).collect(Collectors.toList()).toString();
    }

    @Test
    void statisticsSavesOneEntryPerBillAndOneSubEntryPerSql() {
        FormView list = openWithMetrics();
        list.invokeOperation("bar_group");
        assertShown("confirm: 统计采集的所有指标信息，是否确认？ [statisticGroup]");
        list.answer(MessageBoxResult.Yes);

        // Only one statistics bill is saved, so the first value is that bill.
        DynamicObject bill = ORM.table("bos_cbs_shard_metric_stat").values().iterator().next();
        long id = (Long) bill.getPkValue();
        assertEquals(ID.getCreateTime(id), bill.get("createtime"));
        // The number is GS- followed by the creation time of the id, formatted as
        // yyyyMMdd-HHmmssSSS; createtime equals that same time.
        assertEquals("GS-" + new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(ID.getCreateTime(id)), bill.get("number"));
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        assertEquals("A", entries.get(0).get("billnumber"));
        // Bill A's five rows become three sub-entries sorted by SQL: null and empty merge into
        // one, and the two select 1 rows into another.
        assertEquals("[, select 1, select 2]", sqls(entries.get(0)));
        assertEquals("B", entries.get(1).get("billnumber"));
        assertEquals("[select 3]", sqls(entries.get(1)));
        DynamicObject select2 = entries.get(0).getDynamicObjectCollection("subentryentity").get(2);
        // The select 2 sub-entry keeps flag f1 and stack s1 from row 1, the only row with that
        // SQL.
        assertEquals("f1 s1", select2.get("flag") + " " + select2.get("stack"));
        // After saving, the new bill opens in view mode by its id.
        assertShown("form: {formId=bos_cbs_shard_metric_stat, showType=MainNewTabPage, status=VIEW, pkId=" + id + "}");
    }

    @Test
    void statisticsWithoutMetricsSavesNothing() {
        FormView list = FormView.open(METRIC);
        list.invokeOperation("bar_group");
        list.answer(MessageBoxResult.Yes);
        // With no rows, the Yes answer only shows a tip: no bill is saved and no form opens.
        assertShown("tip: 没有指标信息，不用统计。");
        assertTrue(ORM.table("bos_cbs_shard_metric_stat").isEmpty());
        assertTrue(shown("form: ").isEmpty());
    }

    @Test
    void deleteWithNothingSelectedAsksNothing() {
        openWithMetrics().invokeOperation("bar_delete");
        // Without a selection no confirmation appears, and all six rows stay.
        assertTrue(shown("confirm: ").isEmpty());
        assertEquals(6, ORM.table(METRIC).size());
    }

    @Test
    void deleteRemovesEveryRowOfTheSelectedBills() {
        FormView list = openWithMetrics();
        // Rows 1 and 2 both belong to bill A, so every A row goes, leaving row 6 of bill B, and
        // one log is written for that one bill.
        list.select(1L, 2L);
        list.invokeOperation("bar_delete");
        assertShown("confirm: 删除所选表单的所有统计信息，是否确认？ [deleteBillStatistic]");
        list.answer(MessageBoxResult.Yes);
        assertEquals("[6]", ORM.table(METRIC).keySet().toString());
        assertEquals(1, shown("log: ").size());
        assertLogged("bizObjID=bos_cbs_shard_metric,", "opKey=bar_delete,", "opName=删除,", "opDesc=编号A，删除成功,",
            "modifyBillNo=A}");
        // The last screen line is the reloaded list.
        assertEquals("rows: [6]", FormView.SCREEN.get(FormView.SCREEN.size() - 1));
    }

    @Test
    void clearEmptiesTheMetricsAndLogs() {
        FormView list = openWithMetrics();
        list.invokeOperation("bar_clear");
        list.answer(MessageBoxResult.Yes);
        assertTrue(ORM.table(METRIC).isEmpty());
        // Clearing removes the rows of every bill and logs with the form id as bill number.
        assertLogged("opKey=bar_clear,", "opName=清除,", "opDesc=清除分片指标采集数据成功,", "modifyBillNo=bos_cbs_shard_metric}");
        assertEquals("rows: []", FormView.SCREEN.get(FormView.SCREEN.size() - 1));
    }

    @Test
    void viewOpensTheStatisticsList() {
        FormView.open(METRIC).invokeOperation("bar_view");
        // The view button opens the statistics list, not a single bill.
        assertShown("form: {billFormId=bos_cbs_shard_metric_stat, showType=MainNewTabPage}");
    }
}
