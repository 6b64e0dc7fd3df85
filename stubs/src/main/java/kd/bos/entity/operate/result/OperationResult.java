// Stand-in for the platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds;

    public OperationResult(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
