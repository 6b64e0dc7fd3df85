// Stand-in for the platform: an operation log entry with its operation name and description.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    public void setOpName(String opKey, String opName) {
        fields.put("opKey", opKey);
        fields.put("opName", opName);
    }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        setOpName(opKey, opName.loadKDString());
    }

    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        setOpDescription(opDesc.loadKDString((Object[]) args));
    }

    public void setOpDescription(String opDesc) {
        fields.put("opDesc", opDesc);
    }
}
