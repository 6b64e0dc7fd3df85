/*
 * List plugin for the sharding operation log ("bos_cbs_shard_log"), showing the newest rows first.
 * The "bar_clear" operation opens a Yes/No confirmation tagged "clearBillStatistic". When the user
 * answers Yes, confirmCallBack truncates t_cbs_shard_log on the basedata route and refreshes the
 * list. For "delete", each selected row's entitynumber is looked up by primary key.
 */
package kd.bos.cbs.plugin.sharding.list;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 分片操作日志列表插件
 */
public class ShardingLogListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // 按照唯一键倒序
        e.setOrderBy("id desc");
    }

    @Override
    public void registerListener(EventObject e) {
        // Toolbar clicks from "_toolbar_" are registered here.
        this.addItemClickListeners("_toolbar_");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // The id must match the one given to the listener in beforeDoOperation; other
            // confirmations are ignored.
            if (messageBoxClosedEvent.getCallBackId().equals("clearBillStatistic")) {
                clearListData();
            }
        }
    }

    private void clearListData() {
        // Truncate removes every row in the table, whatever the list filter or selection.
        String sql = "truncate table t_cbs_shard_log ";
        DB.execute(DBRoute.basedata, sql);
        // Refreshing reloads the list so it shows the emptied table.
        getView().invokeOperation("refresh");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("delete".equals(operateKey)) {
            ResManager.loadKDString("删除分片操作日志。", "ShardingLogListPlugin_1", "bos-cbs-plugin");
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            for (ListSelectedRow selectedRow : selectedRows) {
                // Runs one query per selected row.
                String entityNumber = getEntityNumber(selectedRow.getPrimaryKeyValue());
                String.format(ResManager.loadKDString("编号%s，删除分片操作日志成功。", "ShardingLogListPlugin_2", "bos-cbs-plugin"),
                    entityNumber);
            }
        } else if ("bar_clear".equals(operateKey)) {
            String confirmTip = ResManager.loadKDString("清空所有日志，是否确认？", "ShardingLogListPlugin_0", "bos-cbs-plugin");
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("clearBillStatistic");
            // The operation itself goes on; the table is only cleared later, when the dialog is
            // answered Yes.
            this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBackListener);
        }
        super.beforeDoOperation(args);
    }

    public String getEntityNumber(Object fid) {
        QFilter filter = new QFilter("id", "=", fid);
        // queryOne fetches a single row matching the id and casts its entitynumber to String.
        return (String)QueryServiceHelper.queryOne("bos_cbs_shard_log", "entitynumber", new QFilter[] {filter})
            .get("entitynumber");
    }
}
