<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Codice di controllo</title></head><body>
<p class="msg">${msg}</p>
<% if (session.getAttribute("utenteLogon") != null) { %>
<jsp:include page="/admin/menu/_inc-menu.jsp"/>
<% } else { %>
<form method="post" action="${pageContext.request.contextPath}/Logon.abl">
  <input type="hidden" name="cmdIU" value="ckcclnk">
  E-mail <input type="text" name="e">
  Codice di controllo <input type="text" name="controlCode">
  <input type="submit" value="Conferma">
</form>
<% } %>
</body></html>
