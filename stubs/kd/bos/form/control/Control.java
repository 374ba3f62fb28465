// Stand-in for the host's control: a keyed part of a view.
package kd.bos.form.control;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class Control {
    protected final String key;
    protected final IFormView view;

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    protected IClientViewProxy getClientProxy() {
        return view.getService(IClientViewProxy.class);
    }
}
