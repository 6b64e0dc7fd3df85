/*
 * Drives a report page of distributed transactions: it fills the scene filter combo from a shared
 * compensate service, tags each query with this page's entity id, and turns toolbar clicks on
 * selected rows of "reportlistap" into service calls or into other forms opened for one
 * transaction. Retry and prepare-timeout rollback work on every selected row in one batch call,
 * then write an operation log and refresh the list. The view actions and manual compensate need
 * exactly one row. Unlock first asks for confirmation and does its work in confirmCallBack. A
 * closed manual-compensate dialog that returns 1 refreshes the list through closedCallBack.
 */
package kd.bos.cbs.plugin.kdtx.rpt;

import com.google.common.base.Joiner;

import dm.jdbc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bundle.BosRes;
import kd.bos.cbs.plugin.kdtx.DtxCompensate;
import kd.bos.cbs.plugin.kdtx.common.Constant;
import kd.bos.cbs.plugin.tools.OperationLogUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.response.CompensateResponse;
import kd.bos.kdtx.sdk.compensate.Compensate;
import kd.bos.kdtx.sdk.entity.BaseTxSceneInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.ExceptionUtils;

/**
 * 分布式事務清單
 */
public class TxFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Row field name for the transaction id; the same string is reused as the map key sent to
     * retry and as the custom parameter handed to opened forms.
     */
    public static final String KEY_XID = "xid";
    /**
     * Row field holding the transaction scene id; it is passed on to the log report filter and the
     * manual-compensate form.
     */
    public static final String KEY_SCENE_ID = "tx_sceneid";
    public static final String FORM_ID_DTX_LOG_REPORT = "dtx_log_report";
    public static final String FORM_ID_DTX_QUERY_BUSINESS = "dtx_query_business";
    public static final String FORM_ID_DTX_BRANCH_PARAMS = "kdtx_branch_params";
    /**
     * Toolbar item keys handled in itemClick; each must match a key in the toolbar "toolbarap" for
     * its branch to run.
     */
    public static final String RETRY = "retry";
    public static final String PREPARE_TIMEOUT_ROLLBACK = "prepare_timeout_rollback";
    public static final String MANUAL_COMPENSATE = "manual_compensate";
    public static final String VIEW_BUSINESS_IDS = "view_businessids";
    public static final String VIEW_BRANCH_PARAMS = "view_branch_params";
    /**
     * Also used as the confirm callback id, so confirmCallBack can tell the unlock confirmation
     * apart from other message boxes.
     */
    private static final String UNLOCK = "unlock";
    /**
     * Key under which each row's sequence value is sent to manuallyRetry, while SEQ_KEY is the row
     * field it is read from.
     */
    public static final String SEQ = "seq";
    public static final String SEQ_KEY = "second_branch_seq";
    /**
     * One static instance shared by every instance of this plugin, created once when the class
     * loads through getCompensateImpl.
     */
    private static Compensate compensate = getCompensateImpl();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        final ReportList control = (ReportList) this.getView().getControl("reportlistap");
        control.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // When the transaction application is not deployed, only a tip is shown and the scene
        // combo stays empty, so queryTxSceneInfo is never called.
        if(!Constant.isTccApp()){
            this.getView().showTipNotification(
                    BosRes.get("bos-cbs-plugin", "DTXTxCompensateListPlugin_2", "未部署分布式事务应用，无法启用分布式事务功能。"));
            return;
        }
        ComboEdit txComboEdit = this.getControl("search_tx_sceneid");
        // Each scene becomes one combo item that shows the scene name and stores the scene id as
        // its value, in the order the service returns them.
        final List<BaseTxSceneInfo> txSceneInfoList = compensate.queryTxSceneInfo();
        final List<ComboItem> items = new ArrayList<ComboItem>(txSceneInfoList.size());
        for (BaseTxSceneInfo txSceneInfo : txSceneInfoList) {
            final ComboItem comboItem = new ComboItem(new LocaleString(txSceneInfo.getName()), txSceneInfo.getId());
            items.add(comboItem);
        }
        txComboEdit.setComboItems(items);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Every report query carries this form's entity id under the filter key "PAGE_ID", added
        // after the base class has prepared the parameter.
        queryParam.getFilter().addFilterItem("PAGE_ID", this.getView().getEntityId());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        final IReportView reportView = (IReportView) getView();
        // The selection is read from the client-side state of the list: "selRows" holds indexes
        // into the report model and may be null when nothing has been selected.
        IClientViewProxy clientViewProxy = (IClientViewProxy) reportView.getService(IClientViewProxy.class);
        Map<String, Object> listStateMap = (Map) clientViewProxy.getViewState("reportlistap");
        List<Integer> rows = (List<Integer>) listStateMap.get("selRows");

        String VIEW_LOG = "view_log";
        // Only these seven keys need a selection; a click on any other item passes through this
        // method without further action.
        if (StringUtils.equals(VIEW_LOG, evt.getItemKey()) || StringUtils.equals(RETRY, evt.getItemKey()) ||
                StringUtils.equals(PREPARE_TIMEOUT_ROLLBACK, evt.getItemKey())||StringUtils.equals(MANUAL_COMPENSATE,  evt.getItemKey())
                || StringUtils.equals(VIEW_BUSINESS_IDS,  evt.getItemKey()) || StringUtils.equals(VIEW_BRANCH_PARAMS,  evt.getItemKey()) || StringUtils.equals(UNLOCK,  evt.getItemKey())) {
            // The empty check comes before every branch, so the single-row branches below can
            // safely read rows.get(0).
            if (rows == null || rows.isEmpty()) {
                reportView.showTipNotification(BosRes.get("bos-cbs-plugin", "DTXTxCompensateListPlugin_0", "请选择需要操作的事务。"));
                return;
            }

            if (StringUtils.equals(RETRY, evt.getItemKey())) {
                // Retry sends one map per selected row holding the row's xid and its second-branch
                // sequence, so all selected rows go to the service in a single call.
                List<Map<String, String>> infos = new ArrayList<Map<String, String>>(rows.size());
                for (Integer rowIndex : rows) {
                    Map<String, String> data = new HashMap<String, String>();
                    DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
                    String xid = (String) dynamicObject.get(KEY_XID);
                    String seq = (String) dynamicObject.get(SEQ_KEY);
                    data.put(KEY_XID, xid);
                    data.put(SEQ, seq);
                    infos.add(data);
                }
                CompensateResponse compensateResponse = compensate.manuallyRetry(infos);

                String desc;
                List<CompensateResponse.TxInfo> wrongTxList = compensateResponse.getWrongTxList();
                List<CompensateResponse.TxInfo> errTxList = compensateResponse.getErrTxList();
                // Only one outcome is reported, and they are checked in order: transactions the
                // service refused take precedence over ones that failed. For example, 1 refused
                // and 2 failed shows only the refused tip.
                if (wrongTxList != null && wrongTxList.size() > 0) {
                    desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_3", "[%s] 不能进行此操作。", Joiner.on(",").join(wrongTxList));
                    reportView.showTipNotification(desc);
                } else if (errTxList != null && errTxList.size() > 0) {
                    desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_4", "[%s] 重试失败。", Joiner.on(",").join(errTxList));
                    reportView.showMessage(desc);
                } else {
                    desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_5", "重试成功。");
                    reportView.showSuccessNotification(desc);
                }
                // The log entry records whatever message was shown, whether the call succeeded or
                // not, and the list is refreshed afterwards so the new states appear.
                MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("重试", "TXFormPlugin_11", "bos-cbs-plugin");
                OpLogAppInfo opLogAppInfo = OperationLogUtil.buildLogInfo(desc, 0L, evt.getItemKey(), getView(), langEnumBridge);
                OperationLogUtil.writeLog(Collections.singletonList(opLogAppInfo));
                reportView.refresh();
            }
            if (StringUtils.equals(PREPARE_TIMEOUT_ROLLBACK, evt.getItemKey())) {
                // Rollback needs only the xid of each selected row, with no sequence value.
                List<String> xids = new ArrayList<String>(rows.size());
                for (Integer rowIndex : rows) {
                    DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
                    xids.add((String) dynamicObject.get(KEY_XID));
                }
                // The result is handled exactly as for retry: refused, then failed, then success,
                // followed by an operation log entry and a refresh.
                CompensateResponse compensateResponse = compensate.prepareTimeoutRollback(xids);
                String desc;
                List<CompensateResponse.TxInfo> wrongTxList = compensateResponse.getWrongTxList();
                List<CompensateResponse.TxInfo> errTxList = compensateResponse.getErrTxList();
                if (wrongTxList != null && wrongTxList.size() > 0) {
                    desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_3", "[%s] 不能进行此操作。", Joiner.on(",").join(wrongTxList));
                    reportView.showTipNotification(desc);
                } else if (errTxList != null && errTxList.size() > 0) {
                    desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_6", "[%s] prepare超时回滚失败。", Joiner.on(",").join(errTxList));
                    reportView.showMessage(desc);
                } else {
                    desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_7", "回滚成功。");
                    reportView.showSuccessNotification(desc);
                }
                MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("回滚", "TXFormPlugin_12", "bos-cbs-plugin");
                OpLogAppInfo opLogAppInfo = OperationLogUtil.buildLogInfo(desc, 0L, evt.getItemKey(), getView(), langEnumBridge);
                OperationLogUtil.writeLog(Collections.singletonList(opLogAppInfo));
                reportView.refresh();
            }
            if (StringUtils.equals(VIEW_LOG, evt.getItemKey())) {
                // Viewing works on one transaction only; with two or more rows selected the user
                // gets a tip and nothing opens.
                if (rows.size() > 1) {
                    reportView.showTipNotification(BosRes.get("bos-cbs-plugin", "DTXTxCompensateListPlugin_1", "只能选择一个事务查看。"));
                    return;
                }

                final int rowIndex = rows.get(0);
                DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
                String xid = (String) dynamicObject.get(KEY_XID);
                String txSceneId = (String) dynamicObject.get(KEY_SCENE_ID);
                // Opens the log report in a new main tab, filtered to this row's xid and scene;
                // hyperLinkClick builds the same request.
                final ReportShowParameter rsp = new ReportShowParameter();
                rsp.setFormId(FORM_ID_DTX_LOG_REPORT);
                rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                final ReportQueryParam rqp = new ReportQueryParam();
                final FilterInfo filterInfo = new FilterInfo();
                filterInfo.addFilterItem("search_xid", xid);
                filterInfo.addFilterItem("search_tx_sceneid", txSceneId);
                rqp.setFilter(filterInfo);
                rsp.setQueryParam(rqp);
                reportView.showForm(rsp);
            }
            if (StringUtils.equals(VIEW_BUSINESS_IDS, evt.getItemKey())) {
                if (rows.size() > 1) {
                    reportView.showTipNotification(BosRes.get("bos-cbs-plugin", "DTXTxCompensateListPlugin_1", "只能选择一个事务查看。"));
                    return;
                }

                final int rowIndex = rows.get(0);
                DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
                String xid = (String) dynamicObject.get(KEY_XID);
                // The business-id report is filtered by xid only, without the scene id.
                final ReportShowParameter rsp = new ReportShowParameter();
                rsp.setFormId(FORM_ID_DTX_QUERY_BUSINESS);
                rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                final ReportQueryParam rqp = new ReportQueryParam();
                final FilterInfo filterInfo = new FilterInfo();
                filterInfo.addFilterItem("search_xid", xid);
                rqp.setFilter(filterInfo);
                rsp.setQueryParam(rqp);
                reportView.showForm(rsp);
            }
            if (StringUtils.equals(VIEW_BRANCH_PARAMS, evt.getItemKey())) {
                if (rows.size() > 1) {
                    reportView.showTipNotification(BosRes.get("bos-cbs-plugin", "DTXTxCompensateListPlugin_1", "只能选择一个事务查看。"));
                    return;
                }

                final int rowIndex = rows.get(0);
                DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
                String xid = (String) dynamicObject.get(KEY_XID);
                // Branch parameters open as a plain form that receives the xid as a custom
                // parameter rather than as a report filter.
                final FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId(FORM_ID_DTX_BRANCH_PARAMS);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setCustomParam(KEY_XID, xid);
                this.getView().showForm(formShowParameter);
            }
            if (StringUtils.equals(MANUAL_COMPENSATE, evt.getItemKey())) {
                if (rows.size() > 1) {
                    reportView.showTipNotification(BosRes.get("bos-cbs-plugin", "DTXTxCompensateListPlugin_1", "只能选择一个事务补偿。"));
                    return;
                }

                final int rowIndex = rows.get(0);
                DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
                String xid = (String) dynamicObject.get(KEY_XID);
                String txSceneId = (String) dynamicObject.get(KEY_SCENE_ID);
                // Opens as a modal dialog; the "btnok" close callback sends its result to
                // closedCallBack, which decides whether to refresh.
                final FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("dtx_mcp_list");
                parameter.setCustomParam(KEY_XID, xid);
                parameter.setCustomParam("tx_sceneid", txSceneId);
                parameter.setCloseCallBack(new CloseCallBack(this, "btnok"));
                reportView.showForm(parameter);
            }

            // Unlock does no work here: it only shows a Yes/No confirmation tagged with the UNLOCK
            // callback id, and the work happens in confirmCallBack.
            if(StringUtil.equals(UNLOCK, evt.getItemKey())){
                if (rows.size() > 1) {
                    reportView.showTipNotification(BosRes.get("bos-cbs-plugin", "TXFormPlugin_1", "只能选择一个事务解锁业务单据。"));
                    return;
                }
                String confirmTip = BosRes.get("bos-cbs-plugin", "TXFormPlugin_2", "将未完成的事务进行解锁单据操作，是否确认？");
                final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(UNLOCK);
                reportView.showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBackListener);
            }


        }
    }

    /**
     * Supplies the implementation stored in the static compensate field.
     */
    private static Compensate getCompensateImpl() {
        return new DtxCompensate();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The selection is read again when the message box closes, and the first selected row is
        // the one that gets unlocked.
        final IReportView reportView = (IReportView) getView();
        IClientViewProxy clientViewProxy = (IClientViewProxy) reportView.getService(IClientViewProxy.class);
        Map<String, Object> listStateMap = (Map) clientViewProxy.getViewState("reportlistap");
        List<Integer> rows = (List<Integer>) listStateMap.get("selRows");
        final int rowIndex = rows.get(0);
        // Proceeds only when the user chose Yes on the box opened with the UNLOCK callback id; any
        // other answer or box does nothing.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes
                && messageBoxClosedEvent.getCallBackId().equals(UNLOCK)){
            DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
            String xid = (String) dynamicObject.get(KEY_XID);
            // Each outcome below sets desc, and the finally block logs it, so the log text always
            // matches the message the user saw.
            String desc = "";
            try{
                compensate.unlockBusinessOrder(xid);
                desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_8", "解锁事务[%s]相关的业务单据成功。",xid);
                reportView.showSuccessNotification(desc);
            }catch (KDException e){
                String message = e.getMessage();
                if (e.getCause() instanceof KdtxException) {
                    message = e.getCause().getMessage();
                }
                desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_9", " 无法解锁事务[%1$s]相关的业务单据,[%2$s]。", xid, message);
                reportView.showMessage(desc);
            }catch (KdtxException e){
                desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_9", " 无法解锁事务[%1$s]相关的业务单据,[%2$s]。", xid, e.getMessage());
                reportView.showMessage(desc);
            }catch (Exception e){
                desc = BosRes.get("bos-cbs-plugin", "TXFormPlugin_10", " 解锁事务[%1$s]相关的业务单据失败。\n [%2$s]", xid,
                        ExceptionUtils.getExceptionStackTraceMessage(e));
                reportView.showMessage(desc);
            }finally {
                MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge("解锁", "TXFormPlugin_13", "bos-cbs-plugin");
                OpLogAppInfo opLogAppInfo = OperationLogUtil.buildLogInfo(desc, 0L, UNLOCK, getView(), langEnumBridge);
                OperationLogUtil.writeLog(Collections.singletonList(opLogAppInfo));
            }
        }
    }


    @Override
    public void closedCallBack(final ClosedCallBackEvent e) {
        // Only the manual-compensate dialog's "btnok" callback with return data counts. The data
        // is unboxed to int, and only the value 1 refreshes the list; any other value leaves it
        // unchanged.
        if (e.getActionId().equals("btnok") && e.getReturnData() != null) {
            final int resultType = (int) e.getReturnData();
            if (resultType == 1) {
                //补偿成功后刷新事务列表页面
                final IReportView reportView = (IReportView) this.getView();
                reportView.refresh();

            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Clicking a hyperlink opens the log report for the clicked row itself, not for the
        // selection, so it skips the selection checks that view_log applies.
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        IReportView reportView = (IReportView) getView();
        DynamicObject dynamicObject = ((ReportView) reportView).getReportList().getReportModel().getRowData(rowIndex);
        String xid = (String) dynamicObject.get(KEY_XID);
        String txSceneId = (String) dynamicObject.get(KEY_SCENE_ID);
        final ReportShowParameter rsp = new ReportShowParameter();
        rsp.setFormId(FORM_ID_DTX_LOG_REPORT);
        rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        final ReportQueryParam rqp = new ReportQueryParam();
        final FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("search_xid", xid);
        filterInfo.addFilterItem("search_tx_sceneid", txSceneId);
        rqp.setFilter(filterInfo);
        rsp.setQueryParam(rqp);
        reportView.showForm(rsp);
    }
}
