// Stand-in for the host's form view: the members this project calls.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IDataModel getModel();

    IFormView getViewNoPlugin(String pageId);

    Control getControl(String key);

    <T> T getService(Class<T> serviceClass);

    void showForm(FormShowParameter parameter);

    /** Queues on this view the client actions that the other view has queued. */
    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void updateView();

    void setEnable(Boolean enable, String... keys);

    /** The client actions queued so far; they are handed out once. */
    List<Object> getActionResult();
}
