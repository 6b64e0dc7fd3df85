/*
 * Tests the archive schema list: switch checks, enabling, deleting and manual execution, with
 * schedule state read back through ArchiveManager. Schemas are saved by the helper with a number,
 * enable flag, schedule plan id and rule entries. A schedule counts as running when the manager
 * does not report it as ended.
 */
package kd.bos.cbs.plugin.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.archive.ArchiveManager;
import kd.bos.cbs.plugin.PluginTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;

class ArchiveSchemaBaseListPluginTest extends PluginTestBase {
    private static final String SCHEMA = "bos_cbs_archi_schema";

    @BeforeEach
    void switchArchivingOn() {
        // Both switches are on by default, and single tests clear one to check the matching
        // refusal. This runs after the base reset, which cleared them.
        System.setProperty("archive.enable", "true");
        System.setProperty("archive.account.enable", "true");
    }

    /** A schema with number S+id and one entry per config enable value (none: no entries). */
    private static void schema(long id, String enable, String planId, String... configEnables) {
        // The number is S plus the id, so id 41 gives S41 in tips and logs.
        DynamicObject schema = save(SCHEMA, id, "number", "S" + id, "enable", enable, "scheduleplanid", planId);
        DynamicObjectCollection entries = schema.getDynamicObjectCollection("entryentity");
        for (String configEnable : configEnables) {
            // Each entry links to a new config row whose enable value is the given string.
            entries.add(row(SCHEMA + ".entryentity", null, "config",
                row("bos_cbs_archi_config", null, "enable", configEnable)));
        }
    }

    private static boolean running(long id) {
        return !ArchiveManager.get().checkScheduleEnd(id);
    }

    @Test
    void archivingOffCancelsAllButDelete() {
        System.clearProperty("archive.enable");
        schema(1, "1", null);
        FormView list = FormView.open(SCHEMA);
        list.select(1L);
        // With archiving off, each of these five operations is cancelled: it returns null and
        // leaves exactly one tip on the cleared screen.
        for (String key : Arrays.asList("new", "modify", "enable", "disable", "execute")) {
            FormView.SCREEN.clear();
            assertNull(list.invokeOperation(key), key);
            assertEquals(Arrays.asList("tip: 归档功能未启用。"), FormView.SCREEN, key);
        }
        // Delete is not blocked by the switch and removes the selected schema.
        assertNotNull(list.invokeOperation("delete"));
        assertTrue(ORM.table(SCHEMA).isEmpty());
    }

    @Test
    void accountArchivingOffCancelsEnableAndDisable() {
        System.clearProperty("archive.account.enable");
        schema(2, "1", null);
        FormView list = FormView.open(SCHEMA);
        list.select(2L);
        // Here only enable and disable are checked against the account switch.
        for (String key : Arrays.asList("enable", "disable")) {
            FormView.SCREEN.clear();
            assertNull(list.invokeOperation(key), key);
            assertEquals(Arrays.asList("tip: 请先开启数据归档配置。"), FormView.SCREEN, key);
        }
    }

    @Test
    void enableRunsOneTimePlansAtOnce() {
        // Plan once repeats NONE and plan daily repeats DAY; schemas 31, 32 and 33 use once, daily
        // and no plan.
        save("sch_schedule", "once", "repeatmode", "NONE");
        save("sch_schedule", "daily", "repeatmode", "DAY");
        schema(31, "1", "once");
        schema(32, "1", "daily");
        schema(33, "1", null);
        FormView list = FormView.open(SCHEMA);
        list.select(31L, 32L, 33L);
        list.invokeOperation("enable");
        // Enabling starts the schedule of the one-time plan; the daily plan and the schema without
        // a plan stay stopped.
        assertTrue(running(31));
        assertFalse(running(32));
        assertFalse(running(33));
    }

    @Test
    void deleteStopsOnRunningSchedulesAndLogsDeletedIds() {
        schema(41, "1", null);
        schema(42, "1", null);
        schema(43, "1", null);
        // Schedules 41 and 42 are running before the delete, so the whole delete is refused.
        ArchiveManager.get().startSchedule(41);
        ArchiveManager.get().startSchedule(42);
        FormView list = FormView.open(SCHEMA);
        list.select(41L, 42L, 43L);
        assertNull(list.invokeOperation("delete"));
        // The tip lists the running numbers joined by a comma, and none of the three rows is
        // removed.
        assertShown("tip: S41,S42调度任务正在运行，无法删除。");
        assertEquals(3, ORM.table(SCHEMA).size());

        list.select(43L);
        list.invokeOperation("delete");
        assertEquals("[41, 42]", ORM.table(SCHEMA).keySet().toString());
        // The log description is a tab-separated table with a header line and one id, number line
        // per deleted schema; for 43 the number field reads null.
        assertLogged("bizObjID=bos_cbs_archi_schema,", "opKey=delete,", "opName=删除,",
            "opDesc=ArchiveScheduleId:\tArchiveScheduleNumber:\n43\tnull\n,");
    }

    @Test
    void executeStopsAtTheFirstRowWhoseRulesAreAllOff() {
        schema(51, "1", null, "1");
        schema(52, "1", null, "0", "0");
        FormView list = FormView.open(SCHEMA);
        list.select(51L, 52L);
        // Schema 51 has an enabled rule, but schema 52 has only disabled ones, so the execute is
        // cancelled and 51 is not started either.
        assertNull(list.invokeOperation("execute"));
        assertShown("archive change task: execute");
        assertShown("tip: 规则未启用。");
        assertFalse(running(51));
    }

    @Test
    void executeStopsAtAScheduleNotEnabled() {
        schema(61, "0", null);
        FormView list = FormView.open(SCHEMA);
        list.select(61L);
        assertNull(list.invokeOperation("execute"));
        // Enable value 0 stops the execute with a tip naming S61.
        assertShown("tip: S61调度计划未启用。");
        assertFalse(running(61));
    }

    @Test
    void executeRunsEverySchemaAndLogs() {
        // One enabled rule is enough (71), and a schema with no rules at all (73) also runs.
        schema(71, "1", null, "1", "0");
        schema(72, "1", null, "1");
        schema(73, "1", null);
        FormView list = FormView.open(SCHEMA);
        list.select(71L, 72L, 73L);
        list.invokeOperation("execute");
        assertTrue(running(71) && running(72) && running(73));
        assertShown("success: 调度作业已执行，请稍后查询运行日志列表。");
        assertLogged("opKey=execute,", "opDesc=编码：S71，数据归档规则手工执行成功。,", "modifyBillNo=S71}");
        // There are four logs: one success line per schema plus one summary with all three ids and
        // numbers.
        assertEquals(4, shown("log: ").size());
        assertLogged("opDesc=ArchiveScheduleId:\tArchiveScheduleNumber:\n71\tS71\n72\tS72\n73\tS73\n,");
    }
}
