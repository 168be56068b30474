/*
 * Turns a loaded navigation, an ordered list of steps, plus a set of tables (inventories) into
 * generated script text. Callers load the navigation first, then the inventories by navigation id
 * or name. That order matters because pulling in mapped tables checks each field's section id
 * against the navigation's steps. Next, mapSectionToInventory builds the section-id lookup, and
 * loadData and applyNavigationFilters prepare the rows. navigate then walks the steps:
 * IF/ELSE/ENDIF/REPEAT/ENDREPEAT sections move the step index, and every other step is rendered
 * through HTML templates that receive this engine as context. validate separately runs the
 * validation routines the HTML engine asks for and reports an overall status.
 */
package com.pritetec.configurator.autoinjectors.navigation.html;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.engines.html.HTMLEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.HTMLTemplate;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateCheckBox;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateInput;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateSelect;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.HTMLInventory;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryType;
import com.pritetec.configurator.inventory0006.RscColumnType;
import com.pritetec.configurator.knowledge.ValidationEngine;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * The run state lives in fields: step index, IF results, repeat positions and the iteration
 * counter. The maps are filled during navigate and are not cleared anywhere in this class, so
 * their entries stay if navigate is called again on the same instance.
 */
public class HTMLNavigationEngine
{
	private final GeneralMnt generalMnt;
	private final HTMLEngine htmlEngine;
	/**
	 * Null until loadNavigationByNavId or loadNavigationByNavName runs. hasSectionId, navigate and
	 * getCurrentNavigationStep all dereference it.
	 */
	private Navigation navigation;
	/**
	 * Keyed by table name. It is replaced by the loadInventories methods and then extended with
	 * the tables that fields reference through their mapped table name.
	 */
	private Map<String, Inventory> inventories;
	/**
	 * Filled by mapSectionToInventory. Each section id maps to exactly one inventory, because a
	 * second claim on the same id raises an exception.
	 */
	private final Map<String, Inventory> sectionToInventoryMap;
	private final HTMLTemplateManager templateManager;
	/**
	 * Keyed by IF section id such as IF1. The matching ELSE step reads it back by rebuilding the
	 * key as "IF" plus its own number.
	 */
	private final Map<String, Boolean> ifControlSectionToConditionMap;
	/**
	 * Holds the step index where each REPEAT section was first reached. Its ENDREPEAT jumps back
	 * to that index to try the next row.
	 */
	private final Map<String, Integer> rgControlSectionToNavIndexMap;
	/**
	 * Holds the table named in Para-1 of each REPEAT step, resolved only on that step's first
	 * visit.
	 */
	private final Map<String, Inventory> rgControlSectionToInventoryMap;
	/**
	 * The table of the REPEAT step entered most recently. replaceByAutoIncrement reads it, and
	 * nothing here resets it when a repeat ends.
	 */
	private Inventory currentRGInventory;
	/**
	 * Index of the step being processed. getCurrentNavigationStep exposes it to templates while
	 * navigate runs.
	 */
	private int currentNavigationIndex;
	/**
	 * Counts how many times REPEAT1 found a row. navigate does not reset it.
	 */
	private int ITERATION_COUNTER=0;
	/**
	 * Fetched once in the constructor and passed to every IF evaluation.
	 */
	private ParameterService.ParameterValueMap parameterValueMap=null;
	
	/**
	 * Fetches ParameterService through SpringUtil, so the Spring context must already be available
	 * when the engine is built.
	 */
	public HTMLNavigationEngine(HTMLEngine htmlEngine,GeneralMnt generalMnt) 
	{
		this.htmlEngine=htmlEngine;
		this.generalMnt= generalMnt;
		currentNavigationIndex=0;
		sectionToInventoryMap = new HashMap<String, Inventory>();
		templateManager = new HTMLTemplateManager();
		ifControlSectionToConditionMap = new HashMap<String, Boolean>();
		rgControlSectionToNavIndexMap = new HashMap<String, Integer>();
		rgControlSectionToInventoryMap = new HashMap<String, Inventory>();
		parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
	}

    /**
     * Keeps only the rows that belong to the current navigation. If no navigation references this
     * table, every row is kept. Otherwise each row's navigation mapper must match the current
     * navigation name (ignoring case and surrounding spaces), or be a prefix of it when the name
     * ends in "-MLS". Otherwise it must name another navigation that references the table, in
     * which case the row is dropped. Any other value stops generation.
     */
    private void applyNavigationFilter(Inventory inventory) throws Exception
    {
        String tableName = inventory.getName();
        generalMnt.printTimeStamp("Applying Navigation filter: '" + navigation.getName() + "' on table: '" + tableName + "'");
        int countRemove = 0;
        // Names of all navigations that reference this inventory's id. It is the set of values a
        // row mapper may legitimately hold.
        Set<String> navigations = new HashSet<>(IdAndNameUtils.getNames(SpringUtil.getBean(NavigationService.class).getNavigationReferencesByInventoryID(inventory.getId())));
        int navRefSize = navigations.size();
        String navigationName = navigation.getName();
        List<DataRow> data = inventory.getData();
        // Walks backwards so that data.remove(i) only shifts rows that were already visited.
        for (int i = data.size() - 1; i >= 0; i--)
        {
            DataRow row = data.get(i);
            String navigationFilter = row.getNavigationMapper();
            if (navRefSize == 0)
            {
                //doing nothing, inventory don't have a navigation filter
            }
            else if (navigationFilter == null || navigationFilter.trim().equalsIgnoreCase("") || navigationFilter.trim().equalsIgnoreCase("N/A"))
            {
                // A blank, null or "N/A" mapper is rejected only when the table has navigation
                // references; with no references the first branch accepted it.
                throw new Exception("The generation failed because the table '" + tableName + "' contains records with incorrect navigation filter: '" + navigationFilter + "' . Please set the correct navigation filter and try again.");
            }
            else if (!navigationFilter.trim().equalsIgnoreCase(navigationName.trim()))
            {
                // Example: for navigation "ABC-MLS", a row whose mapper is "ABC" passes this test
                // and is kept, while a mapper of "XYZ" goes on to the reference check.
                boolean isMLS = navigationName.endsWith("-MLS");
                if (!isMLS || !navigationName.trim().startsWith(navigationFilter.trim()))
                {
                    // The contains check uses the mapper exactly as stored, while the earlier
                    // comparisons trim it.
                    if (!navigations.contains(navigationFilter))
                    {
                        throw new Exception("The generation failed because the table '" + tableName + "' contains records with incorrect navigation filter: '" + "N/A' (DB: '" + navigationFilter + "' ) . " + "Please set the correct navigation filter and try again.");
                    }
                    else
                    {
                        data.remove(i);
                        countRemove++;
                    }
                }
            }
        }
        generalMnt.printTimeStamp("  " + countRemove + " lines have been filtered out.");
        generalMnt.printTimeStamp("  " + data.size() + " lines are remaining in the source dataset.");
        generalMnt.printTimeStamp("Done applying Navigation filter.");
    }

