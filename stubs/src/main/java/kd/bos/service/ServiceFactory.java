// Stand-in for the platform: the services asked for: the operation log (printed), app lookup, compensation.
package kd.bos.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.kdtx.sdk.compensate.Compensate;
import kd.bos.kdtx.server.CompensateService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.mvc.FormView;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        // Entries are printed and kept nowhere else, while the platform's log service persists
        // them for later viewing.
        SERVICES.put(ILogService.class, new ILogService() {
            @Override
            public void addLog(AppLogInfo logInfo) {
                FormView.print("log: " + logInfo);
            }

            @Override
            public void addBatchLog(List<AppLogInfo> logInfos) {
                logInfos.forEach(this::addLog);
            }
        });
        SERVICES.put(BizAppService.class,
            (BizAppService) formNum -> EntityMetadataCache.meta("app." + EntityMetadataCache.meta(formNum + ".app")));
        SERVICES.put(Compensate.class, new CompensateService());
    }

    public static Object getService(Class<?> type) {
        return SERVICES.get(type);
    }
}
