/*
 * Stand-in for the platform's session manager: the session's open views by page id. showForm
 * opens a form from its layout (metadata/<formId>.json on the class path: its controls by key and
 * class, its plug-ins by class) with the given custom parameters, binds the plug-ins and raises
 * afterBindData.
 */
package kd.bos.mvc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.EventObject;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /**
     * The open view of the page, null when the page has none.
     */
    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public IFormView showForm(String formId, Map<String, Object> customParams) {
        try (InputStream in = SessionManager.class.getResourceAsStream("/metadata/" + formId + ".json")) {
            if (in == null) {
                throw new KDBizException("form layout not found: " + formId);
            }
            JSONObject layout = JSON.parseObject(in, JSONObject.class);
            FormView view = new FormView(UUID.randomUUID().toString(), formId);
            customParams.forEach(view.getFormShowParameter()::setCustomParam);
            for (JSONObject item : layout.getJSONArray("controls").toJavaList(JSONObject.class)) {
                Control control = (Control) Class.forName(item.getString("type")).newInstance();
                control.setKey(item.getString("key"));
                view.addControl(control);
            }
            addView(view);
            for (String pluginClass : layout.getJSONArray("plugins").toJavaList(String.class)) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).newInstance();
                plugin.setView(view);
                plugin.afterBindData(new EventObject(view));
            }
            return view;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            throw new KDBizException("cannot open form " + formId + ": " + e);
        }
    }
}
