<%
 // With no existing session, the error is stored under "error-login" for the login page and the
 // client is redirected there.
 HttpSession mySession = request.getSession(false);
 try{
   	if(mySession == null){
   	    String errorMessage="Your session has expired. Please login again.";
      	throw new Exception(errorMessage);
    }
 } catch( Exception ex ) {
   	ex.printStackTrace();
    session.setAttribute("error-login",ex);
    response.sendRedirect("login.jsp");
 }
%>
