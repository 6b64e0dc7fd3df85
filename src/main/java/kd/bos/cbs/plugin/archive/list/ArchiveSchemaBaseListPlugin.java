/*
 * Guards and logs operations on the archive schema list. beforeDoOperation first blocks modify,
 * new, disable, enable and execute while archiving is off. Enable and disable also need the
 * account-level archive switch, and enabling a schema whose schedule plan is one-shot starts it at
 * once. Delete is cancelled while any selected schema's schedule is still running, and the message
 * lists their numbers. Execute checks each selected schema before running its schedule and writing
 * per-row logs. After any operation that returns a result, afterDoOperation logs the ids and
 * numbers of the rows that succeeded.
 */
package kd.bos.cbs.plugin.archive.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.archive.ArchiveManager;
import kd.bos.archive.config.AccountEnable;
import kd.bos.archive.service.ArchiveService;
import kd.bos.cbs.plugin.archive.common.constant.ArchiveConstant;
import kd.bos.cbs.plugin.archive.common.util.ArchiveOperateLog;
import kd.bos.cbs.plugin.archive.common.util.ArchiveScheduleUtils;
import kd.bos.cbs.plugin.tools.OperateLogUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.xdb.service.ActionUtil;

/**
 * 数据归档规则列表插件
 */
public class ArchiveSchemaBaseListPlugin extends AbstractListPlugin implements ArchiveConstant {
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("_toolbar_");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        FormOperate op = (FormOperate) e.getSource();
        String operateKey = op.getOperateKey();
        IFormView view = getView();
        // Only these five keys depend on AccountEnable.isEnable; delete and any other key skip
        // this gate.
        if (("modify".equals(operateKey) || "new".equals(operateKey) || "disable".equals(operateKey) || "enable".equals(operateKey) || "execute".equals(operateKey))
                && !AccountEnable.isEnable()) {
            view.showTipNotification(ResManager.loadKDString("归档功能未启用。",
                    "ArchiveDataBaseTreeListPlugin_6", "bos-cbs-plugin"));
            e.setCancel(true);
            return;
        }
        if ("enable".equals(operateKey) || "disable".equals(operateKey)) {
            // validateArchiveEnable has already shown the tip and cancelled the event on failure,
            // so this only stops further handling.
            if (!validateArchiveEnable(e)) {
                return;
            }
            // Disable needs only the two switch checks; only enable goes on to the schedule step
            // below.
            if ("disable".equals(operateKey)) {
                return;
            }
            ListSelectedRowCollection listSelectedData = e.getListSelectedData();
            for (ListSelectedRow selectedRow : listSelectedData) {
                // 查询方案数据
                DynamicObject queryObj = BusinessDataServiceHelper.loadSingle(selectedRow.getPrimaryKeyValue(), "bos_cbs_archi_schema");
                // The plan is looked up from the scheduleplanid stored on each selected schema
                // record.
                PlanInfo planInfo = ArchiveScheduleUtils.getPlanInfo(queryObj.getString("scheduleplanid"));
                // 一次性调度立即执行
                if (Objects.nonNull(planInfo) && planInfo.getRepeatMode() == RepeatModeEnum.NONE) {
                    ArchiveScheduleUtils.execute(selectedRow.getPrimaryKeyValue());
                }
            }
        }
        if ("delete".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = e.getListSelectedData();
            List<Long> runningPKList = new ArrayList<>(listSelectedData.size());
            for (ListSelectedRow selectedRow : listSelectedData) {
                // The cast expects the list's primary keys to be Long values.
                long fid = (Long) selectedRow.getPrimaryKeyValue();
                // 排除已经结束的作业调度
                if (!ArchiveManager.get().checkScheduleEnd(fid)) {
                    runningPKList.add(fid);
                }
            }
            if (!runningPKList.isEmpty()) {
                List<String> runningScheduleList = new ArrayList<>(runningPKList.size());
                // One query fetches only the number field for all running schemas, using an "in"
                // filter on their ids.
                DynamicObject[] load = BusinessDataServiceHelper.load("bos_cbs_archi_schema", "number", new QFilter("id", "in", runningPKList).toArray());
                for (DynamicObject o : load) {
                    runningScheduleList.add(o.getString("number"));
                }
                // For example, numbers A01 and A02 are joined with a comma into "A01,A02", which
                // fills the %s of the message.
                String running = ActionUtil.joinArray(runningScheduleList.toArray(new String[0]), ",");
                // 调度任务正在运行中，无法删除
                view.showTipNotification(String.format(ResManager.loadKDString("%s调度任务正在运行，无法删除。",
                        "ArchiveDispatcherEditPlugin_5", "bos-cbs-plugin"), running));
                e.setCancel(true);
            }
        } else if ("execute".equalsIgnoreCase(operateKey)) {
            // Called once per execute operation, ahead of the per-row checks.
            ArchiveService.get().submitChangeTask(operateKey);
            ListSelectedRowCollection listSelectedData = e.getListSelectedData();
            for (ListSelectedRow row : listSelectedData) {
                // Only the fields the checks need are loaded: the number, the schema's enable
                // flag, and each entry row with its config's enable flag.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_cbs_archi_schema",
                        "number,enable,entryentity.id, entryentity.config, entryentity.config.enable",
                        new QFilter("id", "=", row.getPrimaryKeyValue()).toArray()
                );
                String enable = dynamicObject.getString("enable");
                String number = dynamicObject.getString("number");
                // 单据分录为空的不判断
                DynamicObjectCollection entryentity = (DynamicObjectCollection) dynamicObject.get("entryentity");
                // A schema with no entry rows skips the config check and is judged only by its own
                // enable flag.
                if (!entryentity.isEmpty()) {
                    boolean hasEnable = false;
                    // hasEnable ends up true if at least one entry's config has enable "1"; the
                    // loop does not stop early, but the outcome is the same.
                    for (DynamicObject entryitem : entryentity) {
                        String configEnable = ((DynamicObject) entryitem.get("config")).getString("enable");
                        if (Objects.equals("1", configEnable)) {
                            hasEnable = true;
                        }
                    }
                    // The first row that fails cancels the whole operation and returns, so no
                    // selected schema is executed, including rows already checked.
                    if (!hasEnable) {
                        view.showTipNotification(ResManager.loadKDString("规则未启用。", "ArchiveDispatcherEditPlugin_15", "bos-cbs-plugin"));
                        e.setCancel(true);
                        return;
                    }
                }
                // Only the value "0" counts as disabled; any other value passes.
                if (Objects.equals("0", enable)) {
                    view.showTipNotification(String.format(ResManager.loadKDString("%s调度计划未启用。",
                            "ArchiveDispatcherEditPlugin_11", "bos-cbs-plugin"), number));
                    e.setCancel(true);
                    return;
                }
            }
            // 执行作业调度
            listSelectedData.stream().map(ListSelectedRow::getPrimaryKeyValue).forEach(ArchiveScheduleUtils::execute);
            recordLog(listSelectedData);
            getView().showSuccessNotification(ResManager.loadKDString("调度作业已执行，请稍后查询运行日志列表。", "ArchiveDispatcherEditPlugin_10", "bos-cbs-plugin"));
        }
    }

    /**
     * Writes one operate-log entry per selected row under the list's bill form id, marked with the
     * "execute" key.
     */
    public void recordLog(ListSelectedRowCollection listSelectedData) {
        // The cast expects the view to be a ListView; its bill form id names the entity being
        // logged.
        String entityNumber = ((ListView) getView()).getBillFormId();
        String logTag = ResManager.loadKDString("手工执行", "ArchiveSchemaBaseListPlugin_1", "bos-cbs-plugin");
        for (ListSelectedRow selectedDatum : listSelectedData) {
            String entityDisplayName = getView().getFormShowParameter().getCaption();
            String opDesc = ResManager.loadKDString("编码：%1$s，%2$s手工执行成功。",
                    "ArchiveSchemaBaseListPlugin_2", "bos-cbs-plugin");
            // With number S001 and caption X, %1$s and %2$s give "编码：S001，X手工执行成功。".
            opDesc = String.format(opDesc, selectedDatum.getNumber(), entityDisplayName);
            // The bridge carries the same resource key and Chinese text as opDesc, with the number
            // and caption passed as its format arguments.
            MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("编码：%1$s，%2$s手工执行成功。", "ArchiveSchemaBaseListPlugin_2", "bos-cbs-plugin");
            OperateLogUtil.insertSimpleOperateLog(getView(), entityNumber, "execute", opDesc, RequestContext.get().getOrgId(), selectedDatum.getNumber(), langEnumBridge, selectedDatum.getNumber(), entityDisplayName);
        }

    }


    /**
     * 数据归档启用检测
     *
     * @param e 前置操作事件
     * @return true：可以继续执行操作
     */
    private boolean validateArchiveEnable(BeforeDoOperationEventArgs e) {
        // This account-level switch is a separate check from the AccountEnable.isEnable gate in
        // beforeDoOperation.
        if (!AccountEnable.isAccountEnable()) {
            getView().showTipNotification(ResManager.loadKDString("请先开启数据归档配置。",
                    "ArchiveDispatcherEditPlugin_6", "bos-cbs-plugin"));
            e.setCancel(true);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // With a null result nothing is logged.
        if (operationResult != null) {
            ListShowParameter showParameter = (ListShowParameter) getView().getFormShowParameter();
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // Success ids are turned into Long through toString so they can be compared with the
            // selected rows' keys; a key "1001" becomes 1001L.
            List<Long> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds()
                    .stream().map(id -> Long.parseLong(id.toString())).collect(Collectors.toList());
            StringBuilder opDesc = new StringBuilder(successPkIds.size() * 128);
            // When nothing succeeded the builder stays empty, so the length check below skips the
            // log.
            if (!successPkIds.isEmpty()) {
                // The header is followed by one tab-separated line per successful row, for example
                // "1001\tS001\n".
                opDesc.append("ArchiveScheduleId:\tArchiveScheduleNumber:\n");
                // Only rows that are both selected and in the success list are written.
                selectedRows.forEach(selectRow -> {
                    long id = Long.parseLong(selectRow.getPrimaryKeyValue().toString());
                    if (successPkIds.contains(id)) {
                        // After a delete the record no longer exists, so the literal "null" is
                        // written instead of loading the number.
                        if ("delete".equals(afterDoOperationEventArgs.getOperateKey())) {
                            opDesc.append(selectRow.getPrimaryKeyValue())
                                    .append('\t')
                                    .append("null")
                                    .append('\n');
                        } else {
                            // Every other operation reloads each successful row by id to read its
                            // current number, one load per row.
                            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, showParameter.getBillFormId());
                            opDesc.append(selectRow.getPrimaryKeyValue())
                                    .append('\t')
                                    .append(dynamicObject.getString("number"))
                                    .append('\n');
                        }
                    }
                });
            }
            if (opDesc.length() > 0) {
                ArchiveOperateLog.insertOperateLog(
                        afterDoOperationEventArgs,
                        showParameter.getBillFormId(),
                        showParameter.getCaption(),
                        opDesc.toString(),
                        getView(), true);
            }
        }
    }
}
