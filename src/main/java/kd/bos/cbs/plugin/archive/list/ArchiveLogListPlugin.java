/*
 * Shows the archive task log list with the newest rows first and lets the user wipe every log row.
 * The clear toolbar operation does not delete anything by itself: beforeDoOperation only opens a
 * yes/no confirm box tagged "clearBillLog". On Yes with that tag, confirmCallBack truncates the
 * log table, refreshes the list and writes one operate-log entry for the org of the current
 * request.
 */
package kd.bos.cbs.plugin.archive.list;

import java.util.EventObject;

import kd.bos.cbs.plugin.tools.OperateLogUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 归档日志列表插件
 */
public class ArchiveLogListPlugin extends AbstractListPlugin {
    /**
     * Sorting on "id desc" puts the highest log id at the top, so the latest entries appear first.
     */
    public void setFilter(SetFilterEvent e) {
        // 按照日志ID降序展示列表
        e.setOrderBy("id desc");
    }

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("_toolbar_");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast expects the event source to be a FormOperate, which supplies the operate key
        // compared below.
        FormOperate source = (FormOperate) args.getSource();
        String itemKey = source.getOperateKey();
        //清空所有日志
        if ("bar_clear".equals(itemKey)) {
            // 确认框的信息
            String confirmTip = ResManager.loadKDString("清空所有日志，是否确认？", "ArchiveLogListPlugin_0", "bos-cbs-plugin");
            // This callback id is the tag that confirmCallBack matches, so a confirm box from
            // another operation cannot trigger the truncate.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("clearBillLog");
            getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBackListener);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Choosing No or closing the box leaves the log data untouched.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (messageBoxClosedEvent.getCallBackId().equals("clearBillLog")) {
                // 清除日志数据
                clearListData();
                ResManager.loadKDString("清除数据", "ArchiveLogListPlugin_1", "bos-cbs-plugin");
                // 记录到操作日志
                String opDesc = ResManager.loadKDString("清空所有归档任务日志", "ArchiveLogListPlugin_2", "bos-cbs-plugin");
                MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("清空所有归档任务日志", "ArchiveLogListPlugin_2", "bos-cbs-plugin");
                OperateLogUtil.insertSimpleOperateLog(getView(), "bos_cbs_archi_log", "bar_clear", opDesc, RequestContext.get().getOrgId(), "bos_cbs_archi_log", langEnumBridge);
            }
        }
    }

    /**
     * 清理单据日志数据
     */
    private void clearListData() {
        // Truncate removes every row of the table on the basedata route, whatever filter the list
        // currently shows.
        String sql = "truncate table t_cbs_archi_log ";
        DB.execute(DBRoute.basedata, sql);
        // Refreshing reloads the list so it shows the now empty table.
        getView().invokeOperation("refresh");
    }

    public void recordLog(String opName, String opDesc) {

    }
}
