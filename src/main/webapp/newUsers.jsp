<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Nuovo utente</title></head><body>
<h1>Nuovo utente</h1>
<p class="msg">${msg}</p>
<form method="post" action="${pageContext.request.contextPath}/admin/config/Users.abl">
  <input type="hidden" name="cmdIU" value="I">
  Login <input type="text" name="login">
  E-mail <input type="text" name="eMail">
  <input type="submit" value="Registra">
</form>
<a href="${pageContext.request.contextPath}/logon.jsp">Login</a>
</body></html>
