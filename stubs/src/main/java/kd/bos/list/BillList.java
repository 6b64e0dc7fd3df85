// Stand-in for the platform: the grid of a list; it shows every field of the list's entity.
package kd.bos.list;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return view.getSelectedRows();
    }

    public List<String> getListFields() {
        return Collections.singletonList("*");
    }

    public GridData getSelectedGridDatas(List<String> fields) {
        List<Object> pks = getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(view.getEntityId(), String.join(",", fields),
            new QFilter("id", "in", pks).toArray())));
        return new GridData(rows);
    }

    public static class GridData {
        private final DynamicObjectCollection collection;

        GridData(DynamicObjectCollection collection) {
            this.collection = collection;
        }

        public DynamicObjectCollection getCollection() {
            return collection;
        }
    }
}
