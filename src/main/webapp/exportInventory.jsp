<%@ page trimDirectiveWhitespaces="true" errorPage="generic_error.jsp" import="org.apache.poi.ss.usermodel.Workbook" %><%
	// InventoryCreate keeps the exported workbook under "exportedInventory-<tableName>" and forwards
	// here; the workbook is sent as an Excel download and dropped from the session.
	String navigationName = request.getParameter("tableName");
	String key = "exportedInventory-" + navigationName;
	Workbook wb = (Workbook) session.getAttribute(key);
	if (wb == null) {
		throw new Exception("No exported workbook for the inventory " + navigationName);
	}
	session.removeAttribute(key);
	String extension = (wb instanceof org.apache.poi.hssf.usermodel.HSSFWorkbook) ? ".xls" : ".xlsx";
	response.reset();
	response.setContentType("application/vnd.ms-excel");
	response.setHeader("Content-Disposition", "attachment; filename=\"" + navigationName.replaceAll("[\\\\/:*?\"<>|]", "_") + extension + "\"");
	java.io.OutputStream os = response.getOutputStream();
	wb.write(os);
	os.flush();
%>