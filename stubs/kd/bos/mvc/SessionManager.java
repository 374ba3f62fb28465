// Stand-in for the host's session: the open pages' views by page id.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    /** Null for a page that is not open. */
    public IPageCache getPageCache(String pageId) {
        IFormView view = views.get(pageId);
        return view == null ? null : view.getPageCache();
    }
}
