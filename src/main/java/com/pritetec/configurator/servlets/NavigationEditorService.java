/*
 * Static helpers behind a navigation editor: servlet actions that check, clone, delete, save and
 * upload navigations, export a navigation's steps to an .xls sheet, build HTML listbox options,
 * and check control-flow markers for consistency. Most actions fetch the NavigationService bean
 * through SpringUtil, write changes with addXML, then record a name, mode or status in the HTTP
 * session and forward or redirect to navigation.jsp or navigationsList.jsp, which read those
 * attributes. Export and upload share one column layout: mode or search attribute in column 0,
 * control, table and column in 1 to 3, pre-action, action and post-action in 4 to 6, and
 * parameters from column 7. The control-flow checks take parallel comma-separated type and suffix
 * lists and return readable error messages.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.navigation0004.ArgumentArray;
import com.zenrilin.configurator.navigation0004.ControlFlow;
import com.zenrilin.configurator.navigation0004.ControlFlowType;
import com.zenrilin.configurator.navigation0004.EngineType;
import com.zenrilin.configurator.navigation0004.MapperUseType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.zenrilin.configurator.navigation0004.NavigationType;
import com.zenrilin.configurator.navigation0004.TableAndColumnName;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Holds only static members; being abstract, it is not instantiated directly.
 */
public abstract class NavigationEditorService {

	/**
	 * Header row for FLD exports: 16 columns, with Mode in column 0 and nine parameter columns at
	 * indexes 7 to 15.
	 */
	public static final String[] FLD_NAVIGATION_EDITOR_TABLE_HEADERS = new String[] {
		"Mode",
		"Navigate To Control",
		"Navigate To Table",
		"Navigate To Column",
		"PreAction",
		"Action",
		"PostAction",
		"Parameter1",
		"Parameter2",
		"Parameter3",
		"Parameter4",
		"Parameter5",
		"Parameter6",
		"Parameter7",
		"Parameter8",
		"Parameter9"
    };

	/**
	 * Header row for HTML exports: 15 columns, with Search Attribute in column 0 and eight
	 * parameter columns at indexes 7 to 14.
	 */
	public static final String[] HTML_NAVIGATION_EDITOR_TABLE_HEADERS = new String[] {
		"Search Attribute",
		"Navigate To Control",
		"Navigate To Table",
		"Navigate To Column",
		"PreAction",
		"Action",
		"PostAction",
		"Parameter1",
		"Parameter2",
		"Parameter3",
		"Parameter4",
		"Parameter5",
		"Parameter6",
		"Parameter7",
		"Parameter8"
    };
	
	/**
	 * Appends the step's argument at index, or an empty string when the step has fewer arguments,
	 * after escapeQuotes; for example a step with 2 arguments and index 3 adds the escaped empty
	 * string. The step must already have an arguments container.
	 */
	public static void addArgumentToStringList(NavigationStep step, List<String> paramList, int index) {
		String param = "";
		if (step.getArguments().getArgumentArray().length > index)
			param = step.getArguments().getArgumentArray(index);
		param = InventoryEditorService.escapeQuotes(param);
		paramList.add(param);
	}

	/**
	 * Answers a name check with an XML document whose root element holds the escaped name returned
	 * by duplicateNavigationName, or is empty when that call returns null.
	 */
	public static void checkNavigationName(HttpServletResponse response, String criterium) throws IOException{
		String nameXml = "";
		String duplicatedName = SpringUtil.getBean(NavigationService.class).duplicateNavigationName(criterium);
		nameXml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		nameXml += "<checkNavigationNameResult>";
		if (duplicatedName!=null){
			// Escaping keeps a name containing characters such as < or & from breaking the XML
			// reply.
			nameXml+=escapeMarkup(duplicatedName);
		}
			nameXml+="</checkNavigationNameResult>";
			
			response.setContentType("text/xml");
			PrintWriter printer = response.getWriter();
			printer.write(nameXml);
	}

