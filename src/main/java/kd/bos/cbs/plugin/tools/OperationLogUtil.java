/*
 * Builds operation-log records for a form view and hands them to the log service. buildLogInfo
 * with a name bridge resolves the application id from the view's app number through the metadata
 * cache. When that yields nothing, it looks the id up by form id instead. It then fills user, org,
 * time, client and the operation fields. writeLog sends a list of such records in one batch call.
 */
package kd.bos.cbs.plugin.tools;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.util.StringUtils;

public class OperationLogUtil {

    /**
     * 写操作日志
     * @param appLogInfoList
     */
    public static void writeLog(List<AppLogInfo> appLogInfoList) {
        ILogService logService = (ILogService)ServiceFactory.getService(ILogService.class);
        // An empty list skips the service call entirely.
        if (!appLogInfoList.isEmpty()) {
            logService.addBatchLog(appLogInfoList);
        }
    }

    /**
     * 构建操作日志参数（返回未填充的日志对象）
     * @param msg
     * @param orgId
     * @param opKey
     * @param view
     * @return
     */
    public static OpLogAppInfo buildLogInfo(String msg, Long orgId, String opKey, IFormView view) {
        OpLogAppInfo logInfo = new OpLogAppInfo();

        return logInfo;
    }

    /**
     * 构建操作日志，msg为具体操作描述
     * @param msg
     * @param orgId
     * @param opKey
     * @param view
     * @return
     */
    public static OpLogAppInfo buildLogInfo(String msg, Long orgId, String opKey, IFormView view, MultiLangEnumBridge opNameBridge) {
        String formNumber = view.getFormShowParameter().getFormId();
        String appNumber = view.getFormShowParameter().getAppId();
        // A single space counts as blank, so a missing app number or a cache miss leads to the
        // lookup by form id below.
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        if (StringUtils.isBlank(appId)) {
            BizAppService bizAppService =  (BizAppService) ServiceFactory.getService(BizAppService.class);
            if (StringUtils.isNotEmpty(formNumber)) {
                appId = bizAppService.getAppIdByFormNum(formNumber);
            }
        }
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(formNumber);
        // The form id fills both the business object id and the modified bill id.
        logInfo.setModifyBillID(formNumber);
        // A null or zero orgId falls back to the org of the current request.
        if (orgId != null && 0 != orgId.longValue()) {
            logInfo.setOrgID(orgId);
        } else {
            logInfo.setOrgID(RequestContext.get().getOrgId());
        }
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(opKey, opNameBridge);
        logInfo.setOpDescription(msg);
        return logInfo;
    }
}
