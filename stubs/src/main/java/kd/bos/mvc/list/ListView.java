// Stand-in for the platform: a list of an entity's rows in the order its plug-in sets.
package kd.bos.mvc.list;

import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;

public class ListView extends FormView {
    public ListView(String formId) {
        super(formId, new ListShowParameter());
        ((ListShowParameter) parameter).setBillFormId(formId);
    }

    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    protected void start() {
        load();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void load() {
        // Rows are not filtered here: only the event's order is used, while the platform's list
        // also applies the plug-in's filters.
        SetFilterEvent e = new SetFilterEvent(this);
        ((AbstractListPlugin) plugin).setFilter(e);
        rows.clear();
        rows.addAll(ORM.table(getBillFormId()).values());
        if (e.getOrderBy() != null) {
            String[] order = e.getOrderBy().trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> ((Comparable) a.get(order[0])).compareTo(b.get(order[0]));
            rows.sort("desc".equalsIgnoreCase(order[order.length - 1]) ? byField.reversed() : byField);
        }
        showRows("rows");
    }
}
