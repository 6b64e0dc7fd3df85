// Stand-in for the platform: the distributed-transaction service's unchecked exception.
package kd.bos.kdtx.common.exception;

public class KdtxException extends RuntimeException {
    public KdtxException(String message) {
        super(message);
    }
}
