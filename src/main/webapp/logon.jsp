<%@ page contentType="text/html; charset=UTF-8" %>
<html lang="${sessionScope.lang}"><head><title>Login</title></head><body>
<p class="msg">${msg}</p>
<% if (session.getAttribute("utenteLogon") != null) { %>
<jsp:include page="/admin/menu/_inc-menu.jsp"/>
<% } else { %>
<form method="post" action="${pageContext.request.contextPath}/Logon.abl">
  <input type="hidden" name="cmdIU" value="check">
  Login <input type="text" name="login" value="${param.login}">
  Password <input type="password" name="pwd">
  <input type="submit" value="Login">
</form>
<a href="${pageContext.request.contextPath}/Logon.abl?cmdIU=ni">Nuovo utente</a>
<% } %>
</body></html>
