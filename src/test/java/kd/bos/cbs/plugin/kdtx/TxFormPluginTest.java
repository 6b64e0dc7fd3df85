/*
 * Tests the distributed transaction report: the scene combo, retry, prepare-timeout rollback, the
 * views, manual compensation, unlock and the row count each action needs. The compensate service
 * from ServiceFactory is cast to CompensateService so its transaction states and scenes can be
 * set. Report rows carry an xid, a scene id and a branch sequence.
 */
package kd.bos.cbs.plugin.kdtx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cbs.plugin.PluginTestBase;
import kd.bos.form.MessageBoxResult;
import kd.bos.kdtx.sdk.compensate.Compensate;
import kd.bos.kdtx.sdk.entity.BaseTxSceneInfo;
import kd.bos.kdtx.server.CompensateService;
import kd.bos.mvc.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.service.ServiceFactory;

class TxFormPluginTest extends PluginTestBase {
    private static final String REPORT = "bos_cbs_dtx_report";
    /**
     * openReport clears this service's maps before every test, so states set in one test do not
     * reach the next.
     */
    private final CompensateService service = (CompensateService) ServiceFactory.getService(Compensate.class);
    private ReportView report;

    /** Rows 0 and 1 of the report: x1 (failed) and x2 (prepare timed out). */
    @BeforeEach
    void openReport() {
        service.transactions.clear();
        service.transactions.put("x1", CompensateService.FAILED);
        service.transactions.put("x2", CompensateService.PREPARE_TIMEOUT);
        service.scenes.clear();
        service.scenes.add(new BaseTxSceneInfo("s1", "下单"));
        service.scenes.add(new BaseTxSceneInfo("s2", "付款"));
        save(REPORT, 1L, "xid", "x1", "tx_sceneid", "s1", "second_branch_seq", "3");
        save(REPORT, 2L, "xid", "x2", "tx_sceneid", "s2", "second_branch_seq", "4");
        report = (ReportView) FormView.open(REPORT);
    }

    /**
     * Counts report query lines, which grow each time the report reloads.
     */
    private int queries() {
        return shown("report ").size();
    }

    @Test
    void openListsScenesAndQueriesWithPageId() {
        assertShown("search_tx_sceneid items: [下单=s1, 付款=s2]");
        // The open query carries the page id and lists rows 1 and 2.
        assertShown("report {PAGE_ID=bos_cbs_dtx_report}: [1, 2]");
    }

    @Test
    void retryTakesFailedTransactionsOnly() {
        report.select(0);
        report.click("retry");
        // Row 0 is x1, whose branch sequence 3 is sent as seq.
        assertShown("compensate retry: {xid=x1, seq=3}");
        assertShown("success: 重试成功。");
        assertLogged("bizAppID=1CBS0000000001,", "bizObjID=bos_cbs_dtx_report,", "opKey=retry,", "opName=重试,",
            "opDesc=重试成功。}");
        // Two queries: the open, and the reload after the successful retry.
        assertEquals(2, queries());

        FormView.SCREEN.clear();
        // x1 is set back to failed so that, of rows 0 and 1, only x2 is not eligible.
        service.transactions.put("x1", CompensateService.FAILED);
        report.select(0, 1);
        report.click("retry");
        // One ineligible row rejects the whole selection: a tip names x2, no success message
        // appears, and the tip text is logged.
        assertEquals(Arrays.asList("tip: [x2] 不能进行此操作。"), shown("tip: "));
        assertTrue(shown("success: ").isEmpty());
        assertLogged("opDesc=[x2] 不能进行此操作。}");
    }

    @Test
    void rollbackTakesPrepareTimedOutTransactionsOnly() {
        report.select(1);
        report.click("prepare_timeout_rollback");
        assertShown("success: 回滚成功。");
        // Retrying the rollback on the same row x2 is refused with a tip.
        report.click("prepare_timeout_rollback");
        assertShown("tip: [x2] 不能进行此操作。");
        assertLogged("opKey=prepare_timeout_rollback,", "opName=回滚,", "opDesc=回滚成功。}");
        // Three queries in all, the open included.
        assertEquals(3, queries());
    }

