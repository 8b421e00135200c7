<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Password scaduta</title></head><body>
<p class="msg">${msg}</p>
<form method="post" action="${pageContext.request.contextPath}/admin/menu/Logon4.abl">
  <input type="hidden" name="cmdIU" value="np">
  Login <input type="text" name="login" value="${param.login}">
  Password attuale <input type="password" name="pwd">
  Nuova password <input type="password" name="newpwd">
  Ripeti la nuova password <input type="password" name="newpwd2">
  <input type="submit" value="Cambia password">
</form>
</body></html>
