// Stand-in for the platform: a report; its rows are the store's rows of the report's form id.
package kd.bos.mvc.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView implements IReportView {
    public ReportView(String formId) {
        super(formId, new ReportShowParameter());
    }

    public ReportList getReportList() {
        return (ReportList) getControl("reportlistap");
    }

    @Override
    protected void start() {
        super.start();
        load();
    }

    @Override
    public void refresh() {
        load();
    }

    @Override
    protected void load() {
        ReportQueryParam queryParam = new ReportQueryParam();
        ((AbstractReportFormPlugin) plugin).beforeQuery(queryParam);
        rows.clear();
        // The filter from beforeQuery is only printed here; the platform passes it on to the
        // report's data query.
        rows.addAll(ORM.table(getEntityId()).values());
        showRows("report " + queryParam.getFilter());
    }
}
