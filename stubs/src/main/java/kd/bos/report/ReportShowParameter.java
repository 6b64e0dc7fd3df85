// Stand-in for the platform: what a report is opened with.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    public void setQueryParam(ReportQueryParam queryParam) {
        params.put("filter", queryParam.getFilter());
    }
}
