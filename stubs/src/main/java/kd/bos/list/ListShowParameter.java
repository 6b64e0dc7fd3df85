// Stand-in for the platform: what a list is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    public String getBillFormId() {
        return (String) params.get("billFormId");
    }

    public void setBillFormId(String billFormId) {
        params.put("billFormId", billFormId);
    }
}
