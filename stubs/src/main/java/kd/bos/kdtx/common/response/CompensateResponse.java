// Stand-in for the platform: the transactions a compensation call could not take (wrong) or failed on (err).
package kd.bos.kdtx.common.response;

import java.util.ArrayList;
import java.util.List;

public class CompensateResponse {
    private final List<TxInfo> wrongTxList = new ArrayList<>();
    private final List<TxInfo> errTxList = new ArrayList<>();

    public List<TxInfo> getWrongTxList() {
        return wrongTxList;
    }

    public List<TxInfo> getErrTxList() {
        return errTxList;
    }

    public static class TxInfo {
        private final String xid;

        public TxInfo(String xid) {
            this.xid = xid;
        }

        @Override
        public String toString() {
            return xid;
        }
    }
}