	/**
	 * Copies a navigation under a new name by loading the original, renaming it, and storing it
	 * through addXML, then redirects to the editor in edit mode for the copy. Any failure,
	 * including a taken target name, becomes the session status text and the request is forwarded
	 * back to navigation.jsp.
	 */
	public static void cloneNavigation(
		HttpServletRequest request,
		HttpServletResponse response, 
		String originalNavigationName,
		String targetNavigationName) {
		
		try {
			// A non-null reference means the target name is taken; the thrown message becomes the
			// status text shown on navigation.jsp.
			if (SpringUtil.getBean(NavigationService.class).getNavigationReferenceByName(targetNavigationName, false)!=null)
				throw new Exception("The navigation name '"+targetNavigationName+"' already exists.");
			
			Navigation blueprint = SpringUtil.getBean(NavigationService.class).getNavigationByName(originalNavigationName);
			// addXML receives the original's content carrying the new name.
			blueprint.setNavigationName(targetNavigationName);
			List<Navigation> input = new ArrayList<Navigation>();
			// The svn block is reset before storing, as save, saveHeader and uploadNavigation also
			// do before addXML.
			blueprint.resetSvnBlockInXml();
			input.add(blueprint);
			BuildLog buildLog = new BuildLog();
			SpringUtil.getBean(NavigationService.class).addXML(input, buildLog);
			response.sendRedirect("createNavigation?mode=edit&decided=true&navigationName="+targetNavigationName);
		} catch (Exception e) {
			e.printStackTrace();
			request.getSession(false).setAttribute("status", "An error occurred: "+e.getMessage());
			try {
				request.getRequestDispatcher("navigation.jsp").forward(request, response);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	/**
	 * Adjusts the editor's session state from the session's mode, decided and navigationName
	 * values and the request's navigationType, then forwards to navigation.jsp, passing the render
	 * parameter on when present.
	 */
	public static void defineMode(HttpServletRequest request, HttpServletResponse response, HttpSession sess) throws IOException, ServletException {
		
		// Clears any earlier import so the page does not show stale imported data.
		sess.setAttribute("importedNavigation",null);

		String navigationName = SCUtil.getStringProperty(sess, "navigationName", false);		
		String navigationType = request.getParameter("navigationType");
		String decided = SCUtil.getStringProperty(sess, "decided", false);	
		String mode = SCUtil.getStringProperty(sess, "mode", false);		
		
		// In new mode with no name and decided "false", the name is set to "", and
		// navigationType=reset sets selectedIndex to "0" and decided to "false"; in edit mode
		// decided is forced to "true"; any other mode, or none, changes nothing here.
		if (mode != null){
			if(mode.equalsIgnoreCase("new")){
				if (navigationName == null) {
					if (decided != null) {
						if (decided.equalsIgnoreCase("false")) {
							sess.setAttribute("navigationName", "");
						}
					}
				}
					
				if (navigationType!=null){
					if (navigationType.equalsIgnoreCase("reset")){
						sess.setAttribute("selectedIndex", "0");
						sess.setAttribute("decided", "false");
					}
				}
			}
			else{
				if(mode.equalsIgnoreCase("edit")){
					sess.setAttribute("decided","true");
				}
			}
		}

		String render = request.getParameter("render");		
		
		if (render != null) {
			request.getRequestDispatcher("navigation.jsp?render="+render).forward(request, response);;
		}
		else {
			request.getRequestDispatcher("navigation.jsp").forward(request, response);;
		}
		
	}

	/**
	 * Deletes a navigation by name when the current user has librarian permission on the project.
	 * Either way the browser is redirected to navigationsList.jsp; on failure the exception
	 * message is left in the session as deletionError for that page.
	 */
	public static void deleteNavigation(String navigationName, Project project, HttpSession session, HttpServletResponse response) {

		try {

			User currentUser = CurrentProjectContextHolder.getUser();
			boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(project.getId());
			if (!hasLibrarianPermission)
				throw new Exception("You do no have permission to delete navigations.");

			Navigation tmp = SpringUtil.getBean(NavigationService.class).getNavigationByName(navigationName);

			// Clears any import held in the session before the deletion.
			session.setAttribute("importedNavigation", null);
			SpringUtil.getBean(NavigationService.class).deleteNavigation(tmp.getId(), true, true);

			response.sendRedirect("navigationsList.jsp");

		} catch (Exception ex) {

			session.setAttribute("deletionError", ex.getMessage());

			try {
				response.sendRedirect("navigationsList.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Builds an .xls workbook with one sheet: row 0 holds the FLD or HTML headers and rows 1 to
	 * stepCount hold one step each, laid out in the columns uploadNavigation reads back.
	 */
	public static Workbook exportNavigation(String navigationName, boolean isFld) {

		Navigation nav = SpringUtil.getBean(NavigationService.class).getNavigationByName(navigationName);
		Workbook wb = new HSSFWorkbook();
		CreationHelper createHelper = wb.getCreationHelper();
		// With this policy, reading a missing cell yields a blank cell instead of null.
		wb.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
		Sheet sheet = wb.createSheet();
		Row headerRow = sheet.createRow(0);
		
		int current_i = 0;
		
		List<NavigationStep> steps = nav.getSteps();
		
		if (isFld){
			for (int i = 0; i < FLD_NAVIGATION_EDITOR_TABLE_HEADERS.length; i++) {
				current_i = i;
				InventoryEditorService.insertNewCell(headerRow, createHelper, current_i, Cell.CELL_TYPE_STRING, FLD_NAVIGATION_EDITOR_TABLE_HEADERS[i]);
			}			
		}
		else{
			for (int i = 0; i < HTML_NAVIGATION_EDITOR_TABLE_HEADERS.length; i++) {
				current_i = i;
				InventoryEditorService.insertNewCell(headerRow, createHelper, current_i, Cell.CELL_TYPE_STRING, HTML_NAVIGATION_EDITOR_TABLE_HEADERS[i]);
			}			

		}
		
		// Step count and the steps list are read separately; the loop relies on both giving the
		// same number of steps.
		for (int j = 0; j < nav.getStepCount(); j++) {
			Row row = sheet.createRow(j+1);
			NavigationStep step = steps.get(j);
			current_i = 0;
			if (isFld){
				InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.getMode());								
			}
			else{
				InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.getSearchAttribute());	
			}
				
			// Control cell is the control flow type text followed directly by its id, with no
			// separator; uploadNavigation turns this text back into a ControlFlow with
			// parseControlFlowSectionID.
			InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.isSetControlFlow() ? (step.getControlFlow().getType().toString()+step.getControlFlow().getId()) : "");
			// Table and column cells stay blank when the step has no TableAndColumnName.
			InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.isSetTableAndColumnName() ? step.getTableAndColumnName().getTable() : "");
			InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.isSetTableAndColumnName() ? step.getTableAndColumnName().getColumn() : "");
			InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.getPreAction());			
			InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.getAction());
			InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, step.getPostAction());		

			ArgumentArray arguments = step.getArguments();
			 String[] argumentArray = arguments.getArgumentArray();

			 // After the loop this holds the number of arguments written, or 0 when there are
			 // none.
			 int incremental = 0;
			 for (int k=1; k<(argumentArray.length+1); k++){
				 InventoryEditorService.insertNewCell(row, createHelper, current_i++, Cell.CELL_TYPE_STRING, argumentArray[k-1]);
				 incremental = k;
			 }

			// fill the remaining parameter columns with blanks
			for (int m=7+incremental; m<=15; m++){
				if (m < 15 || (isFld && m == 15)){
					InventoryEditorService.insertNewCell(row, createHelper, m, Cell.CELL_TYPE_STRING,"");					
				}
			}			
		}
		return wb;
	}

	/**
	 * Builds a new Navigation from an imported one, copying the header fields and appending each
	 * imported step in order; returns null when nothing was imported. The engine type is copied
	 * only when the given type is HTMLFORM.
	 */
	public static Navigation getNavigationToDisplayAfterImport(Navigation importedNav, NavigationType.Enum type) {

		Navigation navToReturn = null;

		if (importedNav != null){
			List<NavigationStep> importedSteps = importedNav.getSteps();
			navToReturn = new Navigation();
			navToReturn.setType(importedNav.getType());
			navToReturn.setNavigationName(importedNav.getName());
			navToReturn.setDescription(importedNav.getDescription());
			navToReturn.setMapperUseType(importedNav.getMapperUseType());
			navToReturn.setValidateParentChildRelationshipsForMappedData(importedNav.getValidateParentChildRelationshipsForMappedData());
			
			if (type.equals(NavigationType.HTMLFORM)){
				navToReturn.setEngineType(importedNav.getEngineType());
			}
			
			navToReturn.setModules(importedNav.getModules());

			for (int i = 0; i < importedSteps.size(); i++){
				NavigationStep step = importedSteps.get(i);
				navToReturn.addStep(step);
			}
		}
		return navToReturn;
	}

	/**
	 * Returns HTML option elements: broken navigations first, in natural string order and styled
	 * red, then every other navigation sorted case-insensitively. Each option's value is the
	 * navigation id and its text the escaped name.
	 */
	public static String getOptionsForNavigationListbox() {
		StringBuffer buffer = new StringBuffer();
		List<IdAndName> navs = SpringUtil.getBean(NavigationService.class).getNavigationReferences();

		// The broken map's values are copied into a list so they can be sorted and searched by
		// name.
		List<String> brokenNavs = new ArrayList<String>(SpringUtil.getBean(NavigationService.class).getAllBrokenNavigations().values());
		Collections.sort(brokenNavs);
		for (String brokenNav : brokenNavs) {
			buffer.append("<option style='{background-color:red;color:white}' value='")
			.append(SpringUtil.getBean(NavigationService.class).getNavigationId(brokenNav)).append("'>")
			.append(escapeMarkup(brokenNav)).append("</option>");
		}
		
		IdAndName[] navArray = navs.toArray(new IdAndName[] {});
		// Names are compared upper-cased, so "alpha" sorts before "Beta"; each reference needs a
		// non-null name.
		Arrays.sort(navArray, new Comparator<IdAndName>() {
			public int compare(IdAndName navigationReference, IdAndName anotherNavigationReference) {
				return navigationReference.getName().toUpperCase().compareTo(anotherNavigationReference.getName().toUpperCase());
			}
		});
		navs = Arrays.asList(navArray);
		
		for (IdAndName nav : navs) {
			// Names already listed as broken are skipped so each appears once.
			if (!brokenNavs.contains(nav.getName())) {
				buffer.append("<option value='")
				.append(nav.getId()).append("'>")
				.append(escapeMarkup(nav.getName())).append("</option>");
			}
		}

		return buffer.toString();
	}

	/**
	 * Replaces the five markup characters with entities, so "A&B's" becomes "A&amp;B&#39;s"; null
	 * is returned unchanged.
	 */
	private static String escapeMarkup(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits on commas, returning null for null input; String.split drops trailing empty entries,
	 * so "a,,b," gives three entries, the middle one empty.
	 */
	public static String[] getStringArray(String parameter){

		String[] toReturn = null;

		if (parameter != null) {
			toReturn = parameter.split(",");
		}	
		return toReturn;
	}

	/**
	 * Copies the input into a new list and formats it through InventoryEditorService as a number
	 * array or string array text.
	 */
	public static String getStringFromList(List<String> input, boolean isNumberArray) {

		String toReturn = null;
		List<String> media = new ArrayList<String>();
		for (int i =0; i<input.size(); i++) {
			media.add(input.get(i));
		}
		if (isNumberArray) {
			toReturn = InventoryEditorService.getNumberArrayAsString(media);
		}
		else {
			toReturn = InventoryEditorService.getStringArrayAsString(media);
		}
		return toReturn;
	}

	/**
	 * Returns the two editor type labels, FLD first and HTML second.
	 */
	public static List<String> getTypeList() {

		List<String> result = new ArrayList<String>();

		result.add("FLD Navigation");
		result.add("HTML Navigation");

		return result;
	}

	/**
	 * Parses the request's payload parameter as UTF-8 navigation XML, stores it with addXML, and
	 * then sets the session name, id, SAVED! status and edit mode before forwarding to
	 * navigation.jsp. The payload parameter must be present, since getBytes is called on it
	 * directly.
	 */
	public static void save(HttpServletRequest request, HttpServletResponse response, Project project, HttpSession session)
	throws Exception {
		List<Navigation> input = new ArrayList<Navigation>();
		String payload = request.getParameter("payload");
		Navigation nav = new NavigationFactory(null).parseNavigation(new ByteArrayInputStream(payload.getBytes("utf-8")));
		nav.resetSvnBlockInXml();
		input.add(nav);

		SpringUtil.getBean(NavigationService.class).getNavigationByName(nav.getName(), false);

		BuildLog buildLog = new BuildLog();

		Integer newNavID = null;

		SpringUtil.getBean(NavigationService.class).addXML(
				input, buildLog);

		// The id is looked up by name after addXML, so it belongs to the stored record.
		newNavID = SpringUtil.getBean(NavigationService.class).getNavigationId(nav.getName());

		session.setAttribute("navigationName", nav.getName());
		session.setAttribute("navigationId", newNavID);
		session.setAttribute("status", "SAVED!");
		session.setAttribute("mode", "edit");

		request.getRequestDispatcher("navigation.jsp").forward(request, response);
	}

	/**
	 * Updates the header fields of the navigation with the given ID, stores it with addXML, and
	 * returns the id found for its name afterwards.
	 */
	public static Integer saveHeader(Project project, Integer ID, EngineType.Enum engineType,
			String modules, String description, MapperUseType.Enum mapperType, boolean validateParentChildRelationshipsForMappedData, boolean isFld)
	throws Exception {

		List<Navigation> navs = new ArrayList<Navigation>();
		Navigation nav = SpringUtil.getBean(NavigationService.class).getNavigationById(ID);
		// The name is captured so the id can be looked up by name once addXML has run.
		String navigationName = nav.getName();		
		nav.setModules(modules);
		nav.setDescription(description);
		nav.setMapperUseType(mapperType);
		nav.setValidateParentChildRelationshipsForMappedData(validateParentChildRelationshipsForMappedData);
		// the engine type is only set for non-FLD navigations
		if (!isFld) {
			nav.setEngineType(engineType);
		}
		nav.resetSvnBlockInXml();
		navs.add(nav);

		SpringUtil.getBean(NavigationService.class).addXML(navs, new BuildLog());

		return SpringUtil.getBean(NavigationService.class).getNavigationByName(navigationName).getId();
	}

	/**
	 * Checks the first sheet before an upload: there must be at least one data row, and each data
	 * row must fill either the control cell alone or both the table and column cells. For example
	 * control blank with only table set fails, and control set with column set fails. Failures are
	 * thrown as Error, which leaves uploadNavigation because the call sits outside its try block.
	 */
	private static void validateNavigationExcel(Workbook wb) {		

		final int SHEET = 0;
		final int CONTROL = 1;
		final int TABLE = 2;
		final int COLUMN = 3;
		Sheet sheet = wb.getSheetAt(SHEET);
		// getLastRowNum is zero-based, so a value below 1 means the sheet has nothing beyond the
		// header row.
		int rows = sheet.getLastRowNum();
		if(rows < 1)
			throw new Error("At least one data row is required");

		// first row is supposed to have header, each data row starts from row #2
		for(int i = 1; i <= rows; i++){
			Row row = sheet.getRow(i);
			if(InventoryEditorService.isEmptyCell(row, CONTROL)){ 
				// 'Navigate to Control' is empty
				if(InventoryEditorService.isEmptyCell(row, TABLE) && InventoryEditorService.isEmptyCell(row, COLUMN))
					throw new Error("'Navigate to Control' or 'Navigate to Table' - 'Navigate to Column' cannot be empty at the same time");
				else if(!( !InventoryEditorService.isEmptyCell(row, TABLE) && !InventoryEditorService.isEmptyCell(row, COLUMN)))
					throw new Error("If 'Navigate to Control' is empty, 'Navigate to Table' and 'Navigate to Column' must both be specified");
				
			}else if(!(InventoryEditorService.isEmptyCell(row, TABLE) && InventoryEditorService.isEmptyCell(row, COLUMN))){
				// 'Navigate to Control' is set, so table and column must both be empty
				throw new Error("If 'Navigate to Control' is defined, 'Navigate to Table' and 'Navigate to Column' must both be empty");
			}				
		}
	}

	/**
	 * Replaces a navigation's steps with the rows of an uploaded spreadsheet: a fresh Navigation
	 * takes the stored one's id, svn information and header fields, gets one step per data row,
	 * and is stored with addXML. The row count, or the failure message, is put in the session
	 * status before forwarding to navigation.jsp. A non-multipart request leaves the import list
	 * empty and reports 0 rows saved.
	 */
	public static void uploadNavigation(HttpServletRequest request, HttpServletResponse response, boolean isFld, String navigationName) throws Exception {

		HttpSession sess = request.getSession(false);
		CurrentProjectContextHolder.getProject();
		Navigation oldNav = SpringUtil.getBean(NavigationService.class).getNavigationByName(navigationName);
		List<Navigation> toImport = new ArrayList<Navigation>();
		Navigation nav = new Navigation();
		nav.setSvnInformation(oldNav.getSvnInformation());
		nav.setDescription(oldNav.getDescription());
		nav.setEngineType(oldNav.getEngineType());
		// The id and svn information carry the stored navigation's identity onto the new object.
		nav.setID(oldNav.getId());
		nav.setModules(oldNav.getModules());
		nav.setNavigationName(oldNav.getName());
		nav.setType(oldNav.getType());
		nav.setMapperUseType(oldNav.getMapperUseType());
		nav.setValidateParentChildRelationshipsForMappedData(oldNav.getValidateParentChildRelationshipsForMappedData());
		int rows = 0;


		if (ServletFileUpload.isMultipartContent(request)) {

			Workbook wb = InventoryEditorService.getWorkbookFromRequest(request);

			validateNavigationExcel(wb);

			Sheet sheet = wb.getSheetAt(0);
			rows = sheet.getLastRowNum();
			// rows is the last row index, so with no gaps it equals the number of data rows, each
			// one becoming a step.
			for (int i=1; i<=rows; i++) {

				NavigationStep step = nav.addNewStep();

				// Column 0 is the mode for FLD and the search attribute for HTML; the other field
				// is set to "".
				if (isFld){
					step.setMode(SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(0)));
					step.setSearchAttribute("");
				}
				else{
					step.setSearchAttribute(SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(0)));
					step.setMode("");
				}

				String navigateToControl = SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(1));
				String navigateToTable = SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(2));
				String navigateToColumn = SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(3));

				// Mirrors the validation rules: table and column are used only when the control is
				// blank and both are set, and the control is used whenever it is set.
				if(navigateToControl.trim().length() == 0 && navigateToTable.trim().length() > 0 && navigateToColumn.trim().length() > 0){
					// Navigate To Table/Column selected.
					TableAndColumnName tableAndColumnName = step.getTableAndColumnName();
					if (null == tableAndColumnName) {
						tableAndColumnName = step.addNewTableAndColumnName();
					}
					tableAndColumnName.setTable(navigateToTable);
					tableAndColumnName.setColumn(navigateToColumn);
				}else if(navigateToControl.trim().length() > 0){
					// Turns the control text, such as the type-and-id form written by
					// exportNavigation, into a ControlFlow.
					ControlFlow controlFlow = NavigationConstants.parseControlFlowSectionID(navigateToControl, true);
					step.setControlFlow(controlFlow);
				}

				step.setPreAction(SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(4)));

				step.setAction(SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(5)));
				step.setPostAction(SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(6)));				
				// A new arguments container is created before arguments are added, so each step
				// starts empty.
				step.addNewArguments();
				int start = 7;
				int max = 16;

				// Reads columns 7 to 16 and stops at the first cell getCell returns as null, so a
				// missing cell ends the list while an existing blank cell still adds an argument.
				for (int k=start; k<=max && sheet.getRow(i).getCell(k) != null; k++) {
					step.getArguments().addArgument(SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(k)));
				}
			}
			nav.resetSvnBlockInXml();
			toImport.add(nav);
		}		
		try {
			SpringUtil.getBean(NavigationService.class).addXML(
					toImport, new BuildLog());
			sess.setAttribute("status", rows + " rows have been saved to database");

			request.getRequestDispatcher("navigation.jsp").forward(request, response);
		}catch(Exception ex) {
			ex.printStackTrace();
			sess.setAttribute("status", ex.getMessage());
			try {
				request.getRequestDispatcher("navigation.jsp").forward(request, response);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks control-flow markers given as parallel comma-separated lists, entry i being the type
	 * at i with the suffix at i, and returns distinct messages in the order found. Three passes
	 * run: duplicates, missing partners, then wrong order. The suffix list needs at least as many
	 * entries as the type list. For example types "IF,ELSE,ENDIF" with suffixes "1,1,1" give no
	 * messages, while "ENDIF,IF" with "1,1" gives "ENDIF1 is before IF1 ...".
	 */
	public static List<String> validateControlFlowTypes (String types, String suffixes) { 

		List<String> toReturn = new java.util.ArrayList<String>();
		String result = null;
		String[] fTypes = types.split(",");
		String[] sNumbers = suffixes.split(",");
		for (int i = 0; i < fTypes.length ; i++){

			for (String r : verifyDuplicateControlFlowTypes(i, fTypes[i], fTypes, sNumbers)) {
				if (!toReturn.contains(r)){
					toReturn.add(r);
				}
			}
		}

		for (int j = 0; j < fTypes.length ; j++){

			// Each branch calls the checker only when the entry's type matches, so an entry is
			// checked at most once: IF needs an ENDIF, ELSE and ENDIF need an IF, REPEAT needs an
			// ENDREPEAT and ENDREPEAT needs a REPEAT, each with the same suffix; other types are
			// not checked.
			if ((fTypes[j].equals(ControlFlowType.IF.toString())
					&&
					((result = verifyMatchingControlFlowTypes(j, fTypes[j], ControlFlowType.ENDIF.toString(), fTypes, sNumbers))!= null)
					&&
					!toReturn.contains(result))
					||
					(fTypes[j].equals(ControlFlowType.ELSE.toString())
						&&
						((result = verifyMatchingControlFlowTypes(j, fTypes[j], ControlFlowType.IF.toString(), fTypes, sNumbers))!= null)
						&&
						!toReturn.contains(result))
						||
						(fTypes[j].equals(ControlFlowType.ENDIF.toString())
							&&
							((result = verifyMatchingControlFlowTypes(j, fTypes[j], ControlFlowType.IF.toString(), fTypes, sNumbers))!= null)
							&&
							!toReturn.contains(result))	
							||
							(fTypes[j].equals(ControlFlowType.REPEAT.toString())
								&&
								((result = verifyMatchingControlFlowTypes(j, fTypes[j], ControlFlowType.ENDREPEAT.toString(), fTypes, sNumbers))!= null)
								&&
								!toReturn.contains(result))	
								||
								(fTypes[j].equals(ControlFlowType.ENDREPEAT.toString())
									&&
									((result = verifyMatchingControlFlowTypes(j, fTypes[j], ControlFlowType.REPEAT.toString(), fTypes, sNumbers))!= null)
									&&
									!toReturn.contains(result))){				
				toReturn.add(result);
			}
		}

		for (int k = 0; k < fTypes.length ; k++){

			// Only ENDIF, ELSE and ENDREPEAT are checked for order, each against an IF or REPEAT
			// with the same suffix that appears later.
			if ((fTypes[k].equals(ControlFlowType.ENDIF.toString())
					&&
					(result = verifyOrderOfOperation(k, fTypes[k], ControlFlowType.IF.toString(), fTypes, sNumbers))!= null
					&&
					!toReturn.contains(result))	
					||
					(fTypes[k].equals(ControlFlowType.ELSE.toString())
						&&
						(result = verifyOrderOfOperation(k, fTypes[k], ControlFlowType.IF.toString(), fTypes, sNumbers))!= null
						&&
						!toReturn.contains(result))
						||
						(fTypes[k].equals(ControlFlowType.ENDREPEAT.toString())
							&&
							(result = verifyOrderOfOperation(k, fTypes[k], ControlFlowType.REPEAT.toString(), fTypes, sNumbers))!= null
							&&
							!toReturn.contains(result))){
				toReturn.add(result);
			}
		}
		return toReturn;
	}

	/**
	 * For any type other than NOT_APPLICABLE, yields one message when another entry has the same
	 * type and suffix; both copies produce the same text, and the caller keeps it once.
	 */
	private static List<String> verifyDuplicateControlFlowTypes(int index, String type, String[] types, String[] suffixes) {

		List<String> result = new java.util.ArrayList<String>();

		if (!type.equals(ControlFlowType.NOT_APPLICABLE.toString())){

			String suffix = suffixes[index];
			String res;

			for (int i=0; i<types.length; i++){

				if ((i!=index) && types[i].equals(type) && (suffix.equals(suffixes[i]))){	

					res = "There are more than one "+ type + suffix+" which cause invalid control flow";
					if (!result.contains(res)) {
						result.add(res);				
					}
				}
			}
		}
		return result;
	}

	/**
	 * Looks anywhere else in the list for matchingType with the same suffix and returns null on a
	 * match, otherwise a message; position is not considered here.
	 */
	private static String verifyMatchingControlFlowTypes(int index, String type, String matchingType, String[] types, String[] suffixes) {

		String result = null;
		String suffix = suffixes[index];
		boolean match = false;

		for (int i=0; i<types.length; i++){

			if ((i!=index) && types[i].equals(matchingType) && (suffix.equals(suffixes[i]))){
				match = true;
				break;	
			}
		}
		if (!match) {
			result = type + suffix+" does not have matching "+ matchingType + suffix +" which cause invalid control flow";	
		}
		return result;
	}

	/**
	 * Scans only the entries after index and returns a message when the opener with the same
	 * suffix appears later, even if another one also appears earlier; for example "IF,ENDIF,IF"
	 * with suffixes "1,1,1" flags ENDIF1 here and IF1 as a duplicate.
	 */
	private static String verifyOrderOfOperation(int index, String type, String matchingType, String[] types, String[] suffixes){

		String result = null;
		String suffix = suffixes[index];
		boolean wrongOrder = false;

		for (int i=index+1; i<types.length; i++){

			if ((types[i].equals(matchingType)) && (suffix.equals(suffixes[i]))){
				wrongOrder = true;
				break;
			}		
		}
		if (wrongOrder) {
			result = type + suffix+" is before "+ matchingType + suffix +" which cause invalid control flow";	
		}
		return result;
	}
}
