/*
 * Drives the sharding log list, the archive task log list and the example program through
 * FormView. It checks table contents, the lines written to FormView.SCREEN and the operation logs.
 * Each test starts from the empty store and fixed context that PluginTestBase sets up.
 */
package kd.bos.cbs.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.cbs.plugin.example.Example;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;

/** The sharding log list and the archive log list; the example; every form opens. */
class LogListPluginTest extends PluginTestBase {

    @Test
    void everyFormOpensFromTheMetadata() {
        // Each form id must open and report that same id as its entity.
        for (String formId : Arrays.asList("bos_cbs_shard_log", "bos_cbs_archi_log", "bos_cbs_shard_metric",
            "bos_cbs_archi_schema", "bos_cbs_sharding_translate", "bos_cbs_dtx_report")) {
            assertEquals(formId, FormView.open(formId).getEntityId());
        }
    }

    @Test
    void exampleClearsTheArchiveLog() {
        // The example saves rows 1 and 2 and answers Yes to the clear prompt, so the table ends
        // empty and exactly one log line appears.
        Example.main(new String[0]);
        assertTrue(ORM.table("bos_cbs_archi_log").isEmpty());
        assertShown("rows: []");
        assertEquals(1, shown("log: ").size());
    }

    @Test
    void listsShowNewestIdFirstAlsoAfterRefresh() {
        for (String formId : Arrays.asList("bos_cbs_shard_log", "bos_cbs_archi_log")) {
            // The screen is cleared per form, so the two expected lines come from this form only:
            // one from opening and one from the refresh.
            FormView.SCREEN.clear();
            // The rows are saved out of order, so only sorting by id descending yields the shown
            // order 3, 2, 1.
            for (long id : new long[] {1, 3, 2}) {
                save(formId, id);
            }
            FormView.open(formId).invokeOperation("refresh");
            assertEquals(Arrays.asList("rows: [3, 2, 1]", "rows: [3, 2, 1]"), shown("rows"));
        }
    }

    @Test
    void shardLogClearEmptiesEveryRowOnYesOnly() {
        for (long id = 1; id <= 3; id++) {
            save("bos_cbs_shard_log", id);
        }
        FormView list = FormView.open("bos_cbs_shard_log");
        // Selecting one row does not narrow the clear; all three rows must go.
        list.select(1L);
        list.invokeOperation("bar_clear");
        assertShown("confirm: 清空所有日志，是否确认？ [clearBillStatistic]");
        // A No answer leaves every row; the later Yes still empties the table, and the last screen
        // line is the refreshed empty list.
        list.answer(MessageBoxResult.No);
        assertEquals(3, ORM.table("bos_cbs_shard_log").size());
        list.answer(MessageBoxResult.Yes);
        assertTrue(ORM.table("bos_cbs_shard_log").isEmpty());
        assertEquals("rows: []", FormView.SCREEN.get(FormView.SCREEN.size() - 1));
    }

    @Test
    void shardLogDeleteRemovesTheSelectedRows() {
        for (long id = 1; id <= 3; id++) {
            save("bos_cbs_shard_log", id, "entitynumber", "bill" + id);
        }
        FormView list = FormView.open("bos_cbs_shard_log");
        // Only the selected ids 1 and 2 are deleted, so the key set shows id 3 alone.
        list.select(1L, 2L);
        list.invokeOperation("delete");
        assertEquals("[3]", ORM.table("bos_cbs_shard_log").keySet().toString());
    }

    @Test
    void archiveLogClearWritesOneOperationLogOnYes() {
        save("bos_cbs_archi_log", 1L);
        FormView list = FormView.open("bos_cbs_archi_log");
        list.invokeOperation("bar_clear");
        list.answer(MessageBoxResult.No);
        assertTrue(shown("log: ").isEmpty());
        assertEquals(1, ORM.table("bos_cbs_archi_log").size());
        list.answer(MessageBoxResult.Yes);
        assertTrue(ORM.table("bos_cbs_archi_log").isEmpty());
        assertEquals(1, shown("log: ").size());
        // User 7 and org 100 come from the context set by PluginTestBase. The description is the
        // fixed clear text, and the form id fills the bill number field.
        assertLogged("userID=7,", "bizAppID=1CBS0000000001,", "bizObjID=bos_cbs_archi_log,", "orgID=100,",
            "opKey=bar_clear,", "opName=清空,", "opDesc=清空所有归档任务日志,", "modifyBillNo=bos_cbs_archi_log}");
    }
}
