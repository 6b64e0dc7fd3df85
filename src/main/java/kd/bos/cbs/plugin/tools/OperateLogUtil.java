package kd.bos.cbs.plugin.tools;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;

/**
 * 操作日志添加工具类
 */
public class OperateLogUtil {

	/** 写入简单操作日志
	 * @param view 视图
	 * @param formNumber 业务对象
	 * @param opName 操作KEY
	 * @param opDesc 操作描述
	 * @param orgId 组织ID
	 * @param modifyBillNo 编辑单据编号
	 * @param langEnumBridge 多语言操作描述
	 * @param args 操作描述参数
	 */
	public static void insertSimpleOperateLog(IFormView view, String formNumber,String opName,String opDesc,Long orgId,String modifyBillNo,MultiLangEnumBridge langEnumBridge,String ...args){
        // modifyBillNo is set after building, so it overrides anything buildLogInfo puts there.
        ILogService logService = (ILogService)ServiceFactory.getService(ILogService.class);
		AppLogInfo logInfo = buildLogInfo(opDesc, orgId, opName , formNumber , view, langEnumBridge, args);
		logInfo.setModifyBillNo(modifyBillNo);
		logService.addLog(logInfo);
	}
	
	/** 日志构建
	 * @param msg
	 * @param orgId
	 * @param opKey
	 * @param formNumber
	 * @param view
	 * @param langEnumBridge
	 * @param args
	 * @return
	 */
	private static OpLogAppInfo buildLogInfo(String msg, Long orgId, String opKey , String formNumber,IFormView view, MultiLangEnumBridge langEnumBridge, String... args) {
		OpLogAppInfo logInfo = new OpLogAppInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));

		String appNumber = view.getFormShowParameter().getAppId();
		
		// A single space is used as the start value so that isBlank still holds, and the
		// form-based lookup runs when the app number is empty or unknown.
		String appId = " ";
		if (StringUtils.isNotEmpty(appNumber)) {
			AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
			if (null != appInfo) {
				appId = appInfo.getId();
			}
		}
		if (StringUtils.isBlank(appId)) {
			BizAppService bizAppService = (BizAppService) ServiceFactory.getService(BizAppService.class);
			String billFormId = null;
			// For a list, the app is looked up by the bill form it lists. For a bill, it is looked
			// up by its own form id. Any other view type keeps the blank app id.
			if (view.getFormShowParameter() instanceof ListShowParameter) {
				ListShowParameter param = (ListShowParameter) view.getFormShowParameter();
				billFormId = param.getBillFormId();
			} else if (view.getFormShowParameter() instanceof BillShowParameter) {
				BillShowParameter param = (BillShowParameter) view.getFormShowParameter();
				billFormId = param.getFormId();
			}
			if (StringUtils.isNotBlank(billFormId)) {
				appId = bizAppService.getAppIdByFormNum(billFormId);
			}
		}
		logInfo.setBizAppID(appId);
		logInfo.setBizObjID(formNumber);
		// A null or zero org id falls back to the current request's org.
		if (orgId != null && 0 != orgId.longValue()) {
			logInfo.setOrgID(orgId);
		} else {
			logInfo.setOrgID(RequestContext.get().getOrgId());
		}
		TimeService timeService = new TimeService();
		logInfo.setOpTime(timeService.getCurrentSystemTime());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		String opName = null;
		try {
			// The operation name is read in zh_CN from the view's entity. Any failure, such as a
			// missing operation, a missing name map or a wrong type, leaves opName null instead of
			// failing the log.
			Map<String, Object> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(view.getEntityId(), opKey);
			opName = (String) ((Map<String, Object>) dataEntityOperate.get("name")).get("zh_CN");
		} catch (Exception e) {
			// 取不到操作元数据时忽略，操作名称保持为空
		}
		logInfo.setOpName(opKey, opName);
		// The stored description comes from the bridge text filled with args. For example,
		// "编号%s，删除成功" with one bill number gives a per-bill message.
		logInfo.setOpDesc(langEnumBridge,args);

		return logInfo;
	}
	
	/** 空实现，不写入日志
	 * @param view 视图
	 * @param formNumber 业务对象
	 * @param opName 操作KEY
	 * @param opDesc 操作描述
	 * @param orgId 组织ID
	 */
	public static void insertSimpleOperateLog(IFormView view, String formNumber,String opName,String opDesc,Long orgId){
	}
	
	/** 空实现，不写入日志
	 * @param view 视图
	 * @param formNumber 业务对象
	 * @param opName 操作KEY
	 * @param opDesc 操作描述
	 * @param orgId 组织ID
	 * @param modifyBillNo 编辑单据编号 
	 */
	public static void insertSimpleOperateLog(IFormView view, String formNumber,String opName,String opDesc,Long orgId,String modifyBillNo){
	}
	
	/** 空实现，不写入日志
	 * @param formNumber 业务对象
	 * @param opDesc 操作描述
	 * @param view 视图
	 */
	public static void insertOperateLog(AfterDoOperationEventArgs afterDoOperationEventArgs,String formNumber, String formName,
			String opDesc, IFormView view,boolean fromList){
	}

	private static void writeLog(AfterDoOperationEventArgs afterDoOperationEventArgs,IFormView view,String formNumber,String msg){
	}

}
