<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.UserDao" %>
<%@ page import="com.pritetec.configurator.domain.User" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// User size report (admin link on userlist.jsp): per user, the count and total data size of
	// the projects the user owns.
	UserDao userDao = SpringUtil.getBean(UserDao.class);
	List<User> users = userDao.getUsers(false);
	Map<Integer, Integer[]> sizes = userDao.getUserIdToUserOwnedProjectSizeSumInMebiBytesAndProjectCountMap();
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>User size report</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="userlist.jsp">User list</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">User size report</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0" width="600">
  <tr><th class="tableHeader1">Full Name</th><th class="tableHeader1">Owned projects</th><th class="tableHeader1">Owned data size (MiB)</th></tr>
<%
	for (int i = 0; i < users.size(); i++) {
		User user = users.get(i);
		Integer[] sizeAndCount = sizes.get(user.getId());
%>
  <tr>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(user.getFirstName()) %>&nbsp;<%= StringEscapeUtils.escapeHtml(user.getLastName()) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= sizeAndCount == null ? 0 : sizeAndCount[1].intValue() %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= sizeAndCount == null ? 0 : sizeAndCount[0].intValue() %></td>
  </tr>
<%	} %>
</table>
</body>
</html>
