<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Mailing list</title></head><body>
<h1>Mailing list</h1>
<p class="msg">${msg} ${RP.msg}</p>
</body></html>
