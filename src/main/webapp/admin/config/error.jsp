<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Errore</title></head><body>
<h1>Errore</h1>
<p class="msg">${msg}</p>
</body></html>
