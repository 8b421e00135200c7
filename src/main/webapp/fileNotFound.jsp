<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>File non trovato</title></head><body>
<h1>File non trovato</h1>
<p class="msg">${msg}</p>
</body></html>
