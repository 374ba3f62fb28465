// Stand-in for the host's form view: made for an open page and registered in the session;
// what it does for the client is queued as client actions.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView, IClientViewProxy {
    private final FormShowParameter parameter;
    private final PageCache pageCache = new PageCache();
    private final DataModel model = new DataModel();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<Object> actions = new ArrayList<>();

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        SessionManager.getCurrent().register(this);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, k -> new CustomControl(k, this));
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(this);
    }

    /** Names and values, given in turn. */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public void addAction(String action, Object param) {
        actions.add(map("a", action, "p", param));
    }

    @Override
    public void showForm(FormShowParameter fsp) {
        new FormView(fsp);
        addAction("showForm", map("formId", fsp.getFormId(), "pageId", fsp.getPageId(), "targetKey", fsp.getOpenStyle().getTargetKey()));
    }

    @Override
    public void sendFormAction(IFormView view) {
        addAction("sendDynamicFormAction", map("pageId", view.getPageId(), "actions", view.getActionResult()));
    }

    @Override
    public void showTipNotification(String message) {
        addAction("showTipNotification", message);
    }

    @Override
    public void updateView() {
        addAction("updateView", null);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        addAction("setEnable", map("enable", enable, "keys", Arrays.asList(keys)));
    }

    @Override
    public List<Object> getActionResult() {
        List<Object> result = new ArrayList<>(actions);
        actions.clear();
        return result;
    }

    private static class PageCache implements IPageCache {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }

    /** Values by field and row; each entry counts its rows. */
    private static class DataModel implements IDataModel {
        private final Map<String, Integer> rowCounts = new HashMap<>();
        private final Map<String, Map<Integer, Object>> values = new HashMap<>();

        /**
         * Empty in this stub. In the host's model, beginInit and endInit enclose bulk value
         * setting so that field-change events are not raised.
         */
        @Override
        public void beginInit() {
        }

        @Override
        public void endInit() {
        }

        @Override
        public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
            int first = getEntryRowCount(entryKey);
            rowCounts.put(entryKey, first + rowCount);
            return IntStream.range(first, first + rowCount).toArray();
        }

        @Override
        public int getEntryRowCount(String entryKey) {
            return rowCounts.getOrDefault(entryKey, 0);
        }

        @Override
        public void setValue(String fieldKey, Object value, int row) {
            values.computeIfAbsent(fieldKey, k -> new HashMap<>()).put(row, value);
        }

        @Override
        public Object getValue(String fieldKey, int row) {
            return values.getOrDefault(fieldKey, new HashMap<>()).get(row);
        }
    }
}
