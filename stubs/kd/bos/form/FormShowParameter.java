/*
 * Stand-in for the platform's form show parameter: the id of the form shown.
 */
package kd.bos.form;

public class FormShowParameter {

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
