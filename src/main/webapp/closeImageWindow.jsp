<%@ page contentType="text/html;charset=UTF-8" %>
<%-- UploadLogoServlet redirects here after an upload or reset: reload the opener (logoSetup.jsp) and close the popup. --%>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Logo saved</title>
<script language="JavaScript">
function closeImageWindow() {
    if (window.opener && !window.opener.closed) {
        window.opener.location.reload(true);
    }
    window.close();
}
</script>
</HEAD>
<BODY onload="closeImageWindow()">
<span id="logoSaved">The logo has been saved.</span> <a href="logoSetup.jsp">Back to the logos setup</a>
</BODY>
</HTML>
