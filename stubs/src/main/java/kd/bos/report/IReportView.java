// Stand-in for the platform: the view of an open report.
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    void refresh();
}
