<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Help</title></head><body>
<h1>Help</h1>
<p class="msg">${msg}</p>
<p>Pagina riservata: <a href="${pageContext.request.contextPath}/logon.jsp">accedi</a> per consultarla.</p>
</body></html>
