/*
 * Stand-in for the platform's form plug-in base: bound to a view, with the events the form engine
 * raises.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public abstract class AbstractFormPlugin {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) view.getControl(key);
    }

    /**
     * Raised once the view's data is bound; the base plug-in has nothing to add.
     */
    public void afterBindData(EventObject e) {
    }
}
