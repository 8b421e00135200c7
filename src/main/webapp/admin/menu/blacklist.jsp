<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Accesso negato</title></head><body>
<h1>Accesso negato</h1>
<p class="msg">L'indirizzo ${bean.ipAddress} e' in blacklist.</p>
</body></html>
