// Stand-in for the platform: a combo box; its items are printed.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.mvc.FormView;

public class ComboEdit extends Control {
    public void setComboItems(List<ComboItem> items) {
        FormView.print(key + " items: " + items);
    }
}
