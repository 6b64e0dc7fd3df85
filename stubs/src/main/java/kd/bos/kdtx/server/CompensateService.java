// Stand-in for the platform: the compensation service over the transactions and scenes the host gives it.
package kd.bos.kdtx.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.response.CompensateResponse;
import kd.bos.kdtx.sdk.compensate.Compensate;
import kd.bos.kdtx.sdk.entity.BaseTxSceneInfo;
import kd.bos.mvc.FormView;

/** Retry takes failed transactions, rollback prepare-timed-out ones; the others come back wrong. */
public class CompensateService implements Compensate {
    public static final String FAILED = "failed";
    public static final String PREPARE_TIMEOUT = "prepare_timeout";
    /** xid -> state */
    public final Map<String, String> transactions = new HashMap<>();
    public final List<BaseTxSceneInfo> scenes = new ArrayList<>();

    @Override
    public List<BaseTxSceneInfo> queryTxSceneInfo() {
        return scenes;
    }

    @Override
    public CompensateResponse manuallyRetry(List<Map<String, String>> infos) {
        CompensateResponse response = new CompensateResponse();
        for (Map<String, String> info : infos) {
            FormView.print("compensate retry: " + info);
            change(response, info.get("xid"), FAILED, "retried");
        }
        return response;
    }

    @Override
    public CompensateResponse prepareTimeoutRollback(List<String> xids) {
        CompensateResponse response = new CompensateResponse();
        xids.forEach(xid -> change(response, xid, PREPARE_TIMEOUT, "rolledback"));
        return response;
    }

    private void change(CompensateResponse response, String xid, String from, String to) {
        if (from.equals(transactions.get(xid))) {
            transactions.put(xid, to);
        } else {
            response.getWrongTxList().add(new CompensateResponse.TxInfo(xid));
        }
    }

    @Override
    public void unlockBusinessOrder(String xid) {
        if (!transactions.containsKey(xid)) {
            throw new KdtxException("unknown transaction " + xid);
        }
        FormView.print("compensate unlock: " + xid);
    }
}
