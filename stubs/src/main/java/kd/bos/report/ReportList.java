// Stand-in for the platform: the grid of a report, over the rows of its view.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();

    public interface ReportModel {
        DynamicObject getRowData(int row);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public ReportModel getReportModel() {
        return view.rows::get;
    }

    /** Host-side: the user clicks the hyperlink of a row. */
    public void clickHyperlink(int row) {
        listeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this, row)));
    }
}