    @Test
    void viewLogAndHyperlinkOpenTheLogReportOfTheRow() {
        String logReport = "form: {formId=dtx_log_report, showType=MainNewTabPage, filter={search_xid=x2, search_tx_sceneid=s2}}";
        report.select(1);
        report.click("view_log");
        assertEquals(Arrays.asList(logReport), shown("form: "));
        // The hyperlink on row 1 opens the same log report as the view_log button, filtered by xid
        // and scene id.
        report.getReportList().clickHyperlink(1);
        assertEquals(Arrays.asList(logReport, logReport), shown("form: "));
    }

    @Test
    void viewBusinessIdsAndBranchParams() {
        report.select(0);
        report.click("view_businessids");
        report.click("view_branch_params");
        assertEquals(Arrays.asList(
            "form: {formId=dtx_query_business, showType=MainNewTabPage, filter={search_xid=x1}}",
            "form: {formId=kdtx_branch_params, showType=MainNewTabPage, xid=x1}"), shown("form: "));
    }

    @Test
    void manualCompensateRefreshesWhenClosedWithOne() {
        report.select(0);
        report.click("manual_compensate");
        // The dialog is modal, and its close callback is btnok.
        assertShown("form: {showType=Modal, formId=dtx_mcp_list, xid=x1, tx_sceneid=s1, closeCallBack=btnok}");
        // Closing with 2 leaves the count at one query; closing with 1 reloads the report.
        report.closeShown(2);
        assertEquals(1, queries());
        report.closeShown(1);
        assertEquals(2, queries());
    }

    @Test
    void unlockAfterYesLogsSuccessOrTheServiceReason() {
        // x9 is unknown to the service, so its unlock fails; the refresh brings it in as row 2.
        save(REPORT, 3L, "xid", "x9", "tx_sceneid", "s1", "second_branch_seq", "1");
        report.refresh();
        report.select(0);
        report.click("unlock");
        assertShown("confirm: 将未完成的事务进行解锁单据操作，是否确认？ [unlock]");
        report.answer(MessageBoxResult.Yes);
        assertShown("compensate unlock: x1");
        assertShown("success: 解锁事务[x1]相关的业务单据成功。");
        report.select(2);
        report.click("unlock");
        report.answer(MessageBoxResult.Yes);
        // The failure message carries the service's reason in brackets, and both unlocks are
        // logged, two lines in all.
        assertShown("message:  无法解锁事务[x9]相关的业务单据,[unknown transaction x9]。");
        assertEquals(2, shown("log: ").size());
        assertLogged("opKey=unlock,", "opName=解锁,", "opDesc= 无法解锁事务[x9]相关的业务单据,[unknown transaction x9]。}");
    }

    @Test
    void actionsNeedTheRightNumberOfRows() {
        // With no row selected, each of the seven actions shows the same tip.
        for (String key : Arrays.asList("view_log", "retry", "prepare_timeout_rollback", "manual_compensate",
            "view_businessids", "view_branch_params", "unlock")) {
            report.click(key);
        }
        assertEquals(7, shown("tip: 请选择需要操作的事务。").size());

        Map<String, String> tips = new LinkedHashMap<>();
        tips.put("view_log", "只能选择一个事务查看。");
        tips.put("view_businessids", "只能选择一个事务查看。");
        tips.put("view_branch_params", "只能选择一个事务查看。");
        tips.put("manual_compensate", "只能选择一个事务补偿。");
        tips.put("unlock", "只能选择一个事务解锁业务单据。");
        // With two rows selected, only the single-row actions refuse; retry and rollback accept
        // several rows, so they are left out of the map.
        report.select(0, 1);
        tips.forEach((key, tip) -> {
            FormView.SCREEN.clear();
            report.click(key);
            assertEquals(Arrays.asList("tip: " + tip), FormView.SCREEN, key);
        });
    }
}
