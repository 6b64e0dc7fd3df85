/*
 * Confirms the toolbar batch actions of a shard-metric list and then carries out whichever one the
 * user accepted. beforeDoOperation shows a confirm dialog tagged with a callback id, and
 * confirmCallBack dispatches on that id once the user answers Yes. "statisticGroup" saves a new
 * statistic record with one entry per distinct bill number, each holding its metrics deduplicated
 * by SQL, and opens that record. "deleteBillStatistic" starts the dodelete operation, and
 * afterDoOperation then deletes and logs the metric rows of the selected bill numbers.
 * "clearBillStatistic" truncates the metric table, logs the clear and refreshes the list.
 */
package kd.bos.cbs.plugin.statistics.plugin.edit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cbs.plugin.statistics.common.entity.MetricInfoEntity;
import kd.bos.cbs.plugin.statistics.service.MetricInfoEntityService;
import kd.bos.cbs.plugin.tools.OperateLogUtil;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class XDBMetricListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject e) {
        // Item clicks from the toolbar keyed _toolbar_ are routed to itemClick; the batch actions
        // themselves run through the operation events below.
        addItemClickListeners("_toolbar_");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

    }

    /**
     * 批量操作按钮添加统计/删除/清除确认框
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Assumes every operation source on this list is a FormOperate; any other source would
        // fail this cast.
        FormOperate source = (FormOperate) args.getSource();
        String itemKey = source.getOperateKey();
        // Each branch only opens a dialog, and the work waits for confirmCallBack. That method
        // matches on the id string given to ConfirmCallBackListener here, so both strings must
        // stay identical.
        if ("bar_group".equals(itemKey)) {
            String confirmTip = ResManager.loadKDString("统计采集的所有指标信息，是否确认？", "XDBMetricListPlugin_0", "bos-cbs-plugin");
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("statisticGroup");
            this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Save, confirmCallBackListener);
        } else if ("bar_delete".equals(itemKey)) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // With no selected row no dialog opens, so deleteBillStatistic never fires from this
            // path.
            if (selectedRows.isEmpty()) {
                return;
            }
            String confirmTip = ResManager.loadKDString("删除所选表单的所有统计信息，是否确认？", "XDBMetricListPlugin_1", "bos-cbs-plugin");
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("deleteBillStatistic");
            this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBackListener);
        } else if ("bar_clear".equals(itemKey)) {
            String confirmTip = ResManager.loadKDString("清除所有指标信息，是否确认？", "XDBMetricListPlugin_2", "bos-cbs-plugin");
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("clearBillStatistic");
            this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBackListener);
        } else if ("bar_view".equals(itemKey)) {
            // Unlike the other branches, bar_view asks for no confirmation and just opens the list
            // of saved statistic records in a new main tab.
            ListShowParameter lsp = new ListShowParameter();
            lsp.setBillFormId("bos_cbs_shard_metric_stat");
            lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(lsp);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Any answer other than Yes closes the dialog with no effect.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (messageBoxClosedEvent.getCallBackId().equals("statisticGroup")) {
                ORM orm = ORM.create();
                DynamicObject statDyObj = orm.newDynamicObject("bos_cbs_shard_metric_stat");
                // The number is taken from the creation time encoded in this id. For example, an
                // id created at 14:05:09.123 ends the number with -140509123 after the GS- prefix
                // and the day.
                long id = DB.genGlobalLongId();
                // 由id解析出生成时间，作为编号的一部分
                Date date = ID.getCreateTime(id);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
                String number = "GS-" + sdf.format(date);
                statDyObj.set("id", id);
                statDyObj.set("number", number);
                statDyObj.set("createtime", date);
                // Entries appended to this collection are saved together with the header in the
                // single save call below.
                DynamicObjectCollection entryEntityCol = statDyObj.getDynamicObjectCollection("entryentity");
                List<String> billNumbers = MetricInfoEntityService.get().queryDistinctMetricBillNumber();
                // This check runs after the header object is built but before anything is saved.
                // An empty metric table therefore persists nothing and opens no form.
                if (billNumbers.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("没有指标信息，不用统计。", "XDBMetricListPlugin_3", "bos-cbs-plugin"));
                    return;
                }
                for (String billNumber : billNumbers) {
                    DynamicObject entryEntity = orm.newDynamicObject("bos_cbs_shard_metric_stat.entryentity");
                    entryEntity.set("billnumber", billNumber);
                    DynamicObjectCollection subEntryEntityCol = entryEntity.getDynamicObjectCollection("subentryentity");
                    // Issues one query per distinct bill number, so the work grows with the number
                    // of collected bill numbers.
                    List<MetricInfoEntity> metricInfos = MetricInfoEntityService.get().queryMetricInfoByBillNumber(billNumber);
                    // 按SQL语句去重
                    ArrayList<MetricInfoEntity> distinctMetricInfos = metricInfos.parallelStream().collect(Collectors.collectingAndThen(
                            Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(s -> {
                                // The TreeSet keys on SQL, and a null SQL counts as "", so null
                                // and empty SQL fall into one subentry. Records sharing a SQL keep
                                // only one flag and stack. For example, records with SQL a, b, a
                                // give two subentries, a then b, in SQL order rather than query
                                // order.
                                if (s.getSql() != null) {
                                    return s.getSql();
                                }
                                return "";
                            }))), ArrayList::new));

                    // Each subentry copies flag, sql and stack from a surviving record.
                    for (MetricInfoEntity mie : distinctMetricInfos) {
                        DynamicObject subEntryEntity = orm.newDynamicObject("bos_cbs_shard_metric_stat.entryentity.subentryentity");
                        subEntryEntity.set("flag", mie.getFlag());
                        subEntryEntity.set("sql", mie.getSql());
                        subEntryEntity.set("stack", mie.getStack());
                        subEntryEntityCol.add(subEntryEntity);
                    }
                    // The entry is added only after its subentries are filled.
                    entryEntityCol.add(entryEntity);
                }
                // 保存
                SaveServiceHelper.save(new DynamicObject[]{statDyObj});
                // 跳转统计详情界面
                BillShowParameter fsp = new BillShowParameter();
                fsp.setFormId("bos_cbs_shard_metric_stat");
                fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                fsp.setStatus(OperationStatus.VIEW);
                // Uses the same id set on the header above, so the view opens the record just
                // saved, read-only.
                fsp.setPkId(id);
                this.getView().showForm(fsp);
            } else if (messageBoxClosedEvent.getCallBackId().equals("deleteBillStatistic")) {
                // Runs the list's own delete operation; the matching metric rows are removed
                // afterwards in afterDoOperation.
                this.getView().invokeOperation("dodelete");
            } else if (messageBoxClosedEvent.getCallBackId().equals("clearBillStatistic")) {
                clearListData();
            }
        }
    }

    public void recordLog(String opName, String opDesc) {
    }

    /**
     * 清空按钮定义
     */
    private void clearListData() {
        // Truncate removes every row of the metric table on the basedata route regardless of list
        // selection or filters.
        String sql = "truncate table t_cbs_shard_metric ";
        DB.execute(DBRoute.basedata, sql);
        String opName = "bar_clear";
        String opDesc = ResManager.loadKDString("清除分片指标采集数据成功", "XDBMetricListPlugin_7", "bos-cbs-plugin");
        // The bridge carries the source text and resource key so the log description can be
        // resolved per language. The log's bill number is the form id itself, since no single
        // record is involved.
        MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("清除分片指标采集数据成功", "XDBMetricListPlugin_7", "bos-cbs-plugin");  // $NON-NLS-1$
        OperateLogUtil.insertSimpleOperateLog(this.getView(), "bos_cbs_shard_metric", opName, opDesc, RequestContext.get().getOrgId(), "bos_cbs_shard_metric", langEnumBridge);
        // Refresh so the list shows the now empty table.
        this.getView().invokeOperation("refresh");
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs ae) {
        super.afterDoOperation(ae);
        String operateKey = ae.getOperateKey();
        // Reads the selection after dodelete has finished, so it relies on the grid still holding
        // the selected rows at that point.
        if ("dodelete".equals(operateKey)) {
            BillList billList = this.getControl("billlistap");
            Set<String> billNoSet = new HashSet<>();
            DynamicObjectCollection collection = billList.getSelectedGridDatas(billList.getListFields()).getCollection();
            for (DynamicObject dyo : collection) {
                String billNumber = dyo.getString("billnumber");
                // The set collapses rows sharing a bill number. For example, three selected rows
                // over two bill numbers give two log entries and two filter values.
                billNoSet.add(billNumber);
            }
            if (!billNoSet.isEmpty()) {
                billNoSet.forEach(item -> {
                    String opName = "bar_delete";
                    String opDesc = String.format(ResManager.loadKDString("编号%s，删除成功", "XDBMetricListPlugin_5", "bos-cbs-plugin"), item);  // $NON-NLS-1$
                    MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("编号%s，删除成功", "XDBMetricListPlugin_5", "bos-cbs-plugin");  // $NON-NLS-1$
                    // The bill number is passed both as the edited bill number and as the %s
                    // argument of the multilingual description.
                    OperateLogUtil.insertSimpleOperateLog(this.getView(), "bos_cbs_shard_metric", opName, opDesc, RequestContext.get().getOrgId(), item, langEnumBridge, item);
                });
                // Deletes every metric record whose billnumber is in the set, including records
                // that were not selected but share a bill number.
                QFilter qf = new QFilter("billnumber" , "in" , billNoSet);
                BusinessDataWriter.delete("bos_cbs_shard_metric" , qf.toArray());
                this.getView().invokeOperation("refresh");
            }
        }
    }

    private <T> Predicate<T> distinct(Function<? super T, ?> key) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(key.apply(t), Boolean.TRUE) == null;
    }
}
