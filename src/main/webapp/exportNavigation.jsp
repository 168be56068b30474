<%@ page trimDirectiveWhitespaces="true" errorPage="generic_error.jsp" import="org.apache.poi.ss.usermodel.Workbook" %><%
	// NavigationCreate keeps the exported workbook under "exportedNavigation-<name>" and forwards
	// here; the workbook is sent as an Excel download and dropped from the session.
	String navigationName = request.getParameter("navigationName");
	String key = "exportedNavigation-" + navigationName;
	Workbook wb = (Workbook) session.getAttribute(key);
	if (wb == null) {
		throw new Exception("No exported workbook for the navigation " + navigationName);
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