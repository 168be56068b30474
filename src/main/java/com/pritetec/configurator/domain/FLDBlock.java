/*
 * Models one table of a form inventory as a node in a parent/child tree of blocks, holding field
 * definitions and data rows inherited from Inventory. Rows are first pruned by label filters and
 * navigation filters, and their values are replaced through the column structure's substitutions.
 * A cursor walk then moves through the tree: setNextRow advances children before their parent, and
 * each child finds its rows for the parent's current row through pcDataMapping, which
 * setParentIndexes builds lazily by matching foreign-key column values. Only child rows marked "I"
 * are picked, so markCurrentRowAsInsertOrQuery drives progress. The section id lookups need
 * initSectionIdsColumnsMapping to run first, and the form metadata accessors read and write the
 * inventory document's FLD form data.
 */
package com.pritetec.configurator.domain;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.generation.TDataColumnStructure;
import com.pritetec.configurator.generation.TTntStringList;
import com.pritetec.configurator.generation.Utils;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryDocument;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FLDBlock extends Inventory {
    
    /**
     * Almost every data method dereferences this, so setDataStructure must be called before
     * filtering, substitution or any column lookup.
     */
    private FLDBlockStructure fldBlockStructure; // contains columns information from the KB file
    /**
     * Set through setParent and read by isCurrentRecordFirst/Last; the setNextRow walk instead
     * receives the parent block as an argument.
     */
    private FLDBlock parent;
    /**
     * Visited in insertion order by setChildrenNextRow and printData.
     */
    private final List<FLDBlock> children = new ArrayList<>();
    private boolean singleton = false;
    /**
     * Decides whether first/last checks look at the whole data list or only at rows matching the
     * parent's current row.
     */
    private boolean masterBlock = false;
    /**
     * Built on the first getField(String) call with lower-cased names as keys and never rebuilt
     * afterwards, so a field added after that first lookup is not found by name.
     */
    private Map<String, Field> fastAccessFieldsMap; // FAST ACCESS OF THE COLUMNS INFO
   
    /**
     * Keyed by one-based row position; because removal walks from the end, lower indexes never
     * shift, so each key is the row's position before filtering.
     */
    private final Map<Integer, DataRow> dataFilteredByNavigation = new HashMap<>();
    
    // holds indexes mapping of the parent <-> child relationship
    private int[] pcDataMapping;    
    /**
     * Maps a section id to its column names; initSectionIdsColumnsMapping stores exactly one
     * column per id, and the map is null until that call.
     */
    private Map<String, List<String>> sectionIdsColumnsMapping;
    
    /**
     * Also adds empty FLD form data to the inventory, so the form getters and setters have an
     * object to work on; the InventoryDocument constructor adds none and uses whatever form data
     * the document already has.
     */
    public FLDBlock() {
        super();
        getInventoryDocument().getInventory().addNewFldFormData();
    }

    public FLDBlock(InventoryDocument inventoryDocument) {
        super(inventoryDocument);
    }

    public void addChild(FLDBlock fldBlock) {
        children.add(fldBlock);
    }

    @Override
    public Field addNewField() {
        Field field = super.addNewField();
        field.addNewFldFormFieldData();
        return  field;
    }

    /**
     * Both the parameter and each row label are comma-stripped and decoded into element lists;
     * unlabelled rows are always kept, and a labelled row survives if any filter element is among
     * its labels or contains "%". Example: filters [A, B] keep a row labelled [B, C] and remove
     * one labelled [C], counting it in exclusions.
     */
    public void applyFilters(String inclusiveFiltersParam) {
        TTntStringList inclusiveRowFilters = new TTntStringList();
        TTntStringList inclusiveFilters = new TTntStringList();
        int exclusions = 0;
        generalMnt.printTimeStamp("Applying Labels on table: '" + getName() + "'");
        generalMnt.printTimeStamp("  Labels: '" + inclusiveFiltersParam + "'");
        Utils.decodeLineElements(SCUtil.removeCommas(inclusiveFiltersParam), inclusiveFilters, true);
        // Walking backwards lets data.remove(i) run without shifting rows not yet visited.
        for (int i = data.size() - 1; i >= 0; i--) {
            boolean eliminate = false;
            DataRow row = data.get(i);
            String tempFilterIn = row.getLabel();
            if ((tempFilterIn == null) || ((tempFilterIn != null) && (tempFilterIn.trim().equalsIgnoreCase("")))) {
                continue;
            }
            if (!eliminate) {
                if (tempFilterIn.trim().equalsIgnoreCase("") == true)
                    eliminate = false;
                else {
                    Utils.decodeLineElements(SCUtil.removeCommas(tempFilterIn), inclusiveRowFilters, true);
                    eliminate = true;
                    String dataFilter = "";
                    for (int f = 0; f < inclusiveFilters.size(); f++) {
                        dataFilter = inclusiveFilters.get(f);
                        // a row is kept as soon as one of its labels matches (or the filter is a wildcard)
                        if ((inclusiveRowFilters.indexOf(dataFilter) != -1) || (dataFilter.indexOf("%") != -1)) {
                            eliminate = false;
                        }
                    }
                    if (eliminate) {
                        exclusions += 1;
                        generalMnt.printTimeStamp("    > sequence #: " + row.getSequence() + " has been eliminated by the inclusive " + "labels: '"
                                + inclusiveFiltersParam + "' ");
                    }
                }
            }
            if (eliminate) {
                data.remove(i);
            }
        }
        generalMnt.printTimeStamp("  " + exclusions + " lines have been filtered out.");
        generalMnt.printTimeStamp("  " + data.size() + " lines are remaining in the source dataset.");
        generalMnt.printTimeStamp("Done applying Labels.");
    }

    public  void applyNavigationFilters(String navName) throws Exception {
        generalMnt.printTimeStamp("Applying Navigation filter: '" + navName + "' on table: '" + getName() + "'");
        // With no KB columns the table is left untouched rather than failing the generation.
        int columnsCount = fldBlockStructure.size();
        if (columnsCount == 0) {
            generalMnt.printTimeStamp("WARNING: skipping table: '" + getName() + "' : no columns in the KB.");
            return;
        }
        int countRemove = 0;
        // Names of every navigation that references this table's id, looked up through the
        // Spring-managed NavigationService; the set removes duplicates.
        Set<String> navigations = new HashSet<>(IdAndNameUtils.getNames(SpringUtil.getBean(NavigationService.class)
                .getNavigationReferencesByInventoryID(fldBlockStructure.getTableId())));
        int navRefSize = navigations.size();
        for (int i = data.size() - 1; i >= 0; i--) {
            DataRow row = data.get(i);
            String navigationFilter = row.getNavigationMapper();
            // With exactly one referencing navigation every row is kept, whatever its mapper says.
            if (navRefSize != 1) { // filtering only applies when there is not exactly one navigation
                // When filtering applies, a null, blank or "N/A" mapper aborts the whole
                // generation.
                if ((navigationFilter == null) || ((navigationFilter != null) && (navigationFilter.trim().equalsIgnoreCase("")))
                        || ((navigationFilter != null) && (navigationFilter.trim().equalsIgnoreCase("N/A")))) {
                    throw new Exception("The generation failed because the table '" + getName() + "' contains records with incorrect navigation filter: '"
                            + navigationFilter + "' . Please set the correct navigation filter and try again.");
                }
                // Rows whose mapper equals navName (trimmed, case-insensitive) are kept; other
                // rows are removed only if their mapper is a known navigation, and an unknown
                // mapper throws.
                if ((navigationFilter != null) && (!navigationFilter.trim().equalsIgnoreCase(navName.trim()))) {
                    // For an MLS navigation, a row mapped to the plain prefix is kept, e.g.
                    // navName "NAV-MLS" keeps rows mapped to "NAV".
                    boolean isMLS = navName.endsWith("-MLS");
                    if (isMLS && (navName.trim().startsWith(navigationFilter.trim())))
                            continue;  // table/data row belongs to MLS VS. Non-MLS navigation
                    // The set lookup is exact, with no trimming or case folding, unlike the
                    // equality test above.
                    if (navigations.contains(navigationFilter)) {
                        data.remove(i);
                        countRemove += 1;
                        // Stores the removed row under its one-based original position so it can
                        // be reported later.
                        dataFilteredByNavigation.put(i + 1, row);
                    } else {
                        throw new Exception("The generation failed because the table '" + getName() + "' contains records with incorrect navigation filter: '"
                                + "N/A' (DB: '" + navigationFilter + "' ) . Please set the correct navigation filter and try again.");
                    }
                }
            }
        }
        generalMnt.printTimeStamp("  " + countRemove + " lines have been filtered out.");
        generalMnt.printTimeStamp("  " + data.size() + " lines are remaining in the source dataset.");
        generalMnt.printTimeStamp("Done applying Navigation filter.");
    }

    /**
     * Visits every row and every column position in KB order and writes back either the
     * substituted value or the original; null values are written back unchanged.
     */
    public  void applySubstitution() throws Exception {
        for (int i = 0; i < data.size(); i++) {
            DataRow row = data.get(i);
            List<TDataColumnStructure> columns = fldBlockStructure.getAllColumnsSortedByPosition();
            for (int col = 0; col < columns.size(); col++) {
                String rowData = row.getValue(col);
                if (rowData != null) {
                    rowData = applySubstitution(fldBlockStructure, rowData, col);
                }
                row.setValue(col, rowData);
            }
        }
    }

    /**
     * The column at the given position supplies the substitution; a missing column aborts, and an
     * empty or null substitution leaves the value as it was. The public caller never passes null
     * data.
     */
    private String applySubstitution(FLDBlockStructure fldBlockStructure, String data, int colId) throws Exception {
        TDataColumnStructure tds = fldBlockStructure.getColumnAtPosition(colId);
        if (tds == null) {
            throw new Exception("ERROR APPLYING SUBSTITUTION: the column at the position: " + colId + " does not exist.");
        }
        String substitution = tds.getSubst(data);
        if ((data == null) || ((substitution == null) || (substitution.equalsIgnoreCase("")))) {
            return data;
        }
        return substitution;
    }

    /**
     * Returns the live key view of the section map, which is null until
     * initSectionIdsColumnsMapping has run.
     */
    public Collection<String> getAllDistinctSectionIds() {
        return sectionIdsColumnsMapping.keySet();
    }

    public String getBlockName() {
        return getInventoryDocument().getInventory().getFldFormData().getBlockName();
    }

    public List<FLDBlock> getChildren() {
        return children;
    }

    /**
     * Turns the structure's -1 for an unknown name into an exception whose message points at
     * Parent/Child settings, since the foreign-key lookups resolve columns through this method.
     */
    public int getColumnIndex(String columnName) throws Exception {
        int index = fldBlockStructure.getDataColPosition(columnName);
        if (index == -1) {
            throw new Exception("there is no column '" + columnName + "' for the table: '" + getTableName()
            + "' .\n Please, check your inventory Parent/Child relationships.");
        }
        return index;
    }

    public int getColumnsCount() {
        return fldBlockStructure.size();
    }

    @Override
    public DataRow getCurrentRow() {
        // -1 means the cursor is before the first row or has been reset by hasRowParentChild.
        if ( currentRowIndex == -1 ) {
            return null;
        }
        return data.get(currentRowIndex);
    }

    public Map<Integer, DataRow> getDataFilteredByNavigation() {
        // Read-only wrapper over the live map, so later navigation filtering still shows through
        // it.
        return Collections.<Integer, DataRow>unmodifiableMap(dataFilteredByNavigation);
    }
    
    public FLDBlockStructure getDataStructure() {
        return fldBlockStructure;
    }
    
    /**
     * Case-insensitive lookup by name; when two fields differ only in case, the later one wins,
     * and any exception is printed and turned into null.
     */
    @Override
    public Field getField(String columnName) {
        try {
            if (fastAccessFieldsMap != null) {
                return fastAccessFieldsMap.get(columnName.toLowerCase());
            }
            fastAccessFieldsMap = new HashMap<>();
            for (int i = 0; i < getFieldCount(); i++) {
                Field field = getField(i);
                String tempName = field.getName();
                fastAccessFieldsMap.put(tempName.toLowerCase(), field);
            }
            return fastAccessFieldsMap.get(columnName.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the field index of the first column stored for the section, matched
     * case-insensitively against field names; it needs initSectionIdsColumnsMapping first and
     * throws when the section or its column is missing.
     */
    public int getFieldIndexBySectionId(String sectionId) throws Exception {
        List<String> columns = sectionIdsColumnsMapping.get(sectionId);
        if ((columns == null) || columns.isEmpty()) {
            throw new Exception("FLD Generation error, there are no fields associated with the section id: '" + sectionId
                    + "' . Please, fix your inventory file and" + " try again.");
        }
        String firstColumnName = columns.get(0);
        for (int i = 0; i < getFieldCount(); i++) {
            Field field = getField(i);
            String columnName = field.getName();
            if (columnName.equalsIgnoreCase(firstColumnName)) {
                return i;
            }
        }
        throw new Exception("FLD Generation error, internal error...");            
    }

    public String getFormName() {
        return getInventoryDocument().getInventory().getFldFormData().getFormName();
    }
    
    public String getFunctionName() {
        return getInventoryDocument().getInventory().getFldFormData().getFunctionName();
    }

    /**
     * Finds the last field index of the section that starts at startIndex. Fields with a blank
     * section id are absorbed into the current section. Example: sections [S1, "", "", S2] with
     * startIndex 0 and currentSection S1 give 2.
     */
    public int getLastFieldIndex(int startIndex, String currentSection) {
        // If any later field is dff-text, the section is either the start field alone (name
        // starting with "field") or everything up to the end of the table.
        if (isDFFTable(startIndex)) {
            Field field = getField(startIndex);
            if (field.getName().startsWith("field")) {
                // a DFF "field" column stands alone in its section
                return startIndex;
            } else {
                return (getFieldCount() - 1); //last field of the table
            }
        }
        for (int i = startIndex + 1; i < getFieldCount(); i++) {
            Field field = getField(i);
            String fieldSection = generateSectionId(field);
            if ((fieldSection != null) && (!fieldSection.trim().equalsIgnoreCase("")) && (!fieldSection.equalsIgnoreCase(currentSection))) {
                return (i - 1);
            }
        }
        return (getFieldCount() - 1); // last field of the table
    }

     /**
      * Same scan as getLastFieldIndex but keyed on the field's block name; null or empty block
      * names stay in the current block.
      */
     public int getLastFieldOfBlockIndex(int startIndex, String currentBlockName) {
        for (int i = startIndex + 1; i < getFieldCount(); i++) {
            Field field = getField(i);
            String fieldBlockName = field.getFldFormFieldData().getFieldBlockName();
            if ((fieldBlockName != null) && (!fieldBlockName.equalsIgnoreCase(currentBlockName)) && (!fieldBlockName.equalsIgnoreCase(""))) {
                return (i - 1);
            }
        }
        return (getFieldCount() - 1); // last field of the table
    }

    public String getMenuPath() {
        return getInventoryDocument().getInventory().getFldFormData().getMenuPath();
    }

    /**
     * Maps each child column position to the parent column position for every field with a
     * non-blank parent column name; fields without one are skipped, so the map may be empty.
     */
    public Map<Integer, Integer> getPCColumnIndexes(FLDBlock parentFLDBlock) throws Exception {
        Map<Integer, Integer> res = new HashMap<>();
        for (int j = 0; j < getFieldCount(); j++) {
            Field field = getField(j);

            String rscColumnFKName = field.getParentName();
            if ((rscColumnFKName == null) || (rscColumnFKName.trim().equalsIgnoreCase("")) ) {
                continue;
            }
            int parentColumnNumber = -1;
            try {
                parentColumnNumber = parentFLDBlock.getColumnIndex(rscColumnFKName);
            } catch (Exception e) {
                throw new Exception("ERROR, current child table: '" + getName() + "', " + "column: '" + field.getName()
                + "' , " + e.getMessage(), e);
            }

            int childColumnNumber = getColumnIndex(field.getName());

            res.put(childColumnNumber, parentColumnNumber);
        }
        return res;
    }

    public String getRscTableParent()  {
        return getParentName();
    }

    public String getTableName() {
        return fldBlockStructure.getTableName();
    }

    public String getTitle() {
        return getInventoryDocument().getInventory().getFldFormData().getTitle();
    }

    /**
     * True only if every field's Oracle type is BUTTON (case-insensitive), and also true for a
     * table with no fields.
     */
    @Override
    public boolean isControlTypeInventory() {
        for (int i = 0; i < getFieldCount(); i++) {
            Field field = getField(i);
            String type = field.getFldFormFieldData().getOracleFieldType().toString();
            if (!type.equalsIgnoreCase("BUTTON")) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one field is queryable.
     */
    public boolean hasFieldsQuery() {
        for (int i = 0; i < getFieldCount(); i++) {
            Field field = getField(i);
            if (field.getFldFormFieldData().getQueryable() == true) {
                return true;
        }
        }
        boolean found = false;
        return found;
    }

    public boolean hasParent()  {
        return parent != null;
    }

    /**
     * Finds the child row for the parent's current row, then resets this block's cursor to -1 so
     * that only the caller's move sets the new position.
     */
    private int hasRowParentChild(FLDBlock parentFLDBlock) throws Exception {
        int index = hasRows(parentFLDBlock);
        moveCurrentRowIndex(-1);
        return index;
    }

    /**
     * With no parent it returns the next sequential index or -1 at the end of the data; with a
     * parent it uses the P/C search in hasRows.
     */
    public int hasRowParentChildMaster(FLDBlock parentInventory) throws Exception {
        if (parentInventory == null) {
            if (currentRowIndex + 1 < data.size()) {
                return currentRowIndex + 1;
            }
            return -1;
        } else {
            return hasRows(parentInventory);
        }
    }

    /**
     * Returns the first child row mapped to the parent's current row whose marker is "I", scanning
     * from index 0 each time. The same row comes back on every call until its marker changes,
     * which is why the walk depends on markCurrentRowAsInsertOrQuery. It returns -1 when the
     * parent has no current row, when this table's parent name differs from the parent block's
     * name, or when nothing matches.
     */
    public int hasRows(FLDBlock parentFLDBlock) throws Exception {
        generalMnt.printTimeStamp("Checking if child table: '" + getName() + "' has records (P/C) for the parent table: '" + parentFLDBlock.getName()
        + "'");
        DataRow parentRow = parentFLDBlock.getCurrentRow();
        if (parentRow == null) {
            return -1;
        }
        // Case-sensitive comparison of this table's declared parent name with the given block's
        // name.
        if (getParentName().equals(parentFLDBlock.getName())) {
            setParentIndexes(parentFLDBlock);
            if (pcDataMapping != null) {
                int currentParentRowIndex = parentFLDBlock.getCurrentRowIndex();
                for (int i = 0; i < pcDataMapping.length; i++) {
                    int parentTempIndex = pcDataMapping[i];
                    if (parentTempIndex == currentParentRowIndex) {
                        // found a matching child record
                        DataRow childRow = data.get(i);
                        String marker = childRow.getQueryOrInsertOrProcessedOrUnprocessed();
                        if (marker.equalsIgnoreCase("I")) {
                            return (i);
                        }
                    }
                }
            }
        }
        generalMnt.printTimeStamp("There are no child rows in the table: '" + getTableName()
        + "' matching the parent row at the position: " + (parentFLDBlock.getCurrentRowIndex() + 1) + " of the table: '"
        + parentFLDBlock.getTableName() + "'");
        int res = -1;
        return -1;
    }

    /**
     * Rebuilds the section map from scratch and skips fields whose generated section id is blank.
     * A repeated section id throws an Error, which handlers catching Exception do not catch.
     */
    public void initSectionIdsColumnsMapping() {
        sectionIdsColumnsMapping = new HashMap<>();
        for (int i = 0; i < getFieldCount(); i++) {
            Field field = getField(i);
            String sectionName = generateSectionId(field);
            String columnName = field.getName();
            if ((sectionName == null) || (sectionName.trim().equalsIgnoreCase(""))) {
                continue;
            }
            List<String> columns = sectionIdsColumnsMapping.get(sectionName);
            if (columns != null) {
                // should not happen...
                throw new Error("There should be only one column per sectionID");
            }
            //create the list of columns associated to this particular section id
            columns = new ArrayList<>();
            columns.add(columnName);
            sectionIdsColumnsMapping.put(sectionName, columns);
        }
    }

    /**
     * For the master block this is index 0; otherwise the row is first when no earlier row belongs
     * to the parent's current row. Example: at index 2, if row 0 carries the same foreign-key
     * values as the parent row, the result is false.
     */
    public boolean isCurrentRecordFirst() throws Exception {
        if (isMasterBlock()) {
            return currentRowIndex == 0;
        } else {
            // data hold the child records!
            if (parent == null) {
                // A non-master block without a parent cannot be placed, so this aborts instead of
                // guessing.
                throw new Exception(" The table '" + getTableName() + "' does not have" + " a parent table and is not the master table. Please, fix your inventory and try again.");
            }
            DataRow parentRow = parent.getCurrentRow();
            if (parentRow == null) {
                return false;
            }
            if (currentRowIndex == 0) {
                return true;
            }
            for (int i = 0; i < currentRowIndex; i++) {
                DataRow childRow = data.get(i);
                boolean isChild = true;
                for (int j = 0; j < getFieldCount(); j++) {
                    Field field = getField(j);
                    // When the declared parent name differs from the parent's name, no column is
                    // compared and every earlier row counts as a child.
                    if (!getParentName().equals(parent.getName())) {
                        continue;
                    }
                    String rscColumnFKName = field.getParentName();
                    if ((rscColumnFKName != null) && (!rscColumnFKName.trim().equalsIgnoreCase(""))) {
                        int parentColumnNumber = parent.getColumnIndex(rscColumnFKName);
                        int childColumnNumber = getColumnIndex(field.getName());
                        // Two nulls count as equal, while one null against a value breaks the
                        // match.
                        if ((parentRow.getValue(parentColumnNumber) != null) || (childRow.getValue(childColumnNumber) != null)) {
                            if ((parentRow.getValue(parentColumnNumber) == null) || (childRow.getValue(childColumnNumber) == null)
                            || (!parentRow.getValue(parentColumnNumber).equals(childRow.getValue(childColumnNumber)))) {
                                isChild = false;
                                break;
                            }
                        }
                    }
                }
                if (isChild == true) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Mirrors isCurrentRecordFirst by scanning the rows after the cursor, but a missing parent
     * gives false here instead of an exception.
     */
    public boolean isCurrentRecordLast() throws Exception {
        if (isMasterBlock()) {
            return ((currentRowIndex + 1) == data.size());
        }
        if (parent == null) {
            return false;
        }
        DataRow parentRow = parent.getCurrentRow();
        if (parentRow == null) {
            return false;
        }
        // The last row of the whole data list is always the last row for its parent.
        if ((currentRowIndex + 1) == data.size()) {
            return true;
        }
        for (int i = (currentRowIndex + 1); i < data.size(); i++) {
            DataRow childRow = data.get(i);
            boolean isChild = true;
            for (int j = 0; j < getFieldCount(); j++) {
                Field field = getField(j);
                if (!getParentName().equals(parent.getName())) {
                    continue;
                }
                String rscColumnFKName = field.getParentName();
                if ((rscColumnFKName != null) && (!rscColumnFKName.trim().equalsIgnoreCase(""))) {
                    int parentColumnNumber = parent.getColumnIndex(rscColumnFKName);
                    int childColumnNumber = getColumnIndex(field.getName());
                    if ((parentRow.getValue(parentColumnNumber) != null) || (childRow.getValue(childColumnNumber) != null)) {
                        if ((parentRow.getValue(parentColumnNumber) == null) || (childRow.getValue(childColumnNumber) == null)
                        || (!parentRow.getValue(parentColumnNumber).equals(childRow.getValue(childColumnNumber)))) {
                            isChild = false;
                            break;
                        }
                    }
                }
            }
            if (isChild == true)
                return false;
        }
        return true;
    }

    /**
     * With no current row the block is treated as being in query mode.
     */
    public boolean isCurrentRowQuery() {
        if (currentRowIndex == -1) {
            return true;
        }
        DataRow row = data.get(currentRowIndex);
        return row.getQueryOrInsertOrProcessedOrUnprocessed().equalsIgnoreCase("Q");
    }

    /**
     * Looks only at fields after startIndex; the start field's own type is not checked.
     */
    private boolean isDFFTable(int startIndex) {
        for (int i = startIndex + 1; i < getFieldCount(); i++) {
            Field field = getField(i);
            String fieldType = field.getFldFormFieldData().getOracleFieldType().toString();
            if ((fieldType != null) && (fieldType.equalsIgnoreCase("dff-text"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With zero fields only index -1 counts as last.
     */
    public boolean isLastField(int index) {
        int lastFieldIndex = getFieldCount();
        return index == (lastFieldIndex - 1);
    }

    public boolean isMasterBlock() {
        return masterBlock;
    }
    
    public boolean isSingleton()  {
        return singleton;
    }

    /**
     * Does nothing when there is no data or no current row. Writing anything other than "I" takes
     * the row out of the hasRows search, so the next call can move past it.
     */
    public void markCurrentRowAsInsertOrQuery(String marker)  {
        if (data.isEmpty()) {
            return;
        }
        if (currentRowIndex == -1) {
            return;
        }
        generalMnt.printTimeStamp("Marking, for the table: '" + getTableName() + "' , " +
                    "the current row to '" + marker + "' at the position: " + (currentRowIndex + 1));
        DataRow currentRow = data.get(currentRowIndex);
        currentRow.setQueryOrInsertOrProcessedOrUnprocessed(marker);
        return;
    }

     
     /**
      * With no parent it steps the cursor by one and returns true without comparing against the
      * row count; hasRowParentChildMaster(null) provides that check. With a parent, false leaves
      * the cursor at -1 because hasRowParentChild has reset it.
      */
     private boolean moveToNextRow(FLDBlock parentFLDBlock) throws Exception {
         if (parentFLDBlock == null) {
            moveCurrentRowIndex(getCurrentRowIndex() + 1);
            return true;
        }
         
        int rowIndex = hasRowParentChild(parentFLDBlock);
        if (rowIndex == -1) {
            return false;
        }
        moveCurrentRowIndex(rowIndex);
        return true;
    }
    
    /**
     * Logs the first four values of the current row, prefixing child output with " > ", then
     * recurses depth-first; a block with no current row prints nothing but its children are still
     * visited.
     */
    public void printData(boolean isMaster) throws Exception {
        if (currentRowIndex != -1) {
            DataRow row = data.get(currentRowIndex);
            String toOutput = " (table:'" + getName() + "')";
            for (int i = 0; i < 4; i++) {
                if (i < row.getValueCount()) {
                    toOutput += "/(DataCol" + i + ":'" + row.getValue(i) + "')";
                }
            }
            if (!isMaster)
                toOutput = " > " + toOutput;
            generalMnt.printTimeStamp(toOutput);
        }
        int childrenCount = children.size();
        for (int i = 0; i < childrenCount; i++) {
            FLDBlock fldBlock = children.get(i);
            fldBlock.printData(false);
        }
    }
    
    public void setBlockName(String name) {
        getInventoryDocument().getInventory().getFldFormData().setBlockName(name);
    }
    
    /**
     * Asks every child to advance, with no short-circuit, and returns true only if none moved; a
     * block with no current row also returns true so that it can move itself.
     */
    private boolean setChildrenNextRow() throws Exception {
        DataRow currentRow = getCurrentRow();
        if (currentRow == null) {
            return true;
        }
        int childrenCount = children.size();
        generalMnt.printTimeStamp("The table: '" + getTableName() + "' has : " + childrenCount + " children");
        boolean allChildrenCompleted = true;
        for (int i = 0; i < childrenCount; i++) {
            FLDBlock fldBlock = children.get(i);
            boolean isSet = fldBlock.setNextRow(this);
            if (isSet == true) {
                allChildrenCompleted = false;
            }
        }
        return allChildrenCompleted;
    }
    
    public void setDataStructure(FLDBlockStructure dataStructure) {
         fldBlockStructure = dataStructure;
    }

    public void setFormName(String name) {
        getInventoryDocument().getInventory().getFldFormData().setFormName(name);
    }
    
    public void setFunctionName(String functionName) {
        getInventoryDocument().getInventory().getFldFormData().setFunctionName(functionName);
    }
    
    public void setMasterBlock() {
        this.masterBlock = true;
    }

    public void setMenuPath(String menuPath) {
        getInventoryDocument().getInventory().getFldFormData().setMenuPath(menuPath);
    }
    
    /**
     * Works like an odometer: the children under the current row are advanced first, and only when
     * all are exhausted does this block move. After moving, the children are placed under the new
     * row. Example: if the only child cannot move, the block steps to its next matching row,
     * repositions the child, and returns true; if the block cannot move either, it returns false.
     */
    public boolean setNextRow(FLDBlock parentBlock) throws Exception {
        generalMnt.printTimeStamp("Trying to set the next record position for the table: '" + getTableName() + "'");
        boolean allChildrenCompleted = setChildrenNextRow();
        if (allChildrenCompleted) {
            boolean moved = moveToNextRow(parentBlock);
            if (moved) {
                generalMnt.printTimeStamp("Setting the record for the table: '" + getTableName() + "' to the position : "
                                                + (currentRowIndex + 1));
                // The result is ignored because the block itself has already moved; this call only
                // positions the children under the new row.
                setChildrenNextRow();
                return true;
            }
            return false;
        }
        return true;
    }

    public void setParent(FLDBlock fldBlock) {
         parent = fldBlock;
    }

    /**
     * Compares every child row with every parent row on all key columns and keeps the first parent
     * match. Nothing is built when data is empty, so a later call tries again. With no foreign-key
     * columns, every child row maps to parent row 0 whenever the parent has rows.
     */
    private void setParentIndexes(FLDBlock parentFLDBlock) throws Exception {
        if (pcDataMapping != null) {
            return;
        }
        if (data.isEmpty()) {
            return;
        }
        List<DataRow> parentData = parentFLDBlock.getData();
        Map<Integer, Integer> pcColumnIndexes = getPCColumnIndexes(parentFLDBlock);
        pcDataMapping = new int[data.size()];
        for (int i = 0; i < pcDataMapping.length; i++) {
            pcDataMapping[i] = -1; // not found
        }
        // Copies the map into parallel arrays so the nested loops below read plain ints instead of
        // unboxing on every comparison.
        int[] childIndexes = new int[pcColumnIndexes.size()];
        int[] parentIndexes = new int[pcColumnIndexes.size()];
        Iterator<Integer> iterator = pcColumnIndexes.keySet().iterator();
        int indCnt = 0;
        while (iterator.hasNext()) {
            Integer childIndex = iterator.next();
            int childIndexInt = childIndex.intValue();
            Integer parentIndex = pcColumnIndexes.get(childIndex);
            int parentIndexInt = parentIndex.intValue();
            childIndexes[indCnt] = childIndexInt;
            parentIndexes[indCnt] = parentIndexInt;
            indCnt++;
        }
        int dataCnt = data.size();
        int parentCnt = parentData.size();
        for (int i = 0; i < dataCnt; i++) {
            DataRow childRow = data.get(i);
            for (int j = 0; j < parentCnt; j++) {
                DataRow parentRow = parentData.get(j);
                boolean isChild = true;
                for (int k = 0; k < indCnt; k++) {
                    int childIndexInt = childIndexes[k];
                    int parentIndexInt = parentIndexes[k];
                    // A null on both sides counts as a match, as in isCurrentRecordFirst/Last.
                    if ((parentRow.getValue(parentIndexInt) == null) && (childRow.getValue(childIndexInt) == null)) {
                        continue;
                    }
                    if ((parentRow.getValue(parentIndexInt) != null) && (childRow.getValue(childIndexInt) != null)
                    && (parentRow.getValue(parentIndexInt).equals(childRow.getValue(childIndexInt)))) {
                        continue;
                    }
                    isChild = false;
                    break;
                }
                if (isChild == true) {
                    pcDataMapping[i] = j;
                    break;
                }
            }
        }
    }
    
    public void setSingleton() {
        generalMnt.printTimeStamp("Setting table: '" + getName() + "' to singleton.");
        singleton = true;
    }
    
    public void setTitle(String title) {
        getInventoryDocument().getInventory().getFldFormData().setTitle(title);
    }
    
    @Override
    public String toString() {
        return "FLDBlock [" + super.toString() + "]["
                + " fldBlockStructure=" + fldBlockStructure
                + ", parent=" + parent
                + ", children=" + children
                + ", singleton=" + singleton
                + ", masterBlock=" + masterBlock
                + ", fastAccessFieldsMap=" + fastAccessFieldsMap
                + ", dataFilteredByNavigation=" + dataFilteredByNavigation
                + ", pcDataMapping=" + Arrays.toString(pcDataMapping)
                + ", sectionIdsColumnsMapping=" + sectionIdsColumnsMapping
                + "]";
    }
}
