/*
 * Stand-in for the platform's form view interface.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    Control getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    ClientViewProxy getClientProxy();
}
