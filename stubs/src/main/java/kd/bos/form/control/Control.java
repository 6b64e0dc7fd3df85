// Stand-in for the platform: a control of a form, bound to its key and view.
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class Control {
    protected String key;
    protected FormView view;

    public void bind(String key, FormView view) {
        this.key = key;
        this.view = view;
    }
}
