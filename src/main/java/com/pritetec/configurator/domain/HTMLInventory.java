/*
 * Extends Inventory for HTML forms, so every field it creates also carries HTML form field data.
 * getPCColumnIndexes links this child inventory to a parent inventory by matching each field's
 * parent name to a column in the parent, giving pairs of column indexes. isControlTypeInventory
 * reads the column type from each field's HTML form data to decide whether the whole inventory is
 * made of control columns. The isControlInventory flag is stored on its own through its setter and
 * is not derived from the fields.
 */
package com.pritetec.configurator.domain;

import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryDocument;
import com.pritetec.configurator.inventory0006.RscColumnType;

import java.util.HashMap;
import java.util.Map;

public class HTMLInventory extends Inventory {

    private boolean isControlInventory;

    public HTMLInventory() {
        super();
    }

    public HTMLInventory(InventoryDocument inventoryDocument) {
        super(inventoryDocument);
    }

    /**
     * Attaches HTML form field data to each new field, which isControlTypeInventory later reads
     * through getHtmlFormFieldData.
     */
    @Override
    public Field addNewField() {
        Field field = super.addNewField();
        field.addNewHtmlFormFieldData();
        return field;
    }

    /**
     * Maps child column index to parent column index. For example, a child field at index 2 whose
     * parent name is found at parent index 0 adds the entry 2→0. A failed parent lookup is
     * rethrown with this table's name in the message.
     */
    public Map<Integer, Integer> getPCColumnIndexes(HTMLInventory parentFLDBlock) throws Exception {
        Map<Integer, Integer> res = new HashMap<Integer, Integer>();
        for (Field field : getFields()) {
            String rscColumnFKName = field.getParentName();
            // Fields with a null or blank parent name have no parent link and add no entry.
            if ((rscColumnFKName != null) && !rscColumnFKName.trim().equalsIgnoreCase("")) {
                int parentColumnNumber = -1;
                try {
                    parentColumnNumber = parentFLDBlock.getIndexForColumn(rscColumnFKName);
                } catch (Exception e) {
                    throw new Exception("ERROR, current child table: '" + getName() + "', " + e.getMessage());
                }
                int childColumnNumber = getIndexForColumn(field.getName());
                res.put(childColumnNumber, parentColumnNumber);
            }
        }
        return res;
    }

    /**
     * Returns false at the first field whose type is null or not a control type. An inventory with
     * no fields returns true.
     */
    @Override
    public boolean isControlTypeInventory() {
        for (Field field : getFields()) {
            RscColumnType.Enum fieldType = field.getHtmlFormFieldData().getRscColumnType();
            if ((fieldType == null) || (fieldType != null && !InventoryConstants.isRscColumnOfTypeControl(fieldType))) {
                return false;
            }
        }
        return true;
    }

    public boolean isControlInventory() {
        return isControlInventory;
    }

    public void setControlInventory(boolean isControlInventory) {
        this.isControlInventory = isControlInventory;
    }

    @Override
    public String toString() {
        return "HTMLInventory [" + super.toString() + "][isControlInventory=" + isControlInventory + "]";
    }
}
