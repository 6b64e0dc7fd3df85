// Stand-in for the platform: the client's state of a control.
package kd.bos.form;

public interface IClientViewProxy {
    Object getViewState(String key);
}
