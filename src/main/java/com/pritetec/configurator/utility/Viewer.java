/*
 * Builds the XML documents that feed a browser tree, one call per node being expanded. Each public
 * method writes an XML declaration, a tree element carrying the escaped parent id, child elements,
 * and closing markup. The children are fixed for a form node and otherwise come from MiscDao or
 * NavigationService through SpringUtil, with an empty element standing in when no rows come back.
 * Child ids are the parent id plus "." plus the row's own id, with image and branch ids derived by
 * suffix. No state is kept between calls.
 */
package com.pritetec.configurator.utility;

import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.service.NavigationService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Viewer {
	
	/**
	 * Tree being browsed; getSubXMLFromFunctionTableId uses it to choose each table node's target
	 * url.
	 */
	public enum BrowseType
	{
		NAVIGATOR_TREE,
		MAINTENANCE_TREE
	}
	
	public enum MenuNodeType
	{
		MENU,
		FORM,
		FORM_INVENTORY,
		FORM_NAVIGATION,
		TABLE
	}
	
	/**
	 * Collects every bean's table id and asks NavigationService for navigation references for all
	 * of them in one call. It returns new beans carrying only navId and navName.
	 */
	private List<ViewBean> getSubDataFromNavTableId(final List<ViewBean> tables) {
		final List<ViewBean> toReturn = new ArrayList<ViewBean>();		
		final List<Integer> inventoryIDs = new ArrayList<Integer>();
		for (final ViewBean table : tables) {
			inventoryIDs.add(table.getTableId());
		} 
		final List<IdAndName> navigationReferences = SpringUtil.getBean(NavigationService.class).getNavigationReferencesByInventoryID(inventoryIDs);
		for (final IdAndName navigationReference : navigationReferences) {
			final ViewBean bean = new ViewBean();
			bean.setNavId(navigationReference.getId());
			bean.setNavName(navigationReference.getName());
			toReturn.add(bean);
		}
		return toReturn;
	}
	
	private static String escapeXml(final String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; "a<b & c" becomes "a&lt;b &amp; c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	private static String urlEncode(final String value) {
		try {
			// Every Java platform must support UTF-8, so the checked exception is only rethrown
			// unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public String getSubXMLFromForm( String fullId, Integer functionId, String formTitle)
	{
		fullId = escapeXml(fullId);
		formTitle = escapeXml(formTitle);
		StringBuffer res = new StringBuffer("");
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		res.append("<tree id=\""+ fullId +"\">\n");
		// fullId is already escaped, so child ids inherit the escaping. With fullId "m.3" and
		// functionId 12, the children get ids formInventorym.3.12 and formNavigationm.3.12.
		String childFullId = fullId+"."+functionId;
		res.append(" <inventoryF "+
					" functionId=\""+functionId+"\" "+
					" formTitle=\""+formTitle+"\" "+
					" id=\"formInventory"+childFullId+"\" "+
					" imgId=\"formInventory"+childFullId+"image\" "+
					" branchId=\"formInventory"+childFullId+"branch\" "+
					">Inventories</inventoryF>\n");
		res.append(" <navigationF "+
					" functionId=\""+functionId+"\" "+
					" formTitle=\""+formTitle+"\" "+
					" id=\"formNavigation"+childFullId+"\" "+
					" imgId=\"formNavigation"+childFullId+"image\" "+
					" branchId=\"formNavigation"+childFullId+"branch\" "+
					">Navigations</navigationF> \n");
		res.append("</tree>\n");
		res.append("\n\n");
		return res.toString();
	}
	
	public String getSubXMLFromFunctionNavId( String fullId, Integer functionIdParam)
	{
		fullId = escapeXml(fullId);
		
		// Fetches this function's form-navigation rows with no table filter, then maps them to
		// navigation references. Either step can yield nothing, and both cases produce the same
		// empty element.
		List<ViewBean> list = SpringUtil.getBean(MiscDao.class).getSubDataFromFunctionTableId( functionIdParam, null, MenuNodeType.FORM_NAVIGATION, BrowseType.MAINTENANCE_TREE);
		StringBuffer res = new StringBuffer("");
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		res.append("<tree id=\""+ fullId +"\">\n");
		
		if( list.isEmpty() ) {
			res.append(" <empty>No available entries under this form.</empty>\n");
		} else {	
						
			list = getSubDataFromNavTableId( list );

			if(list.isEmpty()) {
				res.append(" <empty>No available entries under this form.</empty>\n");
			} else {	
						
				for( int i = 0; i < list.size(); i++ )
				{
					ViewBean bean = list.get(i);			
					// The element id is the bare navId, not prefixed with the parent id as other
					// node kinds are.
					res.append(" <nav   id=\""+bean.getNavId()+"\" " +					
							">"+
							escapeXml(bean.getNavName())+"</nav>\n");				
				}
			}
		}		
		res.append("</tree>\n");
		res.append("\n\n");
		return res.toString();
	}
	
	public String getSubXMLFromFunctionTableId( String fullId, Integer functionId, Integer tableId, final MenuNodeType menuNodeType, final BrowseType browseType)
	{
		fullId = escapeXml(fullId);
		StringBuffer res = new StringBuffer("");
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		res.append("<tree id=\""+ fullId +"\">\n");
		final MiscDao miscDao = SpringUtil.getBean(MiscDao.class);
		final List<ViewBean> list = miscDao.getSubDataFromFunctionTableId( functionId, tableId, menuNodeType, browseType);
		if( list.isEmpty() ) {
			res.append(" <empty>No available entries under this form.</empty>\n");
		}
		
		for( int i = 0; i < list.size(); i++ )
		{
			ViewBean bean = list.get(i);
			// Table 5 under fullId "m.3.12" gets id "m.3.12.5".
			String childFullId = fullId+"."+bean.getTableId();
			String prompt = escapeXml(bean.getTitle());
			String description = bean.getDescription();
			// The description goes inside a double-quoted attribute, so ampersands become entities
			// and double quotes are swapped for single quotes.
			if (bean.getDescription() == null) {
				description = "";
			} else {
				description = description.replaceAll("&", "&amp;");
				description = description.replaceAll("\"", "'");
			}
			res.append(" <table ");
			// Maintenance trees link to the inventory editor by URL-encoded table title, and other
			// trees link to data entry by table id. The separators are written as &amp; because
			// the url sits inside an XML attribute.
			if (browseType.equals(BrowseType.MAINTENANCE_TREE)) {
				res.append(" url=\"createInventory?mode=edit&amp;tableName="+urlEncode(bean.getTitle())+"&amp;decided=true\" ");
			} else {
				res.append(" url=\"newdataentry.jsp?TableID="+bean.getTableId()+"\" ");
			}
			res.append(						
						" desc=\""+description+"\" "+
						" popupId=\""+ bean.getTableId() +"\" "+
						" functionId=\""+ functionId +"\" "+
						" childrenCount=\""+ bean.getChildrenCount() +"\" "+
						" popupIdHidden=\"popupIdHidden"+ bean.getTableId() +"\" "+		
						" id=\""+childFullId+"\" "+
						" imgId=\""+childFullId+"image\" "+
						" branchId=\""+childFullId+"branch\" "+
						">"+prompt+"</table>\n");
		}
		
		res.append("</tree>\n");
		res.append("\n\n");
		return res.toString();
	}
	
	public String getSubXMLFromMenuId( String fullId, Integer menuId ) throws Exception
	{
		fullId = escapeXml(fullId);
		StringBuffer res = new StringBuffer("");
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		res.append("<tree id=\""+ fullId +"\">\n");
		List<ViewBean> list = SpringUtil.getBean(MiscDao.class).getSubDataFromMenuId( menuId );
		if( list.isEmpty() ) {
			res.append(" <empty>No forms are available under this menu.</empty>\n");
		}
		for( int i = 0; i < list.size(); i++ )
		{
			ViewBean bean = list.get(i);
			String prompt = escapeXml(bean.getPROMPT());			
			// A row is a folder only when it has a submenu and its function is null or 0.
			// SUBMENU_ID 7 with FUNCTION_ID 0 becomes folder "fullId.7" with menuId 7, while any
			// row with a non-zero function becomes a form.
			if( bean.getSUBMENU_ID() != null && ( bean.getFUNCTION_ID() == null || bean.getFUNCTION_ID() == 0))
			{
				
				String childFullId = fullId+"."+bean.getSUBMENU_ID();
				// The urls carry MENU_ID and the raw prompt URL-encoded, whereas the element text
				// uses the XML-escaped prompt.
				res.append(
						" <folder  id=\""+childFullId+"\" "+
						" imgId=\""+childFullId+"image\" "+
						" branchId=\""+childFullId+"branch\" "+
						" menuId=\""+bean.getSUBMENU_ID()+"\" "+
						" title=\"titfolder1\" "+
						" url=\"reportGeneration.jsp?rootMenuId="+bean.getMENU_ID()+"&amp;rootMenuPrompt="+URLEncoder.encode(bean.getPROMPT(), "UTF-8")+"\" "+
						" urlexport=\"docexport.jsp?command=generateExport&amp;menuId="+bean.getMENU_ID()+"&amp;prompt="+URLEncoder.encode(bean.getPROMPT(), "UTF-8")+"\" "+
						" > "+
						prompt+"</folder>\n");				
			}
			else
			{
				// Form ids use FUNCTION_ID, and the escaped prompt serves as both the formTitle
				// attribute and the element text.
				String childFullId = fullId+"."+bean.getFUNCTION_ID();
				res.append(" <form id=\""+childFullId+"\" "+
						"imgId=\""+childFullId+"image\" "+
						"functionId=\""+bean.getFUNCTION_ID()+"\" "+
						" formTitle=\""+prompt+"\" "+
						"branchId=\""+childFullId+"branch\" "+
						"title=\"titfolder1\" "+
						">"+prompt+"</form>\n");				
			}
		}
		
		res.append("</tree>\n");		
		res.append("\n\n");
		return res.toString();
	}
}