	/**
	 * Control tables are skipped. Their flag is set in initInventories, so inventories must be
	 * loaded and initialized first.
	 */
	public void applyNavigationFilters() throws Exception
	{
		Collection<Inventory> collection=inventories.values();
		Iterator<Inventory> iterator= collection.iterator();
		while (iterator.hasNext()) 
		{
			Inventory inventory=  iterator.next();
			String tableName=inventory.getName();
			// Only HTMLInventory carries the control flag; every other inventory type is always
			// filtered.
			if (inventory instanceof HTMLInventory) 
			{
				if (((HTMLInventory)inventory).isControlInventory()) 
				{
					generalMnt.printTimeStamp("Control table detected: '"+tableName+"' not applying navigation filter.");
					continue;
				}
			}
			applyNavigationFilter(inventory);
		}
	}
	
	/**
	 * Exports one Excel template per table except the table named by the TABLE_RESP_MODULE_MAPPING
	 * parameter. That table is exported on its own through exportRSCTable, using the HTML engine's
	 * labels as inclusive filters.
	 */
	public void createExcelTemplates(Integer historySequence,boolean isBlankTemplateIncluded) 
	{
		// This local map shadows the field and is fetched fresh from the service.
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		Map<String, Inventory> tempInventories = new HashMap<String, Inventory>();
    	Iterator<String> iterator=inventories.keySet().iterator();
    	while (iterator.hasNext())
		{
			String tableName= iterator.next();	
			Inventory inventory=inventories.get(tableName);					
			// The name comparison ignores case, and a null table name is never excluded.
			if (tableName!=null && tableName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING)))
			{
				continue;
			}else
			{
				tempInventories.put(tableName, inventory);
			}
		}
		DataService dataDao = SpringUtil.getBean(DataService.class);
		dataDao.createExcelTemplates(tempInventories,historySequence,isBlankTemplateIncluded);
		String inclusiveFilters=getLabels();
		dataDao.exportRSCTable(parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING),historySequence,inclusiveFilters);
	}
		
	/**
	 * Renders the main command for a standard step. A non-blank step action overrides the field's
	 * template name. Attributes come from getAttributes, and a column value is then added
	 * according to the field's RSC column type. KB columns take the value from the target table's
	 * substitution. Control columns take it from the mapped table and column, or for SELECT from
	 * Para-1. The chosen template renders the properties with this engine as context.
	 */
	private String generateCommands(NavigationStep step, Inventory toInventory,Field field) throws Exception
	{
		String columnName = field.getName();
		String htmlTemplateName=field.getHtmlFormFieldData().getHtmlTemplate();
		RscColumnType.Enum columnType = field.getHtmlFormFieldData().getRscColumnType();
		String action = step.getAction();
		HTMLTemplate template = null;
		if (action!=null && !action.equalsIgnoreCase("")) 
		{
			template=templateManager.getTemplate(action);
			// From here on htmlTemplateName holds the action, so the name checks below test the
			// overriding action rather than the field's own template.
			htmlTemplateName=action;
		}else
		{
			template = templateManager.getTemplate(htmlTemplateName);
		}
		generalMnt.printTimeStamp("The column name is: '"+columnName + "' and the HTML"+ " template: '"+htmlTemplateName+"' (RSC column type: "+columnType+")");
		
		Properties properties = getAttributes(step, field);
		// For a KB column the value comes from the step's own table; a null substitution simply
		// leaves the property unset.
		if (columnType.equals(InventoryConstants.RSC_COLUMN_TYPE_KB)) 
		{
			String columnValue = toInventory.getDataSubsitutionForColumn(columnName);
			if (columnValue!=null) 
			{
				properties.put("NAVIGATION_PROPERTY_COLUMN_VALUE", columnValue);
			}						
		}else if (InventoryConstants.isRscColumnOfTypeControl(columnType))
		{
			// These templates share one rule: the value comes from the field's mapped table and
			// column and is also written into TEXTNODE.
			if (htmlTemplateName.equalsIgnoreCase("INPUT") || 
				htmlTemplateName.equalsIgnoreCase("LOV") ||
				htmlTemplateName.equalsIgnoreCase("ANCHOR") ||
				htmlTemplateName.equalsIgnoreCase("RADIOBUTTON") ||
				htmlTemplateName.equalsIgnoreCase("LOOKUP") ||
				htmlTemplateName.equalsIgnoreCase("ZOOM"))
			{
				String tableNameMapped = field.getHtmlFormFieldData().getMapTableName();
				String columnNameMapped = field.getHtmlFormFieldData().getMapColumnName();
				
				// ANCHOR and LOOKUP may have no mapped table at all. Every other template in this
				// group must name both a mapped table and a mapped column, or an exception is
				// thrown.
				if ((htmlTemplateName.equalsIgnoreCase("ANCHOR") ||
					 htmlTemplateName.equalsIgnoreCase("LOOKUP")) 
					&& 
					(tableNameMapped==null || tableNameMapped.equalsIgnoreCase("")))
				{
					// ANCHOR and LOOKUP without a mapped table need no column value
				}else
				{	
					if (tableNameMapped==null || tableNameMapped.equalsIgnoreCase(""))
					{
						throw new Exception("The mapped table name cannot be empty.");
					}
					if (columnNameMapped==null || columnNameMapped.equalsIgnoreCase(""))
					{
						throw new Exception("The mapped column name cannot be empty.");
					}
					// getInventoryByName throws if the mapped table was not loaded;
					// loadMappedInventories only adds mapped tables for fields whose section id
					// appears in the navigation.
					Inventory inventoryMapped= getInventoryByName(tableNameMapped);
					String columnValue=inventoryMapped.getDataSubsitutionForColumn(columnNameMapped);
					if (columnValue!=null) 
					{
						properties.put("NAVIGATION_PROPERTY_COLUMN_VALUE", columnValue);
						// Overwrites the TEXTNODE that getAttributes set, so the template searches
						// by the data value instead of the field's configured text.
						properties.put("TEXTNODE", columnValue);	
					}else
					{						
						// A null value is an error only for LOOKUP; the other templates render
						// without a column value.
						if (htmlTemplateName.equalsIgnoreCase("LOOKUP"))
						{
							throw new Exception("Data is missing in the table / column : '"+tableNameMapped+
									"' / '"+columnNameMapped+"'");
						}
					}
				}
			}else if (htmlTemplateName.equalsIgnoreCase("SELECT"))
			{
				String tableNameMapped = field.getHtmlFormFieldData().getMapTableName();
				String columnNameMapped = field.getHtmlFormFieldData().getMapColumnName();
				// SELECT takes its value from a mapped table when one is named. Otherwise it uses
				// the first step argument, which must not be blank.
				if (tableNameMapped!=null && !tableNameMapped.equalsIgnoreCase("")) 
				{
					Inventory inventoryMapped= getInventoryByName(tableNameMapped);
					String columnValue=inventoryMapped.getDataSubsitutionForColumn(columnNameMapped);
					if (columnValue!=null) 
					{
						properties.put("NAVIGATION_PROPERTY_COLUMN_VALUE", columnValue);
						properties.put("TEXTNODE", columnValue);
					}									
				}else
				{
					String selectedValue=step.getArguments().getArgumentArray(0);
					if (selectedValue==null || selectedValue.equalsIgnoreCase("")) 
					{
						throw new Exception("The value is missing in Param-1 column of the navigation for this step. (SELECT template)");
					}
					properties.put("NAVIGATION_PROPERTY_COLUMN_VALUE", selectedValue);
				}
			}else
			{
				generalMnt.printTimeStamp("NO TEMPLATE SECTION");
			}
		}else
		{
			generalMnt.printTimeStamp("NO SECTION");
		}
		// The template is rendered even when no value was added, for example in the "NO SECTION"
		// case.
		String output = template.getOutput(properties,this);
		return output;
	}
	
	
	/**
	 * Builds the text for the step's PRE or POST action. SCUtil.getActions splits the action
	 * string into tokens, and each token names a template. That template is rendered with only the
	 * step's "Para-" arguments, not the field attributes. An empty or null action yields an empty
	 * string.
	 */
	private String generatePrePostActions(NavigationStep step, String actionType, boolean hasOutput, Field field) throws Exception
	{
		StringBuffer buffer = new StringBuffer("");
		String action = null;
		if (actionType.equalsIgnoreCase("PRE")) 
		{
			action=step.getPreAction();
		}else
		{
			action=step.getPostAction();
		}
				
		if (action==null ||action.equalsIgnoreCase("")) 
		{
			return "";
		}
		List<String> actionsList=SCUtil.getActions(action);	
		for (int i = 0; i < actionsList.size(); i++) 
		{
			String actionToken = actionsList.get(i);
			// POST DOM_LOADING is skipped when the main command produced no output and the field
			// resolves to an input, checkbox or select template. Callers pass hasOutput as true
			// for PRE, so this check never applies there.
			if (actionType.equalsIgnoreCase("POST") && actionToken.equalsIgnoreCase("DOM_LOADING")) 
			{
				if (!hasOutput) 
				{
					String htmlTemplateName = field.getHtmlFormFieldData().getHtmlTemplate();
					String actionTemp = step.getAction();
					HTMLTemplate template = null;
					if (actionTemp != null && !actionTemp.equalsIgnoreCase("")) 
					{
						template = templateManager.getTemplate(actionTemp);
					} else 
					{
						template = templateManager.getTemplate(htmlTemplateName);
					}						
					// The template is resolved the same way as in generateCommands: the step
					// action first, then the field's template name.
					if ((template instanceof TemplateInput) ||
						(template instanceof TemplateCheckBox)||
						(template instanceof TemplateSelect)) 
					{
						generalMnt.printTimeStamp("No value in the KB: skipping POST Action DOM_LOADING...");
						continue;
					}
				}
			}
			HTMLTemplate template = templateManager.getTemplate(actionToken);
			Properties tempProperties = new Properties();
			tempProperties.putAll(NavigationConstants.getNavigationStepArgumentsAsOldProperties("Para-", step));
			String output=template.getOutput(tempProperties,this);
			buffer.append(output);
		}		
		return buffer.toString();
	}
	
	/**
	 * Builds the element-locating properties: tag name, TEXTNODE, TITLE, NAME and ID, with "N/A"
	 * for any that is missing. Each later attribute that is present overrides search_attribute, so
	 * the precedence is step search attribute, then ID, NAME, TITLE and TEXTNODE. Example: with a
	 * title and an id but no step attribute, search_attribute ends as "ID". AUTOINCREMENT is
	 * substituted in TITLE, NAME and ID but not in the text node.
	 */
	private Properties getAttributes(NavigationStep step, Field field) 
	{
		Properties properties = new Properties();
		String searchAttribute= step.getSearchAttribute();
		String htmlTagName=field.getHtmlFormFieldData().getHtmlTagName();
		if (htmlTagName!=null) 
		{
			properties.put("HTML_TAG_NAME", htmlTagName);
		}
		properties.put("search_attribute", "TEXTNODE");
		String textNodeValue=field.getHtmlFormFieldData().getHtmlTextNodeValue();
		if (textNodeValue!=null && !textNodeValue.equalsIgnoreCase("")) 
		{
			properties.put("search_attribute", "TEXTNODE");
		}else
		{
			textNodeValue="N/A";
		}						
		properties.put("TEXTNODE", textNodeValue);
		
		String titleAttribute = field.getHtmlFormFieldData().getHtmlTitleAttribute();
		if (titleAttribute!=null && !titleAttribute.equalsIgnoreCase("")) 
		{
			titleAttribute = replaceByAutoIncrement(titleAttribute);
			properties.put("search_attribute", "TITLE");
		}else 
		{
			titleAttribute="N/A";
		}	
		properties.put("TITLE", titleAttribute);
		
		String nameAttribute = field.getHtmlFormFieldData().getHtmlNameAttribute();
		if (nameAttribute!=null && !nameAttribute.equalsIgnoreCase("")) 
		{
			nameAttribute = replaceByAutoIncrement(nameAttribute);
			properties.put("search_attribute", "NAME");
		}else 
		{
			nameAttribute="N/A";
		}	
		properties.put("NAME", nameAttribute);
		
		String idAttribute = field.getHtmlFormFieldData().getHtmlIdAttribute();
		if (idAttribute!=null && !idAttribute.equalsIgnoreCase("")) 
		{
			idAttribute = replaceByAutoIncrement(idAttribute);
			properties.put("search_attribute", "ID");
		}else 
		{
			idAttribute="N/A";
		}	
		properties.put("ID", idAttribute);
		// A non-blank search attribute on the step wins over whatever the field attributes chose.
		if (searchAttribute!=null && !searchAttribute.equalsIgnoreCase("")) 
		{
			properties.put("search_attribute", searchAttribute);
		}
		// Step arguments are added last, under keys prefixed "Para-".
		properties.putAll(NavigationConstants.getNavigationStepArgumentsAsOldProperties("Para-", step));
		return properties;
	}

	/**
	 * Public so that templates, which receive this engine, can read the step being rendered. Once
	 * navigate finishes the index equals the step count, and List.get then throws.
	 */
	public NavigationStep getCurrentNavigationStep()
	{
		List<NavigationStep> navigationSteps= navigation.getSteps();
		return navigationSteps.get(currentNavigationIndex);
	}
	
	public GeneralMnt getGeneralMnt() 
	{
		return generalMnt;
	}
	
	private String getLabels() 
	{			
		// The labels are also used as inclusive filters when loading data and exporting the RSC
		// table.
		return htmlEngine.getLabels();
	}
	
	/**
	 * Returns null for a blank id and throws for an id that mapSectionToInventory did not
	 * register, so that method must have run before navigate.
	 */
	public Inventory getInventory(String sectionId) throws Exception
	{
		if (sectionId==null || sectionId.trim().equalsIgnoreCase("")) 
		{
			return null;
		}
		Inventory inventory= sectionToInventoryMap.get(sectionId);
		if (inventory==null) 
		{
			String errMsg =
				"There is no table associated with the mapping id: '" 
				+ sectionId + "' . Please" + " fix your inventory/navigation files and try again.";
			throw new Exception(errMsg);

		}
		return inventory;
	}
	
	/**
	 * Looks the key up exactly as given in the table-name map and throws instead of returning
	 * null.
	 */
	private Inventory getInventoryByName(String tableName) throws Exception
	{
		Inventory inventory= inventories.get(tableName);
		if (inventory==null) 
		{
			String errMsg =
				"There is no table associated with the name: '" 
				+ tableName + "' . Please" + " fix your inventory/navigation files and try again.";
			throw new Exception(errMsg);
		}
		return inventory;
	}
	
	/**
	 * Returns the engine's own map object, so changes made through it affect later loading and
	 * navigation.
	 */
	public Map<String, Inventory> getInventoryNameToInventoryObjectMap() 
	{
		return inventories;
	}
	
	
	public Navigation getNavigation()
	{
		return navigation;
	}

	public HTMLTemplateManager getTemplateManager()
	{
		return templateManager;
	}
	
	
 	/**
 	 * Linear scan of all steps, comparing generated section ids while ignoring case. It throws if
 	 * no navigation has been loaded.
 	 */
 	private boolean hasSectionId(String sectionId) 
	{
		List<NavigationStep> navigationSteps= navigation.getSteps();
		for (int i = 0; i < navigationSteps.size(); i++) 
		{
			NavigationStep step=navigationSteps.get(i);
			String temp= NavigationFactory.generateSectionID(step);
			if (temp.equalsIgnoreCase(sectionId)) 
			{
				return true;
			}			
		}
		return false;
	}

	/**
	 * Prepares every loaded table, mapped tables included. Each table builds its section-to-column
	 * map. HTML tables for which isControlTypeInventory holds are flagged as control tables. FLD
	 * blocks build their section-id to column mapping. Substitutions are then initialized.
	 */
	private void initInventories()
			throws Exception 
	{
		Iterator<String> iteratorTemp=inventories.keySet().iterator();
		while (iteratorTemp.hasNext()) 
		{
			String tableName=iteratorTemp.next();
			Inventory inventoryTmp=inventories.get(tableName);
			inventoryTmp.initSectionToRSCColumnMap();		
			if (inventoryTmp instanceof HTMLInventory) 
			{
				HTMLInventory tmp = (HTMLInventory) inventoryTmp;
				boolean hasAllControlFields = tmp.isControlTypeInventory();
				if (hasAllControlFields) 
				{
					tmp.setControlInventory(true);
				}
			}else if (inventoryTmp instanceof FLDBlock)
			{
				FLDBlock fldBlock=(FLDBlock)inventoryTmp;
				fldBlock.initSectionIdsColumnsMapping();
			}
			inventoryTmp.initSubstitution();
			// generalMnt is checked for null here, but most other methods call it without a check.
			if (generalMnt!=null) 
			{
				generalMnt.printTimeStamp("Inventory loaded for the table: '"+inventoryTmp.getName()+"'");
			}
		}
	}

	/**
	 * Loads every table's rows using the HTML engine's labels as inclusive filters. Old-table and
	 * new-FLD-form types are then filtered further by NavigationService, which also receives this
	 * engine, and their cursor is moved back to the first row.
	 */
	public void loadData() throws Exception
	{
		Iterator<String> iteratorTemp = inventories.keySet().iterator();
		String inclusiveFilters=getLabels();
		while (iteratorTemp.hasNext())
		{
			String tableName=iteratorTemp.next();
			Inventory inventoryTmp = inventories.get(tableName);
			inventoryTmp.loadData(inclusiveFilters);
			InventoryType.Enum inventoryType = inventoryTmp.getType();
			if (inventoryType.equals(InventoryConstants.TYPE_OLDTABLE)||
				inventoryType.equals(InventoryConstants.TYPE_NEWFLDFORM)) 
			{
				SpringUtil.getBean(NavigationService.class).filterRSCTableData(inventoryTmp, inclusiveFilters,this);
				inventoryTmp.moveCurrentRowIndex(0);
				generalMnt.printTimeStamp("Moving the cursor to the first record for the table '"+inventoryTmp.getName()+"'");
			}
		}
	}

	/**
	 * Order matters: mapped tables are added before initInventories runs so that they are
	 * initialized too. The navigation must already be loaded, because loadMappedInventories calls
	 * hasSectionId.
	 */
	public void loadInventoriesByNavId(int navigationId) throws Exception
	{
		inventories = SpringUtil.getBean(InventoryService.class).getInventoriesByNavId(navigationId);
		loadMappedInventories();
		initInventories();
	}
	
	public void loadInventoriesByNavName(String navigationName) throws Exception
	{
		inventories = SpringUtil.getBean(InventoryService.class).getInventoriesByNavName(navigationName);
		loadMappedInventories();
		initInventories();
	}

	/**
	 * Adds the tables that fields point to through a mapped table name, but only for fields whose
	 * section id is a step of the navigation. Blank names and the literal "null" are ignored. An
	 * unknown mapped table makes Spring's Assert throw IllegalArgumentException.
	 */
	private void loadMappedInventories() 
	{
		Iterator<String> iterator=inventories.keySet().iterator();
		Map<String, Inventory> res = new HashMap<String, Inventory>();
		while (iterator.hasNext())
		{
			String tableName=iterator.next();
			Inventory inventory=inventories.get(tableName);
			List<Field> fields= inventory.getFields();
			for (int i = 0; i < fields.size(); i++) 
			{
				Field field=fields.get(i);
				String mappedTable=field.getHtmlFormFieldData().getMapTableName();
				if (mappedTable == null || mappedTable.equalsIgnoreCase("") || mappedTable.equalsIgnoreCase("null"))
				{
					continue;
				}
				boolean hasSectionId = hasSectionId(inventory.generateSectionId(field));
				if (hasSectionId) 
				{
					// Each qualifying field fetches its table from the service. The res check only
					// stops a second copy of the same name from being recorded.
					Inventory temp= SpringUtil.getBean(InventoryService.class).getInventoryByName(mappedTable);
					Inventory tmp = res.get(mappedTable);
					Assert.notNull(temp, 
							"Inventory '" + inventory.getName() + 
							"' has a map_table_name = '" + mappedTable +
							"'.  This mapped inventory cannot be found.  Please ensure that you have loaded the inventory in question, " +
							"or correct inventory that references it.");
					
					if (tmp==null) 
					{
						res.put(mappedTable, temp);
						if (generalMnt!=null) 
						{
							generalMnt.printTimeStamp("Adding a mapped table to the list: '"+mappedTable+"'");
						}
					}
				}
			}
		}			
		// Applied after the loop because putting into the map while iterating its key set would
		// break the iteration. putAll also replaces any existing entry of the same name with the
		// freshly fetched object.
		inventories.putAll(res);
	}
	
	public void loadNavigationByNavId(int navigationId)
	{
		navigation = SpringUtil.getBean(NavigationService.class).getNavigationById(navigationId);
	}
	
	
	public void loadNavigationByNavName(String navigationName)
	{
		navigation = SpringUtil.getBean(NavigationService.class).getNavigationByName(navigationName);
	}

	/**
	 * Registers every section id that each table reports. A table with no section ids, or an id
	 * already claimed by another table, raises an exception naming the conflict.
	 */
	public void mapSectionToInventory()
			throws Exception
	{
    	Iterator<String> iterator=inventories.keySet().iterator();
    	while (iterator.hasNext())
		{
			String tableName= iterator.next();	
			Inventory inventory=inventories.get(tableName);
			Map<String, Inventory> temp = inventory.getAllSectionIds();
			if (temp.isEmpty()) 
			{
				String errMsg =
					"There are no section ids associated with the table '" 
					+ tableName + "' . Please" + " fix your inventory file and try again.";
				throw new Exception(errMsg);
			}
			Iterator<String> iteratorTemp= temp.keySet().iterator();
			while (iteratorTemp.hasNext())
			{
				String sectionId= iteratorTemp.next();
				Inventory inventoryTmp=sectionToInventoryMap.get(sectionId);
				Inventory origInventoryTemp = temp.get(sectionId);
				if (inventoryTmp!=null) 
				{
					String tableNameTemp= inventoryTmp.getName();
					int tableId= inventoryTmp.getId();
					String errMsg =
						"There already is a table: '" + tableNameTemp + 
						"' (" + tableId + 
						") associated \nwith the section Id: '"
						+ sectionId + "' . CANNOT" + " use the following table: '" +
						origInventoryTemp.getName() + "' .\nPlease" + " fix your inventory file and try again.";
					throw new Exception(errMsg);
				}				
				// Stores the inventory that the table's own section map gives for this id, which
				// is not necessarily the table object itself.
				sectionToInventoryMap.put(sectionId, origInventoryTemp);
			}
		}
	}
	
	
	/**
	 * Runs the navigation from step 0 and returns the generated text, or null when buffering to
	 * disk. Flow-control steps return the next index to jump to; standard steps append their
	 * output and advance by one. Any failure is rethrown with the column, section id, table link
	 * and stack trace. Buffered output is written out first.
	 */
	public String navigate(boolean enableBufferingToDisk) throws Exception
	{
		StringBuffer res = new StringBuffer();			
		res = htmlEngine.appendHeader(res);
		List<NavigationStep> navigationSteps= navigation.getSteps();				
		currentNavigationIndex=0;
		int iterationCount=0;
		while (currentNavigationIndex < navigationSteps.size()) 
		{	
			// Checked before every step, so a cancelled job stops between steps, not inside one.
			SpringUtil.getBean(GenerationService.class).throwErrorIfCurrentJobIsCancelled();
			// moves the content to a file every 2000 iterations
			if (enableBufferingToDisk && iterationCount%2000==0) 
			{				
				htmlEngine.dumpOutputToTempFile(res);
				res = new StringBuffer();
			}			
			generalMnt.printTimeStamp("Current section index: "+currentNavigationIndex);
			NavigationStep step= navigationSteps.get(currentNavigationIndex);
			generalMnt.printTimeStamp("** LOG FOR THE 'TO' STEP: '" + NavigationFactory.generateSectionID(step) + "' is:");
			try 
			{
				if (NavigationFactory.isFlowControlSection(NavigationFactory.generateSectionID(step)))
				{
					int newNavigationIndex=processFlowControlSection(step,currentNavigationIndex, res);
					generalMnt.printTimeStamp("Jumping to the section index: "+newNavigationIndex);
					currentNavigationIndex=newNavigationIndex;
				}else 
				{
					String temp= processStandardSections(step);
					res.append(temp);
					currentNavigationIndex++;
				}
			} 
			catch (Exception e)  
			{				
				e.printStackTrace();
				String trace = SCUtil.getStackTrace(e);
				String toSectionId=NavigationFactory.generateSectionID(step);
				Inventory toInventory= null;
				try 
				{
					// The lookup can itself fail for an unregistered section id; it is then only
					// logged, and the message falls back to "N/A".
					toInventory = getInventory(toSectionId);
				} catch (Exception ignored) 
				{
				    ignored.printStackTrace();
				}
				String columnName="N/A";
				String toTableName="N/A";
				if (toInventory!=null) 
				{
					Field field= toInventory.getFieldBySectionId(toSectionId);
					columnName= field.getName();
					toTableName=toInventory.getDataEditorLink();
				}
				String msg = "GENERATION ERROR for the column: '"
						+ columnName + "' (section id: '" + toSectionId
						+ "')" + " of the table: '" + toTableName + "' , " + e.getMessage()
						+ "\n"+ trace;
				if (enableBufferingToDisk)
				{
					htmlEngine.dumpOutputToTempFile(res);
				}
				throw new Exception(msg);
			}
			iterationCount++;
		}		
		// End marker appended after the last step and included in the final dump.
		res.append("#BREAK#");
		if (enableBufferingToDisk)
		{
			htmlEngine.dumpOutputToTempFile(res);
			return null;
		}

		return res.toString(); 
	}
	
	/**
	 * Interprets one flow-control step and returns the index of the next step to run. Prefixes are
	 * tested without regard to case. ENDIF and ENDREPEAT do not start with IF or REPEAT, so each
	 * reaches its own branch. Unknown prefixes throw.
	 */
	private int processFlowControlSection(NavigationStep step, int currentNavigationIndex, StringBuffer resSB) throws Exception
	{
		String sectionId=NavigationFactory.generateSectionID(step);
		int nextIndex=currentNavigationIndex;
		if (sectionId.toUpperCase().startsWith("IF")) 
		{
			resSB.append("# SECTIONID: '" + sectionId + "'\n");
			boolean isSuccess = processIfSection(step);
			ifControlSectionToConditionMap.put(sectionId, isSuccess);
			generalMnt.printTimeStamp("Result from IF condition: "+isSuccess);
			// Example: IF1 fails and ELSE1 is at index 5, so 5 is returned. ELSE1 then sees IF1
			// recorded as false and steps into the else block. Without an ELSE the run resumes at
			// ENDIF1, and a missing ENDIF is an error.
			if (!isSuccess) 
			{
				int indexOfElseSection= SpringUtil.getBean(NavigationService.class).getIndexOfElseSection(navigation,sectionId);
				if (indexOfElseSection==-1) 
				{
					int indexOfEndIfSection= SpringUtil.getBean(NavigationService.class).getIndexOfEndIfSection(navigation,sectionId);
					if (indexOfEndIfSection==-1) 
					{
						throw new Exception("Navigation incorrect: missing the ENDIF section related to "+sectionId);
					}
					return indexOfEndIfSection;
				}
				return indexOfElseSection;
			}else 
			{		
				ifControlSectionToConditionMap.put(sectionId, true);
				nextIndex++;
				return nextIndex;
			}
		}

		if (sectionId.toUpperCase().startsWith("ELSE")) 
		{
			resSB.append("# SECTIONID: '" + sectionId + "'\n");
			int elseNumber=NavigationFactory.getNumberOfSection(sectionId, "ELSE");
			// The ELSE number selects its IF, so ELSE2 reads the result stored for IF2.
			Boolean conditionResult= ifControlSectionToConditionMap.get("IF"+elseNumber);
			if (conditionResult) 
			{
				// A true IF skips the else block by jumping to the ENDIF step, which only logs and
				// advances.
				int res= SpringUtil.getBean(NavigationService.class).getIndexOfMatchingSection(navigation, "ENDIF"+elseNumber);
				return res;
			}else 
			{
				nextIndex++;
				return nextIndex;
			}
		}
		
		if (sectionId.toUpperCase().startsWith("ENDIF")) 
		{
			resSB.append("# SECTIONID: '" + sectionId + "'\n");
			nextIndex++;
			return nextIndex;
		}
		
		if (sectionId.toUpperCase().startsWith("REPEAT")) 
		{
			Integer tmp= rgControlSectionToNavIndexMap.get(sectionId);
			// First visit: remember where this REPEAT sits and resolve its table from Para-1.
			// Later visits, coming back from ENDREPEAT, reuse both.
			if (tmp==null) 
			{
				rgControlSectionToNavIndexMap.put(sectionId, currentNavigationIndex);
				String rgTableName= step.getArguments().getArgumentArray(0);
				if (rgTableName==null || rgTableName.equalsIgnoreCase("")) 
				{
					throw new Exception("New repeating group but the table name is missing in 'Para-1' of the navigation.");
				}
				Inventory rgInventory=getInventoryByName(rgTableName);
				rgControlSectionToInventoryMap.put(sectionId, rgInventory);
			}
			Inventory rgInventory = rgControlSectionToInventoryMap.get(sectionId);
			// this is needed to process the AUTOINCREMENT
			currentRGInventory = rgInventory; 						
			String rscParentTableName = rgInventory.getParentName();
			Inventory rscParentInventory =null;
			// Only nested repeats are tied to a parent table; REPEAT1 always passes a null parent.
			if (!sectionId.equalsIgnoreCase("REPEAT1") && 
				rscParentTableName != null && 
				!rscParentTableName.equalsIgnoreCase("")) 
			{
				rscParentInventory = getInventoryByName(rscParentTableName);
			}
			// hasRowParentChild returns the index of the next row to process, or -1 when none is
			// left.
			int nextRow = rgInventory.hasRowParentChild(rscParentInventory);
			if (nextRow != -1) 
			{
				// ITERATION_COUNTER logging for the parent RG
				if (sectionId.equalsIgnoreCase("REPEAT1")) 
				{
					ITERATION_COUNTER++;
					resSB.append("\n# ITERATION NUMBER " + ITERATION_COUNTER	+ " of the generation\n");
				}
				// The record number is shown 1-based, so row index 0 is logged as record #1.
				resSB.append("# SECTIONID: '" + sectionId + "' table name: '" + rgInventory.getName() + "' record #: " + (nextRow + 1) + "\n");
				rgInventory.moveCurrentRowIndex(nextRow);
				nextIndex++;
				return nextIndex;
			} else 
			{
				// Example: ENDREPEAT2 at index 20 means no remaining rows resumes the run at index
				// 21.
				int rgNumber = NavigationFactory.getNumberOfSection(sectionId, "REPEAT");
				int endIndexRG= SpringUtil.getBean(NavigationService.class).getIndexOfMatchingSection(navigation, "ENDREPEAT"+rgNumber);
				endIndexRG++;
				return endIndexRG;
			}
		}
		
		if (sectionId.toUpperCase().startsWith("ENDREPEAT")) 
		{
			// Marks the current row done and jumps back to its REPEAT, which then looks for the
			// next row. Example: REPEAT2 at index 10 makes this return 10.
			resSB.append("# SECTIONID: '" + sectionId + "'\n");
			int rgNumber = NavigationFactory.getNumberOfSection(sectionId, "ENDREPEAT");
			Inventory rgInventory = rgControlSectionToInventoryMap.get("REPEAT"+rgNumber);
			rgInventory.markCurrentRowAsProcessed();
			Integer lastRGIndex = rgControlSectionToNavIndexMap.get("REPEAT"+rgNumber);
			return lastRGIndex;
		}
		throw new Exception("Unsupported flow section id: '"+sectionId+"'");
	}


	/**
	 * Evaluates an IF step from its arguments: Para-1 table, Para-2 column, Para-3 operator and
	 * Para-4 target value. The first three must not be blank; the target may be null. A failure
	 * while reading the column is swallowed, and null is passed to the evaluator as the source
	 * value.
	 */
	private boolean processIfSection(NavigationStep step)
			throws Exception
	{
		String sourceTableName=step.getArguments().getArgumentArray(0);
		String sourceColumnName=step.getArguments().getArgumentArray(1);
		String operator=step.getArguments().getArgumentArray(2);
		String targetValue=step.getArguments().getArgumentArray(3);
		
		if (sourceTableName==null || sourceTableName.equalsIgnoreCase("")) 
		{
			throw new Exception("'IF' condition encountered but no source table name (param-1).");
		}
		if (sourceColumnName==null || sourceColumnName.equalsIgnoreCase("")) 
		{
			throw new Exception("'IF' condition encountered but no source column name (param-2).");
		}
		if (operator==null || operator.equalsIgnoreCase("")) 
		{
			throw new Exception("'IF' condition encountered but no operator (param-3).");
		}
		Inventory inventorySource = getInventoryByName(sourceTableName);
		String sourceColumnValue=null;
		try 
		{
			sourceColumnValue = inventorySource.getDataForColumn(sourceColumnName);
		}catch (Exception ignored)
		{
		}
		return FLDNavigation.evaluateNavigationIfStatement(operator, sourceColumnValue, targetValue, parameterValueMap);
	}


	/**
	 * Renders one standard step. The text may open with #START_HEADER#. A "# SECTION_ID" line
	 * names the table and column, plus the data line id when there is one; for control columns it
	 * names the mapped table and column, and only when both are set. Then come the PRE action, the
	 * main command and the POST action, and the text may close with #END_HEADER#.
	 */
	private String processStandardSections(NavigationStep step)
			throws Exception
	{
		String output;
		String toSectionId=NavigationFactory.generateSectionID(step);
		Inventory toInventory= getInventory(toSectionId);
		String toTableName=toInventory.getName();
		generalMnt.printTimeStamp("The table is: '"+toTableName+"' for the"+" section: '"+toSectionId+"'.");
		Field field= toInventory.getFieldBySectionId(toSectionId);
		RscColumnType.Enum columnType = field.getHtmlFormFieldData().getRscColumnType();
		String columnName = field.getName();
		StringBuffer temp = new StringBuffer("");
		if (columnType.equals(InventoryConstants.RSC_COLUMN_TYPE_CONTROL_START_HEADER)) 
		{
			temp.append("#START_HEADER#\n");
		}						
		temp.append("# SECTION_ID: '");
		temp.append(toSectionId);
		temp.append("'");					
		if (InventoryConstants.isRscColumnOfTypeControl(columnType))
		{
			String tableNameMapped = field.getHtmlFormFieldData().getMapTableName();
			String columnNameMapped = field.getHtmlFormFieldData().getMapColumnName();
			if (tableNameMapped!=null && !tableNameMapped.equalsIgnoreCase("") && 
				columnNameMapped!=null&& !columnNameMapped.equalsIgnoreCase("") )
			{
				Inventory inventoryMapped= getInventoryByName(tableNameMapped);
				String datalineId= inventoryMapped.getDataLineId();
				temp.append(" . '");
				temp.append(tableNameMapped);
				temp.append("':'");
				temp.append(columnNameMapped);
				temp.append("'");
				if (datalineId!=null) 
				{
					temp.append(":");
					temp.append(datalineId);
				}
			}									
		}else 
		{
			// Example: section S1 on table T, column C with data line id 7 gives "# SECTION_ID:
			// 'S1' . 'T':'C':7".
			String datalineId= toInventory.getDataLineId();
			temp.append(" . '");
			temp.append(toTableName);
			temp.append("':'");
			temp.append(columnName);
			temp.append("'");
			if (datalineId!=null) 
			{
				temp.append(":");
				temp.append(datalineId);
			}
		}						
		temp.append("\n");
		String preOutput = generatePrePostActions(step,"PRE",true, field);
		temp.append(preOutput);
		output = generateCommands(step, toInventory,field);	
		temp.append(output);
		boolean hasOutput = true;
		// Blank or whitespace-only command output counts as none, which lets POST skip DOM_LOADING
		// for input-like templates.
		if (output == null || output.trim().equalsIgnoreCase("")) 
		{
			hasOutput=false;
		}
		String postOutput=generatePrePostActions(step,"POST",hasOutput, field);						
		temp.append(postOutput);
		if (columnType.equals(InventoryConstants.RSC_COLUMN_TYPE_CONTROL_END_HEADER)) 
		{
			temp.append("#END_HEADER#\n\n");
		}
		generalMnt.printTimeStamp("output is:\n'"+temp.toString()+"'");
		return temp.toString();
	}

	/**
	 * Replaces the first AUTOINCREMENT in the attribute with the current repeat table's
	 * auto-increment value; for example "row_AUTOINCREMENT" with value 3 becomes "row_3". Outside
	 * any repeat, meaning before the first REPEAT is entered, the text is returned unchanged.
	 */
	private String replaceByAutoIncrement(String attribute) 
	{	
		String res=attribute;
		if (currentRGInventory!=null) 
		{
			int autoIncrementValue = currentRGInventory.getAutoIncrementValue();				
			int indexOf = res.indexOf("AUTOINCREMENT");
			if (indexOf!=-1) 
			{
				res = res.replaceFirst("AUTOINCREMENT", ""+autoIncrementValue);
			}
		}	
		return res;
	}

	/**
	 * Runs the validations selected in the HTML engine's choice string, matched by substring. PCIN
	 * and DUIN are optional, while validateValues runs on every call with the full choice string.
	 * Each routine signals through an ERROR or WARNING key in its status. The report goes to a
	 * temp file, and the result is VALIDATION_FAILED on any error, otherwise VALIDATION_WARNING or
	 * VALIDATION_SUCCESS.
	 */
	public String validate() throws Exception
	{
		StringBuffer result = new StringBuffer();
		String validationChoices = htmlEngine.getValidationChoices();
		if (validationChoices == null)
		{
			// Without a choice string nothing runs and no report file is written.
			return null;
		}
		boolean isValidationSuccessful = true;
		int indexOf;
		Properties status = new Properties();
		indexOf = validationChoices.indexOf("PCIN");
		if (indexOf != -1)
		{
			String res = ValidationEngine.validatePC(inventories, status,null);
			if (status.get("ERROR") != null)
			{
				isValidationSuccessful = false;
			}
			result.append(res);
		}
			
		indexOf = validationChoices.indexOf("DUIN");
		if (indexOf!=-1) 
		{
			status = new Properties();
			String res = ValidationEngine.validateDuplicate(inventories,status);
			if (status.get("ERROR")!=null) 
			{
				isValidationSuccessful=false;
			}
			result.append(res);
		}
				
		status = new Properties();
		String resTmp = ValidationEngine.validateValues(inventories,status,validationChoices);
		boolean isWarning=false;
		// Only validateValues can set the warning state. An error from any routine still gives
		// VALIDATION_FAILED even when a warning is present.
		if (status.get("WARNING")!=null) 
		{
			isWarning=true;
		}
		if (status.get("ERROR")!=null) 
		{
			isValidationSuccessful=false;
		}
		result.append(resTmp);
		indexOf = validationChoices.indexOf("NAVMAP");
		if (indexOf!=-1) 
		{
			String res = "HTML NAVIGATION MAPPER VALIDATION NOT IMPLEMENTED.";
			result.append(res);
		}
		// The report is written whatever the outcome, under the engine's history sequence.
		SCUtil.writeToTempFile(result, htmlEngine.getHistorySequence(), true, "dumping.txt");
		String validationRes=null;
		if (isValidationSuccessful) 
		{
			validationRes="VALIDATION_SUCCESS";
			if (isWarning) 
			{
				validationRes="VALIDATION_WARNING";
			}
		}else 
		{
			validationRes="VALIDATION_FAILED";
		}
		return validationRes;
	}	
}
