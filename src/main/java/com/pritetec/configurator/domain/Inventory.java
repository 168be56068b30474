/*
 * Wraps an inventory document (a table definition with named fields) and adds a row cursor over
 * loaded data rows, plus per-field value substitution. Field lookups read the document's field
 * array on each call, by position or by case-insensitive name. Rows come from loadData or setData,
 * moveCurrentRowIndex positions the cursor, and the column getters read the current row.
 * Substitution lookups depend on initSubstitution having filled the per-field maps first.
 * Section-id lookups likewise depend on initSectionToRSCColumnMap having run. Subclasses supply
 * only isControlTypeInventory.
 */
package com.pritetec.configurator.domain;

import com.zenrilin.configurator.xsdutility.Svn;
import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryDocument;
import com.pritetec.configurator.inventory0006.InventoryType;
import com.pritetec.configurator.inventory0006.RscColumnType;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Inventory implements IdAndName {

    /**
     * Replaces each "###" separator in the field's raw substitution string with the marker
     * "#@!|*&%" and appends one more marker at the end, so "a=1###b=2" becomes
     * "a=1#@!|*&%b=2#@!|*&%". A null substitution returns null. So does an empty one, which skips
     * the first block and is then caught by the blank check. Any non-empty value, even whitespace
     * only, gets the marker appended and is returned.
     */
    public static String getSubstitutionFromField_Translated(Field field) {
        String toReturn = field.getSubstitution();
        if ((toReturn != null) && (!toReturn.equalsIgnoreCase(""))) {
            toReturn = toReturn.replaceAll("###", "#@!|*&%");
            toReturn = toReturn + "#@!|*&%";
        }
        if ((toReturn != null) && (toReturn.trim().length() == 0)) {
            toReturn = null;
        }
        return toReturn;
    }

    public boolean isFieldUsedForDataEntry(int fieldIndex) {
        return isFieldUsedForDataEntry(getField(fieldIndex));
    }

    /**
     * A field counts as data entry unless excluded. In an FLD inventory, a field whose form field
     * type is "BUTTON" (trimmed, case-insensitive) is excluded, and so is one whose RSC column
     * type is a control type. In an HTML inventory only the control-type check applies. A null
     * column type never excludes a field.
     */
    public boolean isFieldUsedForDataEntry(Field field) {
        boolean toReturn = true;
        if (isFLDInventory()) {
            //FLD inventory
            String newColumnType = field.getFldFormFieldData().getOracleFieldType().toString();
            if (newColumnType.trim().equalsIgnoreCase("BUTTON")) {
                toReturn = false;
            }
            RscColumnType.Enum type = field.getFldFormFieldData().getRscColumnType();
            if ((toReturn == true) && (type != null)) {
                //type is of type control, then is not data entry filed.
                if (InventoryConstants.isRscColumnOfTypeControl(type)) {
                    toReturn = false;
                }
            }
        } else {
            //HTML inventory
            RscColumnType.Enum type = field.getHtmlFormFieldData().getRscColumnType();
            if (type != null) {
                //type is of type control, then is not data entry filed.
                if (InventoryConstants.isRscColumnOfTypeControl(type)) {
                    toReturn = false;
                }
            }
        }
        return toReturn;
    }

    /**
     * Section id to field, filled only by initSectionToRSCColumnMap. getFieldBySectionId throws
     * for every id until that method has run.
     */
    private final Map<String, Field> sectionToFieldMap = new HashMap<String, Field>();

    /**
     * Rows of this table. currentRowIndex indexes into this list, and setData or loadData replace
     * the whole list without moving the cursor.
     */
    protected List<DataRow> data = new ArrayList<DataRow>();

    /**
     * Index of the current row. -1 corresponds to the initial state with pointer position 'before the first row'.
     */
    protected int currentRowIndex = -1;

    protected GeneralMnt generalMnt;

    /**
     * Starts at -1 and is incremented by every successful moveCurrentRowIndex call, so it reads 0
     * after the first row is selected, 1 after the second, and so on.
     */
    private int autoIncrementValue = -1;

    private InventoryDocument inventoryDocument = null;

    /**
     * Per-field map from raw stored value to substituted value, keyed by Field object. Entries are
     * created lazily by getSubstitutionMappings and filled by initSubstitution.
     */
    private final Map<Field, Map<String, String>> fieldToSubstitutionMappingsTable = new HashMap<Field, Map<String, String>>();

    /**
     * -1 means the id is unknown; loadData then resolves it by table name through
     * InventoryService.
     */
    private Integer id = -1;

    /**
     * Starts from a fresh document with an empty inventory element, so the name, field and other
     * accessors have an element to work on.
     */
    public Inventory() {
        inventoryDocument = InventoryDocument.Factory.newInstance();
        getInventoryDocument().addNewInventory();
    }

    public Inventory(InventoryDocument inventoryDocument) {
        this.inventoryDocument = inventoryDocument;
    }

    /**
     * Appends a new field to this document and copies the common attributes from other. Each FLD
     * or HTML block is copied only when the new field already returns a non-null block for it;
     * otherwise that block is skipped.
     */
    public void addField(Field other) {
        Field field = addNewField();
        field.setName(other.getName());
        field.setMandatory(other.getMandatory());
        field.setSubstitution(other.getSubstitution());
        field.setMaxSize(other.getMaxSize());
        field.setParentName(other.getParentName());

        if (field.getFldFormFieldData() != null) {
            field.getFldFormFieldData().setOracleFieldLabel(other.getFldFormFieldData().getOracleFieldLabel());
            field.getFldFormFieldData().setOracleFieldName(other.getFldFormFieldData().getOracleFieldName());
            field.getFldFormFieldData().setOracleFieldType(other.getFldFormFieldData().getOracleFieldType());
            field.getFldFormFieldData().setSequence(other.getFldFormFieldData().getSequence());
            field.getFldFormFieldData().setQueryable(other.getFldFormFieldData().getQueryable());
            field.getFldFormFieldData().setUpdatable(other.getFldFormFieldData().getUpdatable());
            field.getFldFormFieldData().setTemplateId(other.getFldFormFieldData().getTemplateId());
            field.getFldFormFieldData().setFieldFormName(other.getFldFormFieldData().getFieldFormName());
            field.getFldFormFieldData().setFieldBlockName(other.getFldFormFieldData().getFieldBlockName());
        }
        if (field.getHtmlFormFieldData() != null) {
            field.getHtmlFormFieldData().setRscColumnType(other.getHtmlFormFieldData().getRscColumnType());
            field.getHtmlFormFieldData().setHtmlTemplate(other.getHtmlFormFieldData().getHtmlTemplate());
            field.getHtmlFormFieldData().setHtmlTagName(other.getHtmlFormFieldData().getHtmlTagName());
            field.getHtmlFormFieldData().setHtmlIdAttribute(other.getHtmlFormFieldData().getHtmlIdAttribute());
            field.getHtmlFormFieldData().setHtmlNameAttribute(other.getHtmlFormFieldData().getHtmlNameAttribute());
            field.getHtmlFormFieldData().setHtmlTitleAttribute(other.getHtmlFormFieldData().getHtmlTitleAttribute());
            field.getHtmlFormFieldData().setMapTableName(other.getHtmlFormFieldData().getMapTableName());
            field.getHtmlFormFieldData().setMapColumnName(other.getHtmlFormFieldData().getMapColumnName());
            field.getHtmlFormFieldData().setHtmlTextNodeValue(other.getHtmlFormFieldData().getHtmlTextNodeValue());
        }
    }

    public Field addNewField() {
        return getInventoryDocument().getInventory().addNewField();
    }

    public String generateSectionId(Field field) {
        return InventoryFactory.generateSectionID(getName(), field.getName());
    }

    /**
     * Maps every field's section id to this inventory. Fields that produce the same section id
     * collapse into one entry.
     */
    public Map<String, Inventory> getAllSectionIds() {
        Map<String, Inventory> res = new HashMap<String, Inventory>();
        for (Field field : getFields()) {
            String sectionId = generateSectionId(field);
            res.put(sectionId, this);
        }
        return res;
    }

    public int getAutoIncrementValue() {
        return autoIncrementValue;
    }

    /**
     * Returns null while the cursor is before the first row, so callers such as hasRowParentChild
     * can test for "no current row" without catching exceptions.
     */
    protected DataRow getCurrentRow() {
        if (currentRowIndex == -1) {
            return null;
        }
        DataRow currentRow = data.get(currentRowIndex);
        return currentRow;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public List<DataRow> getData() {
        return data;
    }

    private String getDataForColumn(DataRow row, String columnName) {
        int realIndex = getFieldIndex(columnName);
        return row.getValue(realIndex);
    }

    /**
     * The column is resolved before the cursor is checked. An unknown column name therefore throws
     * Error even when no row is selected.
     */
    public String getDataForColumn(String columnName)
            throws Exception {
        int realIndex = getFieldIndex(columnName);
        if (currentRowIndex == -1) {
            throw new Exception("The data index has not been initialized for the table: '" + getName() + "'");
        }
        DataRow currentRow = data.get(currentRowIndex);
        return currentRow.getValue(realIndex);
    }

    /**
     * Empty or null data yields null whatever the cursor is. Otherwise a cursor of -1 throws, and
     * the row's numeric id is returned as a string.
     */
    public String getDataLineId()
            throws Exception {
        if ((data == null) || data.isEmpty()) {
            return null;
        }
        if (currentRowIndex == -1) {
            throw new IllegalStateException(
                    "currentRowIndex == -1: cannot getDataLineId.  inventory id:name = " + getId() + ":" + getName());
        }
        DataRow currentRow = data.get(currentRowIndex);
        return String.valueOf(currentRow.getId());
    }

    /**
     * Reads the current row's raw value and, when the field defines a substitution, translates it
     * through the maps built by initSubstitution. If initSubstitution has not run, any non-empty
     * value throws, because the lazily created map is empty.
     */
    public String getDataSubsitutionForColumn(String columnName)
            throws Exception {
        int realIndex = getFieldIndex(columnName);
        if (currentRowIndex == -1) {
            throw new Exception("No data in the table: '" + getName() + "'" + " (currentRowIndex=-1). "
                    + "Note that you cannot access a KB column outside a repeating group in your navigation.");
        }
        Field rscColumn = getField(columnName);

        String substitution = rscColumn.getSubstitution();
        DataRow currentRow = data.get(currentRowIndex);
        String res = currentRow.getValue(realIndex);

        // A field without a substitution returns the raw value unchanged.
        if ((substitution != null) && (!substitution.equalsIgnoreCase(""))) {
            String substitutionValue = getSubstitutionForValue(rscColumn, res);
            return substitutionValue;
        }

        return res;
    }

    public String getDescription() {
        return getInventoryDocument().getInventory().getDescription();
    }

    /**
     * Positional access into the document's field array; an index outside 0..getFieldCount()-1
     * throws ArrayIndexOutOfBoundsException.
     */
    public Field getField(int index) {
        return getInventoryDocument().getInventory().getFieldArray()[index];
    }

    /**
     * Case-insensitive name match that returns the first matching field, or null when none
     * matches.
     */
    public Field getField(String rscColumnName) {
        for (Field field : getFields()) {
            if (field.getName().equalsIgnoreCase(rscColumnName)) {
                return field;
            }
        }
        return null;
    }

    public Field getFieldBySectionId(String sectionId) throws Exception {
        Field field = sectionToFieldMap.get(sectionId);
        if (field == null) {
            throw new Exception("FLD Generation error, there is no field associated with the section id: '" + sectionId
                    + "' . Please, fix your inventory file and" + " try again.");
        }
        return field;
    }

    public int getFieldCount() {
        return getInventoryDocument().getInventory().getFieldArray().length;
    }

    /**
     * Matches by name, case-insensitively, not by object identity, so a field from another
     * inventory with the same name resolves to this inventory's index.
     */
    public int getFieldIndex(Field field) {
        int size = getFieldCount();
        for (int i = 0; i < size; i++) {
            Field fieldTemp = getField(i);
            if (field.getName().equalsIgnoreCase(fieldTemp.getName())) {
                return i;
            }
        }
        throw new Error("Invalid field for inventory");
    }

    public int getFieldIndex(String rscColumnName) {
        return getFieldIndex(rscColumnName, true);
    }

    /**
     * With the flag false, a missing name returns -1 instead of throwing Error. The error message
     * lists all known column names to help spot misspellings.
     */
    public int getFieldIndex(String rscColumnName, boolean throwAnExceptionLikeABrayingIdiot) {
        int size = getFieldCount();
        for (int i = 0; i < size; i++) {
            Field field = getField(i);
            if (field.getName().equalsIgnoreCase(rscColumnName)) {
                return i;
            }
        }
        if (throwAnExceptionLikeABrayingIdiot) {
            throw new Error("rscColumnName = " + rscColumnName + " was not found in the current table = " + getName()
                    + ".  Known column names are:  " + getNames());
        }
        return -1;
    }

    /**
     * Maps each full field index to that field's position among the data-entry fields. For fields
     * A (data), B (button), C (data) the result is [0, 0, 1]. Entries for excluded fields stay at
     * the array default 0.
     */
    public int[] getFullFieldSetToDataEntryFieldSetIndexMap() {
        int[] toReturn = new int[getFieldCount()];

        List<Field> fields = getFieldsUsedForDataEntry();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            int fieldIndex = getFieldIndex(field);
            toReturn[fieldIndex] = i;
        }
        return toReturn;
    }

    public List<String> getFieldNamesUsedForDataEntry() {
        List<String> toReturn = new ArrayList<String>();
        for (Field field : getFieldsUsedForDataEntry()) {
            toReturn.add(field.getName());
        }
        return toReturn;
    }

    public List<String> getFieldNames() {
        List<String> toReturn = new ArrayList<String>();
        for (Field field : getFields()) {
            toReturn.add(field.getName());
        }
        return toReturn;
    }

    /**
     * Later fields overwrite earlier ones whose (optionally lower-cased) names are equal.
     */
    public Map<String, Field> getFieldNameToFieldMap(boolean forceNamesIntoLowerCase) {
        Map<String, Field> toReturn = new HashMap<String, Field>();
        for (Field field : getFields()) {
            String name = field.getName();
            if (forceNamesIntoLowerCase) {
                name = name.toLowerCase();
            }
            toReturn.put(name, field);
        }
        return toReturn;
    }

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw
     * UnsupportedOperationException.
     */
    public List<Field> getFields() {
        return Arrays.asList(getInventoryDocument().getInventory().getFieldArray());
    }

    public List<String> getFieldSubstitutions() {
        List<String> toReturn = new ArrayList<String>();
        for (Field field : getFields()) {
            toReturn.add(field.getSubstitution());
        }
        return toReturn;
    }

    public List<Field> getFieldsUsedForDataEntry() {
        List<Field> toReturn = new ArrayList<Field>();
        for (Field field : getFields()) {
            if (isFieldUsedForDataEntry(field)) {
                toReturn.add(field);
            }
        }
        return toReturn;
    }

    public List<Field> getFieldsUsedForPrimaryKey() {
        List<Field> toReturn = new ArrayList<Field>();
        for (Field field : getFields()) {
            if (field.getComponentOfPrimaryKey()) {
                toReturn.add(field);
            }
        }
        return toReturn;
    }

    /**
     * Keyed by parent column name, skipping blank ones. When two fields share a parent name, the
     * later field wins.
     */
    public Map<String, Field> getParentFieldNameToFieldMap() {
        Map<String, Field> toReturn = new HashMap<String, Field>();
        for (Field field : getFields()) {
            if ((field.getParentName() != null) && (!field.getParentName().trim().equals(""))) {
                toReturn.put(field.getParentName(), field);
            }
        }
        return toReturn;
    }

    public String getFunctionIds() {
        return getInventoryDocument().getInventory().getFunctionIds();
    }

    @Override
    public int getId() {
        return id;
    }

    public int getIndexForColumn(String columnName) {
        return getFieldIndex(columnName);
    }

    protected InventoryDocument getInventoryDocument() {
        return inventoryDocument;
    }

    @Override
    public String getName() {
        return getInventoryDocument().getInventory().getName();
    }

    private List<String> getNames() {
        List<String> toReturn = new ArrayList<String>();
        for (Field field : getFields()) {
            toReturn.add(field.getName());
        }
        return toReturn;
    }

    public String getParentName() {
        return getInventoryDocument().getInventory().getParentName();
    }

    public int getSequence() {
        return getInventoryDocument().getInventory().getSequence();
    }

    /**
     * An empty or null value maps to "" without a lookup. A non-empty value with no mapping
     * throws, naming the value and column.
     */
    private String getSubstitutionForValue(Field field, String value)
            throws Exception {
        if ((value == null) || (value.equalsIgnoreCase(""))) {
            return "";
        }
        String res = getSubstitutionMappings(field).get(value);
        if (res == null) {
            throw new Exception("No substitution found for the value: '" + value + "'" + " for the column: '"
                    + field.getName() + "'");
        }
        return res;
    }

    /**
     * Creates and stores an empty map on first access, so the returned map is the live one that
     * initSubstitution fills and later lookups read.
     */
    public Map<String, String> getSubstitutionMappings(Field field) {
        Map<String, String> toReturn = fieldToSubstitutionMappingsTable.get(field);
        if (null == toReturn) {
            toReturn = new HashMap<String, String>();
            fieldToSubstitutionMappingsTable.put(field, toReturn);
        }
        return toReturn;
    }

    public Svn getSvnInformation() {
        return getInventoryDocument().getInventory().getSvn();
    }

    public InventoryType.Enum getType() {
        return getInventoryDocument().getInventory().getType();
    }

    public String getXML() {
        return SCUtil.getXMLFromXMLBean(getInventoryDocument());
    }

    /**
     * Converts the document down one schema level before serialising. Any checked failure is
     * rethrown as Error, so callers need no throws clause.
     */
    public String getXMLVersion5() {
        try {
            return SCUtil
                    .getXMLFromXMLBean(new InventoryFactory().convertFrom0006To0005(getInventoryDocument()));
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Chains the conversions 0006 to 0005, 0004 and then 0003, each step taking the previous
     * step's document.
     */
    public String getXMLForLastVersion() {
        try {
            return SCUtil.getXMLFromXMLBean(
                    new InventoryFactory().convertFrom0004To0003(new InventoryFactory().convertFrom0005To0004(
                            new InventoryFactory().convertFrom0006To0005(getInventoryDocument()))));
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * True while the cursor points at a row. Moving past the last row resets the cursor to -1 and
     * makes this false.
     */
    public boolean hasMoreRows() {
        return currentRowIndex != -1;
    }

    /**
     * Returns the index of the next row to visit, or -1 when there is none. Without a parent it is
     * simply the index after the cursor, for example 3 for cursor 2 with five rows. With a parent,
     * it is the first row not marked "P" whose parent-linked columns equal the parent's current
     * row.
     */
    public int hasRowParentChild(Inventory parentInventory)
            throws Exception {
        if (parentInventory == null) {
            if (currentRowIndex + 1 < data.size()) {
                return currentRowIndex + 1;
            } else {
                return -1;
            }
        }

        DataRow parentRow = parentInventory.getCurrentRow();
        // A parent without a current row has no values to match against, so no child row can be
        // chosen.
        if (parentRow == null) {
            return -1;
        }

        int res = -1;
        int columnsCount = getFieldCount();

        for (int i = 0; i < data.size(); i++) {
            DataRow childRow = data.get(i);
            if (childRow.getQueryOrInsertOrProcessedOrUnprocessed().equals("P")) {
                continue;
            }

            boolean isChild = true;
            for (int j = 0; j < columnsCount; j++) {
                Field field = getField(j);

                // Column matching happens only for HTML inventories. For other types isChild stays
                // true, so the first unprocessed row is returned.
                if (isHTMLInventory()) {
                    String parentColumnName = field.getParentName();
                    if ((parentColumnName == null) || (parentColumnName.equalsIgnoreCase(""))) {
                        continue;
                    }
                    String childColumnName = field.getName();

                    String parentData = parentInventory.getDataForColumn(parentColumnName);
                    String childData = getDataForColumn(childRow, childColumnName);
                    // Two nulls count as equal, while one null against a value is a mismatch. For
                    // example, with the parent's current ID=7, child rows [processed, ORDER_ID=5,
                    // ORDER_ID=7] give index 2.
                    if (!((parentData == null) && (childData == null)) && (
                            (parentData == null) || (childData == null) || (!parentData.equals(childData)))) {
                        isChild = false;
                        break;
                    }
                }
            }
            if (isChild) {
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Must run before getFieldBySectionId. Fields sharing a section id leave only the last one in
     * the map.
     */
    public void initSectionToRSCColumnMap() {
        for (Field field : getFields()) {
            // sectionId -> Field
            String sectionId = generateSectionId(field);
            sectionToFieldMap.put(sectionId, field);
        }
    }

    /**
     * Splits each field's substitution on "###" into pairs and stores from to to in that field's
     * map. A repeated "from" key keeps the later pair. Any parse failure is rethrown naming the
     * substitution string, field and inventory.
     */
    public void initSubstitution()
            throws Exception {
        for (Field field : getFields()) {
            if ((field.getSubstitution() != null) && (!field.getSubstitution().equals(""))) {
                try {
                    Map<String, String> map = getSubstitutionMappings(field);
                    for (String pair : field.getSubstitution().split("###")) {
                        String[] toReturn = parseRawSubstitutionPair(pair);
                        map.put(toReturn[0], toReturn[1]);
                    }
                } catch (Exception e) {
                    throw new Exception(
                            "Unable to parse the substitution string '" + field.getSubstitution() + "' for field '"
                                    + field.getName() + "' for inventory '" + getName() + "'.", e);
                }
            }
        }
    }

    /**
     * Splits on '=' unless it is escaped with a backslash. Examples: "a=b" gives [a, b]; "x="
     * gives [x, ""]; "=" gives ["", ""]. "a\=b=c" splits into "a\=b" and "c", and the unescape
     * turns it into [a=b, c]. More than one unescaped '=' throws. An empty pair reaches charAt(0)
     * and throws StringIndexOutOfBoundsException.
     */
    public static String[] parseRawSubstitutionPair(String pair)
            throws Exception {
        String from = "";
        String to = "";
        // split on '=' unless it is escaped with a backslash
        String[] fromTo = pair.split("(?<!\\\\)=");
        // A bare "=" splits into no elements, and this guard then leaves both sides empty.
        if ((fromTo.length != 0) || (!pair.equals("="))) {
            if ((fromTo.length == 1) && (pair.charAt(0) == '=')) {
                to = fromTo[0];
            } else if ((fromTo.length == 1) && (pair.charAt(pair.length() - 1) == '=')) {
                from = fromTo[0];
            } else if (fromTo.length != 2) {
                throw new Exception("Invalid substitution pair: '" + pair + "' parses as the following elements: "
                        + Arrays.asList(fromTo));
            } else {
                from = fromTo[0];
                to = fromTo[1];
            }
        }
        String[] toReturn = new String[] {from.replaceAll("\\\\=", "="), to.replaceAll("\\\\=", "=")};
        return toReturn;
    }

    /**
     * False when no document is attached; otherwise InventoryFactory decides from the document.
     */
    public boolean isFLDInventory() {
        boolean toReturn = false;
        if (getInventoryDocument() != null) {
            toReturn = InventoryFactory.isFLDInventory(getInventoryDocument());
        }
        return toReturn;
    }

    public boolean isHTMLInventory() {
        boolean toReturn = false;
        if (getInventoryDocument() != null) {
            toReturn = InventoryFactory.isHTMLInventory(getInventoryDocument());
        }
        return toReturn;
    }

    /**
     * Resolves a missing id by table name before fetching, then replaces the row list. The cursor
     * is left at its old index, so callers reposition it with moveCurrentRowIndex.
     */
    public void loadData(String inclusiveFiltersParam) {
        int id = getId();
        if (id == -1) {
            id = SpringUtil.getBean(InventoryService.class)
                           .getInventoryId(getName(), false).intValue();
        }
        setData(SpringUtil.getBean(DataService.class).getData(id, inclusiveFiltersParam));
    }

    /**
     * Marks the row "P" so that later hasRowParentChild scans skip it. The call does nothing when
     * no row is selected.
     */
    public void markCurrentRowAsProcessed() {
        if (currentRowIndex == -1) {
            return;
        }
        DataRow currentRow = data.get(currentRowIndex);
        currentRow.setQueryOrInsertOrProcessedOrUnprocessed("P");
    }

    /**
     * An index at or beyond the row count resets the cursor to -1 and leaves autoIncrementValue
     * unchanged. For example, index 5 with five rows gives -1.
     */
    public void moveCurrentRowIndex(int index) {
        if (index < data.size()) {
            currentRowIndex = index;
            autoIncrementValue++;
        } else {
            currentRowIndex = -1;
        }
    }

    public void setData(List<DataRow> data) {
        this.data = data;
    }

    public void setDescription(String rscTableDescription) {
        getInventoryDocument().getInventory().setDescription(rscTableDescription);
    }

    public void setFunctionIds(String functionIds) {
        getInventoryDocument().getInventory().setFunctionIds(functionIds);
    }

    public void setGeneralMnt(GeneralMnt generalMnt) {
        this.generalMnt = generalMnt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String rscTableName) {
        getInventoryDocument().getInventory().setName(rscTableName);
    }

    public void setParentName(String rscParentTableName) {
        getInventoryDocument().getInventory().setParentName(rscParentTableName);
    }

    public void setSequence(int tableSequence) {
        getInventoryDocument().getInventory().setSequence(tableSequence);
    }

    public void setSvnInformation(Svn svn) {
        getInventoryDocument().getInventory().setSvn(svn);
    }

    public void setType(InventoryType.Enum type) {
        getInventoryDocument().getInventory().setType(type);
    }

    public void validate()
            throws Exception {
        InventoryFactory.validateInventoryDocument(getInventoryDocument());
    }

    /**
     * Unlike getField, this comparison is case-sensitive, so "name" does not match a field called
     * "NAME".
     */
    public boolean isDataEntryColumn(String columnName) {
        boolean isDataEntry = false;
        for (Field field : getFieldsUsedForDataEntry()) {
            if (columnName.equals(field.getName())) {
                isDataEntry = true;
                break;
            }
        }
        return isDataEntry;
    }

    /**
     * A blank or whitespace-only mapper name is reported as null, so callers can test for absence
     * with a single null check.
     */
    public String getDefineNavigationMapperName() {
        String toReturn = getInventoryDocument().getInventory().getDefineNavigationMapper();
        if ((null == toReturn) || toReturn.trim().isEmpty()) {
            toReturn = null;
        }
        return toReturn;
    }

    public void setDefineNavigationMapperName(String defineNavigationMapper) {
        getInventoryDocument().getInventory().setDefineNavigationMapper(defineNavigationMapper);
    }

    public String getUpdateNavigationMapperName() {
        String toReturn = getInventoryDocument().getInventory().getUpdateNavigationMapper();
        if ((null == toReturn) || toReturn.trim().isEmpty()) {
            toReturn = null;
        }
        return toReturn;
    }

    public void setUpdateNavigationMapperName(String updateNavigationMapper) {
        getInventoryDocument().getInventory().setUpdateNavigationMapper(updateNavigationMapper);
    }

    @Override
    public String toString() {
        return "Inventory [id=" + id + ",name=" + getName() + ",currentRowIndex=" + currentRowIndex + ",autoIncrementValue=" + autoIncrementValue + ", fieldToSubstitutionMappingsTable="
                + fieldToSubstitutionMappingsTable + "]";
    }

    public String getInventoryEditorLink() {
        return getInventoryEditorLink(getId(), getName());
    }

    /**
     * Builds an HTML anchor to the inventory editor in edit mode, with the id in the query string
     * and the name as the link text.
     */
    public static String getInventoryEditorLink(int id, String name) {
        return "<a href=\"createInventory?mode=edit&decided=true&tableId=" + id + "\">" + name + "</a>";
    }

    public String getDataEditorLink() {
        return getDataEditorLink(getId(), getName());
    }

    /**
     * Builds an HTML anchor to the data entry page for the given table id, showing the name as
     * link text.
     */
    public static String getDataEditorLink(int id, String name) {
        return "<a href=\"newdataentry.jsp?TableID=" + id + "\">" + name + "</a>";
    }

    public abstract boolean isControlTypeInventory();

    /**
     * Builds a new id/name pair from the current values; later changes to this inventory do not
     * alter it.
     */
    public IdAndName getReference() {
        return new IdAndNameImpl(getId(), getName());
    }

    /**
     * Replaces the document's svn block with the default object from SCUtil.
     */
    public void resetSvnBlockInXml() {
        inventoryDocument.getInventory().setSvn(SCUtil.getDefaultSvnInfoObject());
    }

    public void setIsReversible(boolean isReversible) {
        getInventoryDocument().getInventory().setReversible(isReversible);
    }

    public boolean isReversible() {
        return getInventoryDocument().getInventory().getReversible();
    }

}
