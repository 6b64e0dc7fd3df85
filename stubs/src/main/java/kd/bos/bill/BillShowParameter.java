// Stand-in for the platform: what a bill is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    public void setStatus(OperationStatus status) {
        params.put("status", status);
    }

    public void setPkId(Object pkId) {
        params.put("pkId", pkId);
    }
}
