// Stand-in for the platform: lets a list plug-in set the order of the list's rows.
package kd.bos.form.events;

import java.util.EventObject;

public class SetFilterEvent extends EventObject {
    private String orderBy;

    public SetFilterEvent(Object source) {
        super(source);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
