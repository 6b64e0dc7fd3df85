/*
 * Writes one operation log entry after an operation finishes. The entry takes the event's
 * operation key, the current request's org id and opDesc as its description.
 */
package kd.bos.cbs.plugin.archive.common.util;

import kd.bos.cbs.plugin.tools.OperateLogUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 数据归档操作日志
 */
public class ArchiveOperateLog {

    /**
     * 操作完成后写入一条操作日志，描述即opDesc
     */
    public static void insertOperateLog(AfterDoOperationEventArgs afterDoOperationEventArgs, String formNumber,
        String formName, String opDesc, IFormView view, boolean fromList) {
        // The description is wrapped with a resource key and project name, so the log utility
        // receives it in multi-language form.
        MultiLangEnumBridge langEnumBridge = new MultiLangEnumBridge(opDesc, "ArchiveOperateLog_0", "bos-cbs-plugin");
        OperateLogUtil.insertSimpleOperateLog(view, formNumber, afterDoOperationEventArgs.getOperateKey(), opDesc,
            RequestContext.get().getOrgId(), formNumber, langEnumBridge);
    }
}
