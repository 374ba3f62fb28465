// Stand-in for the host's custom control: setData queues the data for its client.
package kd.bos.ext.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        Map<String, Object> param = new HashMap<>();
        param.put("key", key);
        param.put("data", data);
        getClientProxy().addAction("setCustomData", param);
    }
}
