/*
 * Implements the compensate interface by forwarding each of its four calls, with arguments and
 * results unchanged, to the Compensate service returned by ServiceFactory. The service is looked
 * up again on every call, and none is kept in a field, so whatever the factory returns at call
 * time handles the request.
 */
package kd.bos.cbs.plugin.kdtx;

import java.util.List;
import java.util.Map;

import kd.bos.kdtx.common.response.CompensateResponse;
import kd.bos.kdtx.sdk.compensate.Compensate;
import kd.bos.kdtx.sdk.entity.BaseTxSceneInfo;
import kd.bos.service.ServiceFactory;

/**
 * 分布式事务补偿，交由平台的补偿服务处理
 */
public class DtxCompensate implements Compensate {

    private static Compensate service() {
        return (Compensate) ServiceFactory.getService(Compensate.class);
    }

    @Override
    public List<BaseTxSceneInfo> queryTxSceneInfo() {
        return service().queryTxSceneInfo();
    }

    @Override
    public CompensateResponse manuallyRetry(List<Map<String, String>> infos) {
        return service().manuallyRetry(infos);
    }

    @Override
    public CompensateResponse prepareTimeoutRollback(List<String> xids) {
        return service().prepareTimeoutRollback(xids);
    }

    @Override
    public void unlockBusinessOrder(String xid) {
        service().unlockBusinessOrder(xid);
    }
}
