/*
 * Stand-in for the platform's form view: a page with its form id, its controls by key (a
 * container's items included), a model of field values and a client proxy.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ClientViewProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private final String pageId;
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final ClientViewProxy clientProxy = new ClientViewProxy();

    public FormView(String pageId, String formId) {
        this.pageId = pageId;
        formShowParameter.setFormId(formId);
    }

    /**
     * Adds the control, and the items of a container, to this view.
     */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        if (control instanceof Container) {
            ((Container) control).getItems().forEach(this::addControl);
        }
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        // This model keeps field values in a plain map by name, with no entity data behind them
        // and no change events, unlike the platform's data model.
        return new IDataModel() {
            @Override
            public Object getValue(String name) {
                return values.get(name);
            }

            @Override
            public void setValue(String name, Object value) {
                values.put(name, value);
            }

            @Override
            public MainEntityType getDataEntityType() {
                return EntityMetadataCache.getDataEntityType(formShowParameter.getFormId());
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public ClientViewProxy getClientProxy() {
        return clientProxy;
    }
}
