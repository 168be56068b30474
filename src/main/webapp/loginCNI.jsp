<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Second login entry that SessionFilter lets through without a session: the same form. --%>
<jsp:forward page="login.jsp"/>
