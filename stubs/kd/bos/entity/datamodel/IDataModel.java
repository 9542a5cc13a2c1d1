/*
 * Stand-in for the platform's form data model: field values and the form's entity type.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);

    MainEntityType getDataEntityType();
}
