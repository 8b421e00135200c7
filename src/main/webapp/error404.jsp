<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Pagina non trovata</title></head><body>
<h1>Pagina non trovata</h1>
<p class="msg">${msg}</p>
</body></html>
