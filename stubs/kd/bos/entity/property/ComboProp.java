/*
 * Stand-in for the platform's ComboProp: a combo field and its items.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /**
     * The display name of the item holding this value; the value itself when no item holds it.
     */
    public String getItemByName(String value) {
        return comboItems.stream().filter(item -> item.getValue().equals(value))
                .map(item -> item.getName().getLocaleValue()).findFirst().orElse(value);
    }
}
