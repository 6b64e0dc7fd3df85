// Stand-in for the platform: a label; its text is printed.
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class Label extends Control {
    public void setText(String text) {
        FormView.print(key + ": " + text);
    }
}
