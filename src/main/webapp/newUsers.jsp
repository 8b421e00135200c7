<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Nuovo utente</title></head><body>
<h1>Nuovo utente</h1>
<p class="msg">${msg}</p>
<a href="${pageContext.request.contextPath}/logon.jsp">Login</a>
</body></html>
