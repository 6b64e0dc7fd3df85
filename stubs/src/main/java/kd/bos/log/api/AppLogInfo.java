// Stand-in for the platform: an operation log entry, keeping what its setters get.
package kd.bos.log.api;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppLogInfo {
    protected final Map<String, Object> fields = new LinkedHashMap<>();

    public void setUserID(Long userId) {
        fields.put("userID", userId);
    }

    public void setBizAppID(String bizAppId) {
        fields.put("bizAppID", bizAppId);
    }

    public void setBizObjID(String bizObjId) {
        fields.put("bizObjID", bizObjId);
    }

    public void setOrgID(Long orgId) {
        fields.put("orgID", orgId);
    }

    public void setOpTime(Date opTime) {
        fields.put("opTime", opTime);
    }

    public void setClientType(String clientType) {
        fields.put("clientType", clientType);
    }

    public void setClientIP(String clientIp) {
        fields.put("clientIP", clientIp);
    }

    public void setModifyBillNo(String modifyBillNo) {
        fields.put("modifyBillNo", modifyBillNo);
    }

    public void setModifyBillID(String modifyBillId) {
        fields.put("modifyBillID", modifyBillId);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
